package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Callbacks for the local user's session state. Here the new status is a String rather than an int
 * code.
 */
public interface IStarUserStatusListener {
    void onOnline();
    void onStatusChanged(String newStatus);
    void onOffline();
    void onKickedOut();
    void onSessionExpired();
    void onAuthFailed();
}
