/*
 * Callbacks for chatroom events: creation, joining, deletion, moderation, incoming messages and
 * status. Most failures pass the room id and a String of data, and onBanUserFailed also passes an
 * int code. Public and private messages both arrive as XHIMMessage objects. Some events, such as
 * onSelfKicked and onChatroomStopped, carry no arguments.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarIMChatroomListener {
    void onChatroomCreated(String id,int value);
    void onChatroomJoined(String id,int value);
    void onCreateFailed(String id);

    void onJoinFailed(String id, String data);
    void onChatroomError(String id);
    void onChatroomStopped();
    void onChatroomDeleted(String id);

    void onDeleteFailed(String id, String data);
    void onBanUserOk(String id, int value);
    void onBanUserFailed(String id,int code, String data);
    void onKickOutOk(String id);
    void onSendMessageNoFee();
    void onKickOutFailed(String id, String data);
    void onSelfBanned(int code);
    void onSelfKicked();
    void onReceivedMessage(XHIMMessage message);
    void onReceivedPrivateMessage(XHIMMessage message);
    void onOnlineNumber(String id, int value);
    void onStatus(int code);
    void onCodeChanged(int code);
    void onRoomStateChanged(String id, int value);
}
