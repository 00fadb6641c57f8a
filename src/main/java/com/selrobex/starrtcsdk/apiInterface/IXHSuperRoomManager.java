/*
 * Declares super room control. It creates and joins rooms, takes the mic up and down, leaves
 * rooms, attaches players, switches the camera and stream size, toggles media, sends messages,
 * moderates members, keeps a keyed list and pushes RTMP. Most calls take an IXHResultCallback, and
 * the sends also return an XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHSuperRoomItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHSuperRoomManager {
    void clear();

    void addListener(IXHSuperRoomManagerListener listener);

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum);


    /**
     * Creation takes an XHSuperRoomItem, and joining takes the roomId string.
     */
    void createSuperRoom(XHSuperRoomItem superRoomItem, IXHResultCallback cb);


    void joinSuperRoom(String roomId, IXHResultCallback cb);


    /**
     * layDownMic and pickUpMic take only a callback and no user or room id.
     */
    void layDownMic(IXHResultCallback cb);

    void pickUpMic(IXHResultCallback cb);


    /**
     * Takes no roomId, only the callback.
     */
    void leaveSuperRoom(IXHResultCallback cb);


    /**
     * streamId selects the stream drawn on starPlayer, and mirror is a boxed Boolean.
     */
    void attachPlayerView(String streamId, StarPlayer starPlayer, Boolean mirror);


    /**
     * Takes the userId and has no callback.
     */
    void commandToAudience(String userId);


    void switchCamera();


    void switchCamera(int id);


    void changeToBig(String userId);


    void changeToSmall(String userId);

    void setAudioEnable(Boolean ischeck);

    void setVideoEnable(Boolean ischeck);


    XHIMMessage sendMessage(String message, IXHResultCallback cb);


    XHIMMessage sendPrivateMessage(String toUserId, String message, IXHResultCallback cb);


    /**
     * As in the live manager, there is no toId here, only memList and minutes.
     */
    void muteMember(String memList, int minutes, IXHResultCallback cb);


    void unMuteMember(String memList, IXHResultCallback cb);

    void kickMember(String memList, IXHResultCallback cb);


    /**
     * expires, appendId and appendName describe the entry stored under toId.
     */
    void saveToList(String toId, int expires, String appendId, String appendName, IXHResultCallback cb);


    /**
     * cusDefKey is the key that the query is made by.
     */
    void queryList(String toId, String cusDefKey, IXHResultCallback cb);


    /**
     * pushRtmp takes the URL, and stopPushRtmp takes only the callback.
     */
    void pushRtmp(String pushRtmpUrl, IXHResultCallback cb);


    void stopPushRtmp(IXHResultCallback cb);
}
