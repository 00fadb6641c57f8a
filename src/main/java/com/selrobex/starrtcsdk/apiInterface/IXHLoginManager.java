/*
 * Declares sign-in: login takes a userId, loginPublic and loginFree take only a callback, and
 * logout takes no callback.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHLoginManager {
    void clear();

    void addListener(IXHLoginManagerListener listener);

    void login(final String userId, IXHResultCallback cb);

    void loginPublic(IXHResultCallback cb);

    void loginFree(IXHResultCallback cb);

    void logout();
}
