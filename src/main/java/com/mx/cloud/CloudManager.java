/*
 * A lazily created singleton; isLogin is static and needs no instance, reading the account from
 * AccountManager at each call.
 */
package com.mx.cloud;

import com.mx.account.AccountManager;

/**
 * The browser's cloud state. Login is the account's: a user is logged in when the account has a
 * user id. start(), called at app start, does nothing: the cloud service lies outside the app.
 */
public final class CloudManager {

    private static CloudManager sInstance;

    public static synchronized CloudManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudManager();
        }
        return sInstance;
    }

    public void start() {
    }

    public static boolean isLogin() {
        // Only a null userId counts as logged out.
        return AccountManager.getInstance().getAccount().userId != null;
    }
}
