/*
 * Reports login success or failure, being kicked out, token expiry, and online or offline changes.
 */
package com.selrobex.starrtcsdk.im.listener;

public interface IStarUserStatusListener {
    public void loginSuccess();
    public void loginFailed();
    public void userKickedOut();
    public void userTokenExpired();
    public void userOnline();
    public void userOffline();
}
