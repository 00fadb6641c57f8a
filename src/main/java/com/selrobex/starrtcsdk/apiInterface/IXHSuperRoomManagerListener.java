/*
 * Receives super room events: actors joining and leaving, room errors, member counts, kick and
 * mute notices, stop-play commands, messages, realtime data and push errors.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHSuperRoomManagerListener {

    void onActorJoined(String userId, String roomId);


    void onActorLeft(String userId, String roomId);


    /**
     * The error text comes with the roomId it concerns.
     */
    void onSuperRoomError(String roomId, String error);





    /**
     * num is a count of members, not a list.
     */
    void onMembersUpdated(int num);


    void onSelfKicked();


    /**
     * The int is the seconds left of the ban, as in the live listener.
     */
    void onSelfMuted(int seconds);


    void onCommandToStopPlay(String streamId);


    void onReceivePrivateMessage(XHIMMessage message);


    void onReceivedMessage(XHIMMessage message);


    /**
     * Raw bytes arrive with the streamId they came on.
     */
    void onReceiveRealtimeData(byte[] data, String streamId);

    /**
     * Reports a push failure as a plain string.
     */
    void onPushStreamError(String error);

}
