package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHMeetingManagerListener {

    /**
     * Join and leave events carry both the userId and the meetingId.
     */
    void onJoined(String userId, String meetingId);


    void onLeft(String userId, String meetingId);


    void onMeetingError(String meetingId, String error);


    void onMembersUpdated(int num);


    void onSelfKicked();


    /**
     * The seconds left of the ban, as in the live and super room listeners.
     */
    void onSelfMuted(int seconds);


    void onReceivePrivateMessage(XHIMMessage message);


    void onReceivedMessage(XHIMMessage message);


    void onReceiveRealtimeData(byte[] data, String streamId);

    void onPushStreamError(String error);
}
