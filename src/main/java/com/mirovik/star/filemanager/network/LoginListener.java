/*
 * Receives a login outcome code and the two strings parsed from the response.
 */
package com.mirovik.star.filemanager.network;

public interface LoginListener {

    public abstract void onLoginResult(int state, String acctInfo, String pwdInfo);
}
