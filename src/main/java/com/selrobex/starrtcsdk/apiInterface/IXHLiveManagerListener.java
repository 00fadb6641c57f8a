/*
 * Receives live events: actors joining and leaving, errors, broadcaster applications and
 * invitations with their results, member counts, kick and mute notices, stop-play commands,
 * messages, realtime data and push errors.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHLiveManagerListener {

    void onActorJoined(String userId, String liveId);


    void onActorLeft(String userId, String liveId);


    void onLiveError(String liveId, String error);



    /**
     * pairString is passed as an opaque String alongside the userId.
     */
    void onApplyBroadcast(String userId, String pairString);


    /**
     * The response result arrives as an XHConstants.XHLiveJoinResult value rather than as a
     * boolean.
     */
    void onApplyResponsed(String userId, XHConstants.XHLiveJoinResult val);


    void onInviteBroadcast(String userId, String pairString);


    void onInviteResponsed(String userId, XHConstants.XHLiveJoinResult val);


    void onMembersUpdated(int num);


    void onSelfKicked();


    /**
     * Same name as the chatroom callback, but the int here is the seconds left of the ban, not
     * minutes.
     */
    void onSelfMuted(int seconds);


    /**
     * streamId names the stream the command concerns.
     */
    void onCommandToStopPlay(String streamId);


    void onReceivePrivateMessage(XHIMMessage message);


    void onReceivedMessage(XHIMMessage message);


    /**
     * The raw byte[] comes with the streamId it arrived on.
     */
    void onReceiveRealtimeData(byte[] data, String streamId);

    /**
     * Reports a push failure as a plain error string.
     */
    void onPushStreamError(String error);

}
