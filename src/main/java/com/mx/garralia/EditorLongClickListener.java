/*
 * Passes view long clicks to the editor's static handler and returns false, so the click is not
 * reported as consumed.
 */
package com.mx.garralia;

import android.view.View;

final class EditorLongClickListener
  implements View.OnLongClickListener
{
  final AutoCompleteTextEditor editor;

  EditorLongClickListener(AutoCompleteTextEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    AutoCompleteTextEditor.handleLongClick(editor);
    return false;
  }
}
