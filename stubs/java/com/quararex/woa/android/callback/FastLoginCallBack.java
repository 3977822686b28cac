/*
 * Stand-in for the sign-in SDK's callback (com.quararex.woa.android has no public artifact):
 * the one method LoginManager implements.
 */
package com.quararex.woa.android.callback;

public interface FastLoginCallBack {

	/** resultCode 0 means signed in; username then goes to the app's token exchange. */
	void callBack(int resultCode, String unionCode, String imei, String username);
}
