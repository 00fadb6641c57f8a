/*
 * Keeps each request's callback under a key and answers it from whichever core event finishes that
 * step: create by the channel's create result, join by the upload or download apply result, leave
 * by the chatroom stopping, ban, kick, pushRtmp and stopPushRtmp by their own events, and chat
 * sends by the message index. The creating, joining and leaving flags mark a step in flight, so an
 * event heard by every manager only moves the one that asked. Media state is the pusher when
 * uploading, the watching flag when downloading, and the actors map of other uploaders; stopMedia
 * resets all three before any role or room change.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the live, meeting and super room managers share. A room is a chatroom (messages,
 * moderation, link codes) and a media channel under the same id: creating makes the chatroom,
 * then the channel under the chatroom's id; entering joins the chatroom, then uploads through a
 * pusher or downloads. The core hands every event to every registered adapter, so a manager keeps
 * its two adapters registered only from its first room request until it leaves or is cleared, and
 * forwards a room's events only while it holds the socket's room.
 */
abstract class XHRoomManager implements IXHRealtimeDataSender {
    private static final String TAG = "XHRoomManager";
    /** As many members as the socket allows a chatroom. */
    static final int MAX_MEMBERS = 100;
    /**
     * The manager (this or the chatroom manager) whose create or join succeeded last and that
     * hasn't left since: the socket holds one chatroom, and its events are that manager's alone.
     */
    static Object roomHolder;

    /**
     * Taken from the shared core when the manager is built; clear sets it to null, and the
     * subclasses' clear drops their singleton with it.
     */
    SelroBexCore core = SelroBexCore.getInstance();
    Context context;
    /**
     * Keys in use: create, join, leave, ban, kick, pushRtmp, stopPushRtmp, and sendMessage
     * followed by a message index.
     */
    private XHResultCallbacks callbacks = new XHResultCallbacks();
    /**
     * Both adapters are set and cleared together, so liveAdapter's null check stands for both.
     */
    private IStarLiveListener liveAdapter;
    private IStarIMChatroomListener chatroomAdapter;
    /**
     * The current room's id; index() derives the media index from it, so it must still name the
     * old room while that room's media is stopped.
     */
    String roomId;
    /**
     * creating, joining and leaving mark a step in flight; upload picks the role startMedia uses;
     * watching marks a running download, which has no pusher to show it.
     */
    private boolean creating, joining, leaving, upload, watching;
    StarVideoPusher pusher;
    /**
     * Chosen by setRtcMediaType and applied at the next upload start; its ordinal also goes out
     * with realtime data.
     */
    private XHConstants.XHRtcMediaTypeEnum mediaType = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    /** Uploaders of the room other than this user: user id to upId. */
    private Map<String, Integer> actors = new HashMap<>();

    /** Creates the media channel of a new room under the chatroom's id. */
    abstract void createChannel(String id);

    /**
     * The live form of the upload request; the meeting manager sends a meeting request instead.
     */
    void requestUpload(int id) {
        core.sendLiveRequest(id, roomId);
    }

    abstract void actorJoined(String userId);

    abstract void actorLeft(String userId);

    abstract void error(String err);

    abstract void membersUpdated(int num);

    abstract void selfKicked();

    abstract void selfMuted(int seconds);

    abstract void receivedMessage(XHIMMessage message);

    abstract void receivedPrivateMessage(XHIMMessage message);

    abstract void receivedRealtimeData(byte[] data, String streamId);

    abstract void pushStreamError(String err);

    /** A link control code from another member (StarIMMessageType.CONTROL_CODE_LIVE_*). */
    void roomCode(String fromId, int code) {
    }

