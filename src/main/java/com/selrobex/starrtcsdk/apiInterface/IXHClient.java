/*
 * Serves as the entry point that hands out the login, chat, chatroom, group and media managers and
 * reports online state. The live, super room, meeting, VoIP and VoIP P2P getters each come as a
 * pair, one taking an Android Context and one without.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHClient {

    boolean getIsOnline();

    IXHLoginManager getLoginManager();

    IXHChatManager getChatManager();

    IXHChatroomManager getChatroomManager();

    IXHGroupManager getGroupManager();

    /**
     * This overload takes a Context; the no-argument form below returns the same interface type.
     */
    IXHLiveManager getLiveManager(Context context);

    IXHLiveManager getLiveManager();

    IXHSuperRoomManager getSuperRoomManager(Context context);

    IXHSuperRoomManager getSuperRoomManager();

    IXHMeetingManager getMeetingManager(Context context);

    IXHMeetingManager getMeetingManager();

    IXHVoipManager getVoipManager(Context context);

    IXHVoipManager getVoipManager();

    IXHVoipP2PManager getVoipP2PManager(Context context);

    IXHVoipP2PManager getVoipP2PManager();

    /**
     * The count arrives through the callback's success Object rather than as a return value.
     */
    void getAliveUserNum(IXHResultCallback cb);

    /**
     * pageIndex selects the page of the list that is passed to the callback.
     */
    void getAliveUserList(int pageIndex, IXHResultCallback cb);
}
