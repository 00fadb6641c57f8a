package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Callbacks for the local user's session state. A failed login carries the error as a String.
 */
public interface IStarUserStatusListener {
    void onLoginSuccess();
    void onLoginFailed(String error);
    void onDuplicateLogin();
    void onFatalError();
    void onConnectionOnline();
    void onConnectionOffline();
}
