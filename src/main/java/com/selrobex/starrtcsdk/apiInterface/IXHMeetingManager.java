/*
 * Declares meeting control. It creates, joins and leaves meetings, attaches players, switches the
 * camera and stream size, toggles media, sends messages, moderates members, keeps a keyed list and
 * pushes RTMP. Most calls take an IXHResultCallback, and the two sends also return an XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHMeetingItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHMeetingManager {
    void clear();

    void addListener(IXHMeetingManagerListener listener);


    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum);


    /**
     * streamId selects the stream that is drawn on starPlayer, and mirror is a boxed Boolean.
     */
    void attachPlayerView(String streamId, StarPlayer starPlayer, Boolean mirror);


    /**
     * Creation takes an XHMeetingItem, while join and leave take the meetingId string.
     */
    void createMeeting(XHMeetingItem xhMeetingItem, IXHResultCallback cb);


    void joinMeeting(String meetingId, IXHResultCallback cb);


    void leaveMeeting(String meetingId, IXHResultCallback cb);


    void switchCamera();


    void switchCamera(int id);


    /**
     * changeToBig and changeToSmall take the userId whose stream size changes.
     */
    void changeToBig(String userId);


    void changeToSmall(String userId);


    void setAudioEnable(Boolean ischeck);


    void setVideoEnable(Boolean ischeck);


    XHIMMessage sendMessage(String message, IXHResultCallback cb);


    XHIMMessage sendPrivateMessage(String toUserId, String message, IXHResultCallback cb);


    /**
     * The order here is toId first, then memList.
     */
    void muteMember(String toId, String memList, int minutes, IXHResultCallback cb);


    /**
     * The order here is memList then toId, the reverse of muteMember, so the two Strings are easy
     * to swap.
     */
    void unMuteMember(String memList, String toId, IXHResultCallback cb);

    /**
     * Uses the same memList then toId order as unMuteMember.
     */
    void kickMember(String memList, String toId, IXHResultCallback cb);


    /**
     * Takes expires, appendId and appendName for the entry saved under toId.
     */
    void saveToList(String toId, int expires, String appendId, String appendName, IXHResultCallback cb);


    void queryList(String toId, String cusDefKey, IXHResultCallback cb);


    /**
     * Has the same parameters as saveToList minus appendName.
     */
    void deleteFromList(String toId, int expires, String appendId, IXHResultCallback cb);


    /**
     * stopPushRtmp below takes only the callback.
     */
    void pushRtmp(String pushRtmpUrl, IXHResultCallback cb);


    void stopPushRtmp(IXHResultCallback cb);
}
