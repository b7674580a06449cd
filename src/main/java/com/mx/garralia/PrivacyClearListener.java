/*
 * Handles the exit dialog's confirm button. It saves both checkbox states and clears the browsing
 * history when that is requested. Download service shutdown and app exit follow in every case.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class PrivacyClearListener
  implements DialogInterface.OnClickListener
{
  final MxBrowserActivity activity;
  final SharedPreferences preferences;
  final CheckBox clearHistoryBox;
  final CheckBox noPromptBox;

  PrivacyClearListener(MxBrowserActivity activity, SharedPreferences preferences, CheckBox clearHistoryBox, CheckBox noPromptBox)
  {
    this.activity = activity;
    this.preferences = preferences;
    this.clearHistoryBox = clearHistoryBox;
    this.noPromptBox = noPromptBox;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Both values go in one commit. The history flag is then read back from the preferences, not
    // from the box.
    preferences.edit().putBoolean("privacy_clear_history", clearHistoryBox.isChecked()).putBoolean("exit_not_prompt", noPromptBox.isChecked()).commit();
    if (preferences.getBoolean("privacy_clear_history", false)) {
      // A delete with no where clause removes every row of the history table.
      BrowserDatabase.getInstance().getUserDatabase().delete("history", null, null);
    }
    activity.stopDownloadService();
    activity.exitApp();
  }
}
