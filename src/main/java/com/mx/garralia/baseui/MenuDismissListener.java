/*
 * Callback that PagedMenuView calls after its popup has been dismissed.
 */
package com.mx.garralia.baseui;

public interface MenuDismissListener
{
	
	public void onMenuDismiss();
}
