package com.selrobex.starrtcsdk.api;

import android.content.Context;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHClient;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManager;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManager;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManager;
import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * The app's entry point: initSDK starts the core, and the getters hand out the managers.
 */
@KeepMe
public class XHClient implements IXHClient {
    private static XHClient instance;
    private SelroBexCore core = SelroBexCore.getInstance();

    public static XHClient getInstance() {
        if (instance == null) {
            instance = new XHClient();
        }
        return instance;
    }

    private XHClient() {}

    /**
     * The config's setters have already reached the core. With a login server address the core
     * logs in and schedules through those addresses; otherwise it uses the fixed server addresses.
     * The user id is the one the core logs in with; events reach the app on the given Handler.
     */
    public void initSDK(Context context, XHCustomConfig config, String userId, IXHErrorCallback errorCallback, Handler handler) {
        SelroBexCore.appContext = context.getApplicationContext();
        if (config.getLoginServerUrl().length() > 0) {
            core.initWithLoginUrls(config.getAppId(), userId, errorCallback, handler);
        } else {
            core.initWithServerUrls(config.getAppId(), userId, errorCallback, handler);
        }
    }

    public boolean getIsOnline() {
        return core.isLoggedIn();
    }

    public IXHLoginManager getLoginManager() {
        return XHLoginManager.getInstance();
    }

    public IXHChatManager getChatManager() {
        return XHChatManager.getInstance();
    }

    public IXHChatroomManager getChatroomManager() {
        return XHChatroomManager.getInstance();
    }

    public IXHGroupManager getGroupManager() {
        return XHGroupManager.getInstance();
    }

    /**
     * The call managers take the Context with each call or accept, so the one given here is not
     * kept.
     */
    public IXHVoipManager getVoipManager(Context context) {
        return XHVoipManager.getInstance();
    }

    public IXHVoipManager getVoipManager() {
        return XHVoipManager.getInstance();
    }

    public IXHVoipP2PManager getVoipP2PManager(Context context) {
        return XHVoipP2PManager.getInstance();
    }

    public IXHVoipP2PManager getVoipP2PManager() {
        return XHVoipP2PManager.getInstance();
    }

    public IXHLiveManager getLiveManager(Context context) {
        return XHLiveManager.getInstance(context);
    }

    public IXHLiveManager getLiveManager() {
        return XHLiveManager.getInstance();
    }

    public IXHSuperRoomManager getSuperRoomManager(Context context) {
        return XHSuperRoomManager.getInstance(context);
    }

    public IXHSuperRoomManager getSuperRoomManager() {
        return XHSuperRoomManager.getInstance();
    }

    public IXHMeetingManager getMeetingManager(Context context) {
        return XHMeetingManager.getInstance(context);
    }

    public IXHMeetingManager getMeetingManager() {
        return XHMeetingManager.getInstance();
    }

    public void getAliveUserNum(IXHResultCallback cb) {
        core.queryAliveUserNum(cb);
    }

    public void getAliveUserList(int pageIndex, IXHResultCallback cb) {
        core.queryAliveUserList(pageIndex, cb);
    }

    /**
     * Clears every manager; logout ends here, so this must not log out.
     */
    public void clear() {
        XHLoginManager.getInstance().clear();
        XHChatManager.getInstance().clear();
        XHChatroomManager.getInstance().clear();
        XHGroupManager.getInstance().clear();
        XHVoipManager.getInstance().clear();
        XHVoipP2PManager.getInstance().clear();
        XHLiveManager.getInstance().clear();
        XHMeetingManager.getInstance().clear();
        XHSuperRoomManager.getInstance().clear();
        instance = null;
    }
}
