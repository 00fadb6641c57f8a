/*
 * Declares live-stream control. It creates, starts or watches a live, attaches players to streams,
 * and manages moving between broadcaster and audience by application or invitation. It also
 * switches the camera and stream size, toggles media, sends messages, moderates members, keeps a
 * keyed list and pushes to an RTMP URL. Some calls take an IXHResultCallback, while the
 * broadcaster request and response calls take none.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHLiveItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHLiveManager {
    void clear();

    void addListener(IXHLiveManagerListener listener);


    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum);


    /**
     * Creation is described by an XHLiveItem; startLive and watchLive then take a liveId string.
     */
    void createLive(XHLiveItem xhLiveItem, IXHResultCallback cb);


    void startLive(String liveId, IXHResultCallback cb);


    void watchLive(String liveId, IXHResultCallback cb);


    /**
     * streamId picks the stream that is drawn on starPlayer, and mirror is a boxed Boolean.
     */
    void attachPlayerView(String streamId, StarPlayer starPlayer, Boolean mirror);


    /**
     * The apply, agree, refuse and invite calls through commandToAudience have no callback. Apply
     * takes a password, the responses to an application take the userId, and the responses to an
     * invitation take the liveId.
     */
    void applyToBroadcaster(String password);


    void agreeApplyToBroadcaster(String userId);


    void refuseApplyToBroadcaster(String userId);


    void inviteToBroadcaster(String userId);


    void agreeInviteToBroadcaster(String liveId);


    void refuseInviteToBroadcaster(String liveId);


    void commandToAudience(String userId);


    /**
     * changeToAudience, changeToBroadcaster and leaveLive take only a callback and no live id.
     */
    void changeToAudience(IXHResultCallback cb);


    void changeToBroadcaster(IXHResultCallback cb);


    void leaveLive(IXHResultCallback cb);


    void switchCamera();


    void switchCamera(int id);


    /**
     * changeToBig and changeToSmall take the userId whose stream size is switched.
     */
    void changeToBig(String userId);


    void changeToSmall(String userId);

    /**
     * setNullVideo, setAudioEnable and setVideoEnable all take a boxed Boolean.
     */
    void setNullVideo(Boolean ischeck);

    void setAudioEnable(Boolean ischeck);

    void setVideoEnable(Boolean ischeck);


    XHIMMessage sendMessage(String message, IXHResultCallback cb);


    XHIMMessage sendPrivateMessage(String toUserId, String message, IXHResultCallback cb);


    /**
     * Unlike the chatroom version, there is no toId; only memList and minutes are passed.
     */
    void muteMember(String memList, int minutes, IXHResultCallback cb);


    void unMuteMember(String memList, IXHResultCallback cb);

    void kickMember(String memList, IXHResultCallback cb);


    /**
     * The expires parameter here is not named in minutes, unlike the chatroom's expiresMinutes.
     */
    void saveToList(String toId, int expires, String appendId, String appendName, IXHResultCallback cb);


    void queryList(String toId, String cusDefKey, IXHResultCallback cb);


    void deleteFromList(String toId, int expires, String appendId, IXHResultCallback cb);


    /**
     * pushRtmp takes the target URL, and stopPushRtmp takes only a callback.
     */
    void pushRtmp(String pushRtmpUrl, IXHResultCallback cb);


    void stopPushRtmp(IXHResultCallback cb);
}