    /**
     * Stops any pusher and unhooks the adapters so no more core events reach this manager, then
     * drops pending callbacks without answering them.
     */
    public void clear() {
        if (pusher != null) {
            pusher.stop();
        }
        removeAdapters();
        callbacks.clear();
        core = null;
    }

    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum) {
        mediaType = rtcMediaEnum;
    }

    /**
     * The callback is answered by the channel's onCreateResult, not by the chatroom event, which
     * only starts createChannel.
     */
    void create(String name, int type, IXHResultCallback cb) {
        addAdapters();
        callbacks.put("create", cb);
        creating = true;
        core.createChatRoom(name, type);
    }

    /**
     * Joins the room's chatroom, then uploads or downloads. The creator joins again too: the
     * socket has one chatroom, which another manager may have taken meanwhile.
     */
    void enter(String id, boolean upload, IXHResultCallback cb) {
        addAdapters();
        callbacks.put("join", cb);
        this.upload = upload;
        // Runs while roomId still names the previous room, so its pusher or download is removed
        // under the previous index.
        stopMedia();
        roomId = id;
        joining = true;
        // startMedia waits for onChatroomJoined with this same id.
        core.joinChatRoom(id);
    }

    /** Switches between uploading and downloading in the current room. */
    void changeRole(boolean upload, IXHResultCallback cb) {
        // A null cb leaves any pending join callback in place, since put ignores null.
        callbacks.put("join", cb);
        this.upload = upload;
        stopMedia();
        // No chatroom step here: the new pusher or download starts at once in roomId.
        startMedia();
    }

    void leave(IXHResultCallback cb) {
        // Registers the adapters again if needed, since onChatroomStopped must be heard to answer
        // the leave callback.
        addAdapters();
        callbacks.put("leave", cb);
        leaving = true;
        // With no room entered, only the chatroom quit is sent.
        if (roomId != null) {
            core.sendLiveLeave(index(), roomId);
            stopMedia();
        }
        core.quitChatRoom();
    }

    boolean isUploading() {
        return pusher != null;
    }

    private void startMedia() {
        int id = index();
        if (upload) {
            core.setMediaType(mediaType);
            // Uses the application context kept by getInstance(Context), or the core's one when
            // that was never called.
            pusher = new StarVideoPusher(context != null ? context : SelroBexCore.appContext, new StarAudioConfig(),
                    SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LIVE", mediaType, id);
            pusher.setRecorder(new XHCameraRecorder());
            // The core starts the pusher when the upload is granted.
            core.setLivePusher(pusher);
            // The meeting manager overrides requestUpload; either way the apply result answers the
            // join callback.
            requestUpload(id);
        } else {
            watching = true;
            // onApplySuccess or onApplyFailed then answers the join callback.
            core.startMediaSession(id, roomId);
        }
    }

    private void stopMedia() {
        if (pusher != null) {
            core.removeLivePusher(index(), pusher);
            // Set to null so isUploading turns false and roomCode stops treating this user as a
            // broadcaster.
            pusher = null;
        } else if (watching) {
            // Without a pusher of this index the core stops the download.
            core.removeLivePusher(index(), null);
        }
        watching = false;
        // Uploaders of the old room or role are forgotten; onUploaderAdded fills the map again.
        actors.clear();
    }

    int index() {
        return BusinessIndexUtils.getIndex(roomId);
    }

    public void attachPlayerView(String streamId, StarPlayer starPlayer, Boolean mirror) {
        // Own stream: the local preview; another member's: the upId the channel gave its upload.
        Integer watchId = streamId.equals(core.getUserId()) ? (Integer) core.getDefaultWatchId() : actors.get(streamId);
        // Another member's stream is found only after onUploaderAdded for that member, so
        // attaching earlier logs and does nothing; streamId must not be null, since equals is
        // called on it.
        if (watchId == null) {
            StarLog.e(TAG, "attachPlayerView: no stream of " + streamId);
            return;
        }
        core.addLivePlayer(index(), starPlayer, streamId, watchId);
    }

    public void switchCamera() {
        core.switchCamera();
    }

    public void switchCamera(int id) {
        core.switchCameraById(id);
    }

    public void changeToBig(String userId) {
        // Only other uploaders have an upId here; the own stream is ignored.
        if (actors.containsKey(userId)) {
            core.setBigVideo(index(), actors.get(userId));
        }
    }

    public void changeToSmall(String userId) {
        if (actors.containsKey(userId)) {
            core.setSmallVideo(index(), actors.get(userId));
        }
    }

    public void setAudioEnable(Boolean ischeck) {
        // Null and false both pass 0; only true passes 1.
        core.enableRuntimeAudio(Boolean.TRUE.equals(ischeck) ? 1 : 0);
    }

    public void setVideoEnable(Boolean ischeck) {
        core.enableRuntimeVideo(Boolean.TRUE.equals(ischeck) ? 1 : 0);
    }

    /** The core's send result, reported by the message's index, answers the callback. */
    public XHIMMessage sendMessage(String message, IXHResultCallback cb) {
        addAdapters();
        // The counter is read before the core sends, so it must be the index the core then gives
        // this message; with the counter at 7 the key is sendMessage7, onStatus(7) answers success
        // with 7 and onCodeChanged(7) answers failure with "7".
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendChatRoomTextMessage(roomId, message);
    }

    public XHIMMessage sendPrivateMessage(String toUserId, String message, IXHResultCallback cb) {
        addAdapters();
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendChatRoomTextToRoom(roomId, toUserId, message);
    }

    /** A link control code to one member of the room. */
    void sendCode(String userId, int code) {
        // Only a control code; no callback tracks the answer.
        core.sendChatRoomMessageToRoom(roomId, userId, code);
    }

    public void muteMember(String memList, int minutes, IXHResultCallback cb) {
        callbacks.put("ban", cb);
        // Minutes become seconds, so 5 minutes is 300, and unMuteMember's 0 lifts the ban; both
        // share the ban key, so the latest request's callback is the one answered.
        core.banToSendMessage(memList, minutes * 60);
    }

    public void unMuteMember(String memList, IXHResultCallback cb) {
        callbacks.put("ban", cb);
        core.banToSendMessage(memList, 0);
    }

    public void kickMember(String memList, IXHResultCallback cb) {
        callbacks.put("kick", cb);
        core.kickOutUser(memList);
    }

    public void saveToList(String toId, int expires, String appendId, String appendName, IXHResultCallback cb) {
        // The callback goes straight to the core, not through the key map.
        core.saveToChatroomList(toId, expires, appendId, appendName, cb);
    }

    public void queryList(String toId, String cusDefKey, IXHResultCallback cb) {
        core.queryList(toId, cusDefKey, cb);
    }

    public void deleteFromList(String toId, int expires, String appendId, IXHResultCallback cb) {
        core.deleteFromList(toId, expires, appendId, cb);
    }

    public void pushRtmp(String pushRtmpUrl, IXHResultCallback cb) {
        callbacks.put("pushRtmp", cb);
        core.pushRtmp(pushRtmpUrl);
    }

    public void stopPushRtmp(IXHResultCallback cb) {
        callbacks.put("stopPushRtmp", cb);
        core.stopPushRtmp();
    }

    /** Into the current room's channel, for example a StarWhitePanel's strokes. */
    @Override
    public void sendRealtimeData(byte[] data) {
        // The media type's ordinal travels with the data.
        core.sendRealtimeData(index(), data, mediaType.ordinal());
    }

    private boolean inRoom() {
        // An identity test, so each manager instance counts as a separate holder.
        return roomHolder == this;
    }

    private void removeAdapters() {
        if (liveAdapter != null) {
            core.removeLiveListener(liveAdapter);
            core.removeChatroomListener(chatroomAdapter);
            liveAdapter = null;
            chatroomAdapter = null;
        }
    }

    private void addAdapters() {
        // Repeated room requests reuse the adapters already registered.
        if (liveAdapter != null) {
            return;
        }
        liveAdapter = new IStarLiveListener() {
            @Override
            public void onCreateResult(boolean success, String data) {
                if (success) {
                    callbacks.complete("create", true, data);
                } else {
                    callbacks.complete("create", false, data);
                }
            }

            @Override
            public void onUploadResult(boolean success, String data) {
                // setLivePusher announces the pusher; the apply result answers the request.
            }

            @Override
            public void onLiveError(String err) {
                // Not filtered by inRoom, so every registered manager reports it, as with
                // onNetworkBad and onChannelLeave.
                error(err);
            }

            @Override
            public void onPushRtmpOk(String data) {
                callbacks.complete("pushRtmp", true, data);
            }

            @Override
            public void onUploaderAdded(JSONObject info) {
                if (!inRoom()) {
                    return;
                }
                String userId = info.optString("userId");
                // The upId, 0 when absent, is what attachPlayerView, changeToBig and changeToSmall
                // use to address this uploader's stream.
                actors.put(userId, info.optInt("upId"));
                actorJoined(userId);
            }

            @Override
            public void onUploaderRemoved(JSONObject info) {
                if (!inRoom()) {
                    return;
                }
                String userId = info.optString("userId");
                // The core drops the uploader's stream before the map forgets its upId.
                core.removeUploader(index(), userId, info.optInt("upId"));
                actors.remove(userId);
                actorLeft(userId);
            }

            @Override
            public void onNetworkBad() {
                error("NETWORK_BAD");
            }

            @Override
            public void onChannelClosed() {
                if (inRoom()) {
                    error("CHANNEL_CLOSED");
                }
            }

            @Override
            public void onChannelLeave() {
                error("CHANNEL_LEAVE");
            }

            @Override
            public void onOnlineNumberUpdated(int number) {
                if (inRoom()) {
                    membersUpdated(number);
                }
            }

            @Override
            public void onPushRtmpFailed(String data) {
                // With no pending pushRtmp callback the failure counts as a later stream error and
                // goes to pushStreamError.
                if (!callbacks.complete("pushRtmp", false, data)) {
                    pushStreamError(data);
                }
            }

            @Override
            public void onLiveStopped(int code) {
            }

            @Override
            public void onRealtimeData(byte[] data, String id) {
                if (inRoom()) {
                    receivedRealtimeData(data, id);
                }
            }

            @Override
            public void onStopPushRtmpOk(String data) {
                callbacks.complete("stopPushRtmp", true, data);
            }

            @Override
            public void onStopPushRtmpFailed(String data) {
                callbacks.complete("stopPushRtmp", false, data);
            }

            @Override
            public void onApplySuccess(String data) {
                // The upload or download apply result answers the join, so the join callback waits
                // past the chatroom join until media is set up.
                callbacks.complete("join", true, data);
            }

            @Override
            public void onApplyFailed(String data) {
                callbacks.complete("join", false, data);
            }

            @Override
            public void onLinkStopped(String userId) {
            }
        };
        chatroomAdapter = new IStarIMChatroomListener() {
            @Override
            public void onChatroomCreated(String id, int value) {
                // Each registered manager gets this event; only the one with creating set takes
                // the room.
                if (creating) {
                    creating = false;
                    roomHolder = XHRoomManager.this;
                    roomId = id;
                    createChannel(id);
                }
            }

            @Override
            public void onChatroomJoined(String id, int value) {
                // The id check drops joins of a room this manager did not ask for.
                if (joining && id.equals(roomId)) {
                    joining = false;
                    roomHolder = XHRoomManager.this;
                    startMedia();
                }
            }

            @Override
            public void onCreateFailed(String err) {
                creating = false;
                callbacks.complete("create", false, err);
            }

            @Override
            public void onJoinFailed(String id, String err) {
                joining = false;
                callbacks.complete("join", false, err);
            }

            @Override
            public void onChatroomError(String err) {
                if (creating || joining) {
                    // A create or join that never reached the chatroom server.
                    creating = joining = false;
                    // complete returns false for a key not pending, so only the step that was
                    // waiting gets the error.
                    callbacks.complete("create", false, err);
                    callbacks.complete("join", false, err);
                } else if (inRoom()) {
                    error(err);
                }
            }

            @Override
            public void onChatroomStopped() {
                // The socket holds no room now.
                roomHolder = null;
                // A stop this manager didn't ask for only clears roomHolder.
                if (leaving) {
                    leaving = false;
                    // Answers with the room just left, then clears roomId and removes the adapters
                    // so no later event reaches this manager.
                    callbacks.complete("leave", true, roomId);
                    roomId = null;
                    removeAdapters();
                }
            }

            @Override
            public void onChatroomDeleted(String id) {
            }

            @Override
            public void onDeleteFailed(String id, String data) {
            }

            @Override
            public void onBanUserOk(String userId, int seconds) {
                callbacks.complete("ban", true, userId);
            }

            @Override
            public void onBanUserFailed(String userId, int seconds, String err) {
                callbacks.complete("ban", false, err);
            }

            @Override
            public void onKickOutOk(String userId) {
                callbacks.complete("kick", true, userId);
            }

            @Override
            public void onSendMessageNoFee() {
                // Reported as an error whether or not this manager holds the room.
                error("SEND_MSG_NO_FEE");
            }

            @Override
            public void onKickOutFailed(String userId, String err) {
                callbacks.complete("kick", false, err);
            }

            @Override
            public void onSelfBanned(int seconds) {
                if (inRoom()) {
                    selfMuted(seconds);
                }
            }

            @Override
            public void onSelfKicked() {
                if (inRoom()) {
                    selfKicked();
                }
            }

            @Override
            public void onReceivedMessage(XHIMMessage message) {
                if (inRoom()) {
                    receivedMessage(message);
                }
            }

            @Override
            public void onReceivedPrivateMessage(XHIMMessage message) {
                if (inRoom()) {
                    receivedPrivateMessage(message);
                }
            }

            @Override
            public void onOnlineNumber(String id, int value) {
            }

            @Override
            public void onStatus(int msgIndex) {
                // The key matches the one sendMessage built from the same index.
                callbacks.complete("sendMessage" + msgIndex, true, msgIndex);
            }

            @Override
            public void onCodeChanged(int msgIndex) {
                callbacks.complete("sendMessage" + msgIndex, false, msgIndex + "");
            }

            @Override
            public void onRoomStateChanged(String fromId, int code) {
                if (inRoom()) {
                    roomCode(fromId, code);
                }
            }
        };
        core.addLiveListener(liveAdapter);
        core.addChatroomListener(chatroomAdapter);
    }
}
