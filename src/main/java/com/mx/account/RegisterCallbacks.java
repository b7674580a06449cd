/*
 * Lets RegisterManager report validation errors, request results, the progress dialog and success
 * to the screen without depending on it.
 */
package com.mx.account;

/**
 * What RegisterManager reports back to the register screen: error and result codes (10 to 17,
 * 40 to 42), the progress dialog (43 show, 44 hide) and the registered account.
 */
public interface RegisterCallbacks {
	void showRegisterError(int code);

	void toggleProgressDialog(int action);

	/**
	 * Called only after the service answers ok, with the same name and password that were sent.
	 */
	void finishWithAccount(String userName, String password);
}
