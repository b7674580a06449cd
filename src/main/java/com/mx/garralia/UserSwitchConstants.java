/*
 * Holds the account switch broadcast action, read once from AccountManager when the class is first
 * loaded.
 */
package com.mx.garralia;

import com.mx.account.AccountManager;

public final class UserSwitchConstants {
    public static final String userSwitchAction = AccountManager.getInstance().getUserSwitchAction();
}
