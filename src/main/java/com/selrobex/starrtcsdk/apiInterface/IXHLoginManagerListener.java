/*
 * Listener for login events: connection state changes, being kicked by another device's login, and
 * logout.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;

@KeepMe
public interface IXHLoginManagerListener {
    void onConnectionStateChanged(XHConstants.XHSDKConnectionState state);

    void onKickedByOtherDeviceLogin();

    void onLogout();
}
