package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks for chatroom events. Ids and data arrive as plain strings, so listeners parse any
 * structured data themselves. Int arguments are passed through as received.
 */
public interface IStarIMChatroomListener {
    void onUserLeft(String id,int value);
    void onUserJoined(String id,int value);
    void onJoinSuccess(String id);

    void onMemberInfoChanged(String id, String data);
    void onJoinFailed(String id);
    void onConnected();
    void onLeave(String id);

    void onAttributeChanged(String id, String data);
    void onMemberCountChanged(String id, int value);
    void onNotice(String id,int code, String data);
    void onKicked(String id);
    void onDisconnected();
    void onMessageFromUser(String id, String data);
    void onError(int code);
    void onReconnecting();
    void onMessageReceived(XHIMMessage message);
    void onMessageSent(XHIMMessage message);
    void onMemberStatusChanged(String id, int value);
    void onStatus(int code);
    void onCodeChanged(int code);
    void onRoomStateChanged(String id, int value);
}
