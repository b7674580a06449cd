/*
 * Context menu info that carries a web view hit-test result, set directly through its public
 * field.
 */
package com.mx.garralia.multiplesdk;

import android.view.ContextMenu;
import android.webkit.WebView;

public final class HitTestContextMenuInfo
    implements ContextMenu.ContextMenuInfo
{
	public WebView.HitTestResult hitTestResult;

    HitTestContextMenuInfo() {
    }

}
