/*
 * Singleton that starts logins through the core and turns the core's user-status events into a
 * one-shot login callback plus app listener calls. The three login methods store the callback and
 * pass either a user ID or a fixed key to core.login. The adapter registered in addListener
 * resolves that callback on login success, on the connection coming online, or on login failure,
 * then nulls it so it fires at most once. Duplicate login, fatal error and connection changes go
 * to the app listener when one is set.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;

@KeepMe
public class XHLoginManager implements IXHLoginManager {
    private static XHLoginManager instance;
    private IXHLoginManagerListener loginManagerListener;
    /**
     * Holds the pending login callback; a new login replaces it, and it is nulled after its first
     * success or failure.
     */
    private IXHResultCallback loginCallback;
    private SelroBexCore core = SelroBexCore.getInstance();
    public static XHLoginManager getInstance(){
        if(instance==null){
            instance=new XHLoginManager();
        }
        return instance;
    }
    private XHLoginManager(){}

    /**
     * Nulling the static means the next getInstance returns a fresh manager with no listener and
     * no pending callback.
     */
    public void clear(){
        instance = null;
        if(loginManagerListener!=null) {
            loginManagerListener = null;
        }
        core=null;
        if(loginCallback!=null) {
            loginCallback = null;
        }
    }
    public void addListener(IXHLoginManagerListener loginManagerListener){
        this.loginManagerListener=loginManagerListener;
        // The core keeps one status listener, so each call replaces it.
        this.core.addUserStatusListener(new IStarUserStatusListener() {
            @Override
            public void onLoginSuccess() {
                if(loginCallback!=null){
                    loginCallback.success(null);
                    loginCallback=null;
                }
            }

            @Override
            public void onDuplicateLogin() {
                if(XHLoginManager.this.loginManagerListener!=null){
                    XHLoginManager.this.loginManagerListener.onKickedByOtherDeviceLogin();
                }
            }

            @Override
            public void onFatalError() {
                if(XHLoginManager.this.loginManagerListener!=null){
                    // A fatal error from the core reaches the app as a logout.
                    XHLoginManager.this.loginManagerListener.onLogout();
                }
            }

            @Override
            public void onConnectionOnline() {
                if(XHLoginManager.this.loginManagerListener!=null){
                    XHLoginManager.this.loginManagerListener.onConnectionStateChanged(XHConstants.XHSDKConnectionState.SDKConnectionStateReconnect);
                }
                // The connection is up, so a pending login succeeds. The reconnect state is
                // reported first.
                if(loginCallback!=null){
                    loginCallback.success(null);
                    loginCallback=null;
                }
            }

            @Override
            public void onConnectionOffline() {
                if(XHLoginManager.this.loginManagerListener!=null){
                    XHLoginManager.this.loginManagerListener.onConnectionStateChanged(XHConstants.XHSDKConnectionState.SDKConnectionStateDisconnect);
                }
            }

            @Override
            public void onLoginFailed(String error) {
                if(loginCallback!=null){
                    // A null error text is reported as "login error".
                    loginCallback.failed(error==null?"login error":error);
                    loginCallback=null;
                }
            }
        });
    }

    public void login(String userId, IXHResultCallback loginCallback){
        // With a null callback nothing happens, and no login request reaches the core.
        if(loginCallback!=null) {
            this.loginCallback = loginCallback;
            core.login(userId);
        }
    }

    public void loginPublic(IXHResultCallback loginCallback){
        if(loginCallback!=null) {
            this.loginCallback = loginCallback;
            // A fixed key is sent in place of a user ID; loginFree does the same with its own key.
            core.login("AUTHKEY-PUBLIC");
        }
    }

    public void loginFree(IXHResultCallback loginCallback){
        if(loginCallback!=null) {
            this.loginCallback = loginCallback;
            core.login("AUTHKEY-FREE");
        }
    }

    public void logout(){
        // The core logs out first, and then the client-wide clear runs.
        core.logout();
        XHClient.getInstance().clear();
    }

}
