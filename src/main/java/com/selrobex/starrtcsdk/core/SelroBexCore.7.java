package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.os.Handler;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>Star Rtc 核心类</h3>
 */
public class SelroBexCore {
    /**
     * Tag passed to StarLog for every socket event this class logs.
     */
    private String logTag = "SelroBexCore";
    private static SelroBexCore instance;

    /**
     * Static, so one context is shared by every SelroBexCore and is reachable without an instance.
     */
    public static Context appContext;

    private String appId;
    private String userId;

    /**
     * Changed only by SOCK_CONN_IS_ONLINE and SOCK_CONN_IS_OFFLINE, and only while a user status
     * listener is registered; with no such listener it keeps its last value.
     */
    private boolean loggedIn = false;
    /**
     * Each of these result callbacks is used at most once. The matching OK or FAILED event invokes
     * it and then sets the field to null, so every new request must store a new callback.
     */
    private IXHResultCallback loginCallback;
    private IXHResultCallback createRoomCallback;
    private IXHResultCallback deleteFromListCallback;
    private IXHResultCallback aliveUserNumCallback;
    private IXHResultCallback aliveUserListCallback;
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarUserStatusListener userStatusListener;
    /**
     * Raw lists. Elements are cast to IStarLiveListener and IStarIMChatroomListener at dispatch
     * time, so any other element type throws ClassCastException while an event is being
     * dispatched.
     */
    private ArrayList liveListeners;
    private ArrayList chatroomListeners;

    private StarSocket socket;

    private StarScheduleInfo scheduleInfo;
    /**
     * Static, so it is shared by all instances. STAR_EVENT_VOIP_STOP_OK resets it to false.
     */
    private static AtomicBoolean voipActive = new AtomicBoolean(false);
    /**
     * Read on every tick of the call resend timer: true sends message 1100, false sends 1000. A
     * change takes effect from the next tick.
     */
    private AtomicBoolean liveAudioOnly = new AtomicBoolean(false);
    /**
     * Target of message 1002 when a call stops with payload 0 or 1. Reset to "" once the stop has
     * been handled.
     */
    private String currentStreamId = "";
    private StarVideoPusher livePusher;
    private StarVideoPusher bigPusher;
    private StarVideoPusher backupPusher;
    private StarVideoPusher smallPusher;

    /**
     * pusherMap, liveUserMap and audioMap all have entries removed by the live pusher's business
     * index when the live source stops.
     */
    private Map pusherMap;
    /**
     * bigPlayers and chatRoomMap are looked up by the event's oId for the local user's big and
     * small video. playerMap is looked up by oId for remote VoIP video.
     */
    private Map bigPlayers;
    private Map chatRoomMap;
    private Map playerMap;
    /**
     * Values are unboxed to boolean on STAR_EVENT_VOIP_SCHEDULE_OK. The index of the schedule
     * target must therefore have an entry here, otherwise unboxing null throws
     * NullPointerException on the worker thread.
     */
    private Map callStateMap;
    /**
     * On resize events, values are read as List<StarLiveUserInfo> keyed by oId.
     */
    private Map liveUserMap;
    private Map audioMap;

    /**
     * Never cleared by this class, so it fires again for every STAR_VOIP_ECHO_FIN event.
     */
    private IStarCallback echoCallback;
    public static Boolean cropOverride = false;

    /**
     * When null, socket events are handled synchronously on whatever thread calls onEvent.
     */
    private Handler callbackHandler;


    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    public static String encodeMode = "硬编";
    public static int callState = 0;
    public static int frameCounter = 0;
    public static BlockingQueue eventQueue = new LinkedBlockingQueue();

    /**
     * Receives every socket event. Request results go to the one-shot callbacks; everything else
     * goes to whichever listeners are currently registered.
     */
    class StarSocketCallback implements IStarSocketCallback {
        private Map eventMap = new HashMap<>();
        /**
         * Holds the repeating call resend task so that call-outcome events can cancel it.
         */
        private Timer callingTimer;
        private TimerTask callingTask;

        /**
         * eventName and eventData are final because the posted Runnable captures them. Each event
         * expects a particular payload type (String, Integer, JSONObject, JSONArray, byte data or
         * StarScheduleInfo). A payload of another type throws ClassCastException, which escapes on
         * the handler's thread when the event was posted.
         */
        @Override
        public void onEvent(final String eventName, final Object eventData) {
            StarLog.d(logTag, "socketCallback " + eventName + " data:" + eventData);
            // Dispatch on the handler's thread when one is set, otherwise on the calling thread
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first group of cases serves one-shot request callbacks and ends with
                        // break. Only unmatched events reach the listener blocks under default.
                        switch (eventName) {
                            // The success payload is passed through untouched; the callback is
                            // cleared even when none was set.
                            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                                if (aliveUserNumCallback != null) {
                                    aliveUserNumCallback.success(eventData);
                                }
                                aliveUserNumCallback = null;
                                break;
                            // The failure payload is turned into text with toString, so a null
                            // payload throws NullPointerException here.
                            case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                                if (aliveUserListCallback != null) {
                                    aliveUserListCallback.failed(eventData.toString());
                                }
                                aliveUserListCallback = null;
                                break;
                            case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                                if (aliveUserListCallback != null) {
                                    aliveUserListCallback.success(eventData);
                                }
                                aliveUserListCallback = null;
                                break;

                            // The payload must be a JSON string. Only userDefineDataList reaches
                            // the callback. For example, "a,b,c" arrives as the array
                            // {"a","b","c"}.
                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                                if (loginCallback != null) {
                                    try {
                                        JSONObject data = new JSONObject((String) eventData);
                                        String[] roomIdList = data.getString("roomIdList").split(",");
                                        String[] creatorList = data.getString("creatorList").split(",");
                                        String[] bannerList = data.getString("userDefineDataList").split(",");
                                        loginCallback.success(bannerList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loginCallback.failed(e.getMessage());
                                    }
                                }
                                // Cleared after either outcome, so a duplicate event finds no
                                // callback and is ignored.
                                loginCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                                if (loginCallback != null) {
                                    loginCallback.failed((String) eventData);
                                }
                                loginCallback = null;
                                break;
                            // Save and delete results follow the same one-shot pattern: invoke if
                            // present, then clear.
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                                if (createRoomCallback != null) {
                                    createRoomCallback.success(eventData);
                                }
                                createRoomCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                                if (createRoomCallback != null) {
                                    createRoomCallback.failed((String) eventData);
                                }
                                createRoomCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                                if (deleteFromListCallback != null) {
                                    deleteFromListCallback.success(eventData);
                                }
                                deleteFromListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                                if (deleteFromListCallback != null) {
                                    deleteFromListCallback.failed((String) eventData);
                                }
                                deleteFromListCallback = null;
                                break;
                            // Events from here on go through independent if blocks, one per
                            // listener kind. One event can be handled by more than one block; for
                            // example, STARVIDEO_EVENT_VIDEO_RESIZE is checked in the VoIP block
                            // and again in the backup/small pusher block.
                            default:
                                // Both send results carry an Integer payload.
                                if (c2cListener != null) {
                                    if (eventName.equals("SOCK_SEND_MSG_SUCESS")) {
                                        c2cListener.onError((Integer) eventData);
                                    } else if (eventName.equals("SOCK_SEND_MSG_FAILED")) {
                                        c2cListener.onStatusChanged((Integer) eventData);
                                    }
                                }

                                // SUCCESS payloads are passed on as strings. FAILED payloads go
                                // through StarErrorCode.getErrorCode first.
                                if (groupListener != null) {
                                    //SOCK
                                    switch (eventName) {
                                        case "SOCK_CREATE_GROUP_SUCCESS":
                                            groupListener.onGroupCreated((String) eventData);
                                            break;
                                        case "SOCK_CREATE_GROUP_FAILED":
                                            groupListener.onGroupDismissed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_SET_PUSH_MODE_SUCCESS":
                                            groupListener.onJoinAccepted((String) eventData);
                                            break;
                                        case "SOCK_SET_PUSH_MODE_FAILED":
                                            groupListener.onJoinRejected(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                            groupListener.onMemberKicked((String) eventData);
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                            groupListener.onGroupInfoChanged(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                            groupListener.onAdminChanged((String) eventData);
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_FAILED":
                                            groupListener.onMuteChanged(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_DELETE_GROUP_SUCCESS":
                                            groupListener.onMemberJoined((String) eventData);
                                            break;
                                        case "SOCK_DELETE_GROUP_FAILED":
                                            groupListener.onMemberLeft(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        // Group send results carry an Integer payload, not a
                                        // string.
                                        case "SOCK_SEND_GROUP_MSG_SUCESS":
                                            groupListener.onError((Integer) eventData);
                                            break;
                                        case "SOCK_SEND_GROUP_MSG_FAILED":
                                            groupListener.onStatusChanged((Integer) eventData);
                                            break;

                                        //QUERY
                                        case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                            groupListener.onGroupListReceived((JSONArray) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_LIST_FAILED":
                                            groupListener.onInviteReceived((String) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                            groupListener.onGroupDataReceived((JSONObject) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                            groupListener.onJoinRequest((String) eventData);
                                            break;

                                    }
                                }

                                // VoIP events are dropped entirely while no VoIP listener is
                                // registered, and that includes cancelling the resend timer.
                                if (voipListener != null) {
                                    //CALL
                                    switch (eventName) {
                                        case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                            // Kept in a field because the resend timer task reads
                                            // the target and schedule data on every tick.
                                            scheduleInfo = (StarScheduleInfo) eventData;
                                            // Server type, address and port are packed into one
                                            // JSON string for setVoipServer. A put failure is only
                                            // logged, so a partly filled object can still be sent.
                                            final JSONObject json = new JSONObject();
                                            try {
                                                json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                                json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                                json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Runs on a new thread so that setVoipServer and
                                            // startVoipCalling do not block the callback or
                                            // handler thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    socket.setVoipServer(json.toString());
                                                    // The call is started only when the call state
                                                    // stored for the target's index is true. Configuring
                                                    // the server happens either way.
                                                    if ((boolean) callStateMap.get(BusinessIndexUtils.getIndex(scheduleInfo.scheduleTargetId))) {
                                                        socket.startVoipCalling(scheduleInfo.scheduleTargetId);
                                                    }
                                                }
                                            }).start();
                                            break;
                                        // The acknowledgement starts the repeating call message.
                                        case "STAR_EVENT_VOIP_CALLING_ACK":
                                            // Any earlier timer is cancelled first so that at most
                                            // one resend task runs at a time.
                                            cancelCallingTimer();
                                            callingTimer = new Timer();
                                            // Executes on the Timer's own thread, not on
                                            // callbackHandler.
                                            callingTask = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // The audio-only flag is read on every tick, so
                                                    // switching it mid-call changes the message code
                                                    // sent from the next tick on.
                                                    if (liveAudioOnly.get()) {
                                                        sendVoipMessage(scheduleInfo.scheduleTargetId, 1100, scheduleInfo);
                                                    } else {
                                                        sendVoipMessage(scheduleInfo.scheduleTargetId, 1000, scheduleInfo);
                                                    }
                                                }
                                            };
                                            // First send is immediate, then repeats every 3000 ms.
                                            // For example, an answer arriving after 7 s means
                                            // sends at 0, 3 and 6 s. It stops only when
                                            // CALLING_OK, CALLING_FAIL, VOIP_ERROR or VOIP_STOP_OK
                                            // cancels it.
                                            callingTimer.schedule(callingTask, 0, 3000L);
                                            break;
                                        // The timer is cancelled before the listener runs, so no
                                        // further call message can go out after a failure is
                                        // reported.
                                        case "STAR_EVENT_VOIP_CALLING_FAIL":
                                            cancelCallingTimer();
                                            voipListener.onCallAccepted(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        // This branch leaves the resend timer running.
                                        case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                            voipListener.onCallHangup(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        // The timer is cancelled before the listener is told the
                                        // call is up.
                                        case "STAR_EVENT_VOIP_CALLING_OK":
                                            cancelCallingTimer();
                                            voipListener.onCallInvite((String) eventData);
                                            // The big pusher starts only once the call is
                                            // established. notifyPushStarted follows start so that
                                            // the socket is told only after pushing has begun.
                                            if (bigPusher != null) {
                                                bigPusher.start();
                                                socket.notifyPushStarted();
                                            }
                                            break;
                                        // The answering side also starts its big pusher once its
                                        // response succeeds.
                                        case "STAR_EVENT_VOIP_RESPONSE_OK":
                                            voipListener.onCallRefused((String) eventData);
                                            if (bigPusher != null) {
                                                bigPusher.start();
                                                socket.notifyPushStarted();
                                            }
                                            break;
                                        // The payload is a JSONObject with oId, upId, videoWidth,
                                        // videoHeight and, for the local user, isBig.
                                        case "STARVIDEO_EVENT_VIDEO_RESIZE":
                                            try {
                                                int playerId = ((JSONObject) eventData).getInt("oId");
                                                int upId = ((JSONObject) eventData).getInt("upId");
                                                int width = ((JSONObject) eventData).getInt("videoWidth");
                                                int height = ((JSONObject) eventData).getInt("videoHeight");
                                                // A matching upId means the local stream. isBig then
                                                // chooses between bigPlayers and chatRoomMap. Any
                                                // other upId is looked up in playerMap.
                                                if (upId == getSelfUpId()) {

                                                    boolean isBig = ((JSONObject) eventData).getBoolean("isBig");
                                                    if (isBig) {
                                                        // A missing key and a null value are both skipped
                                                        // without error.
                                                        if (bigPlayers.containsKey(playerId)
                                                                && bigPlayers.get(playerId) != null) {
                                                            ((StarPlayer) bigPlayers.get(playerId)).setVideoSize(width, height);
                                                        }

                                                    } else {
                                                        if (chatRoomMap.containsKey(playerId)
                                                                && chatRoomMap.get(playerId) != null) {
                                                            ((StarPlayer) chatRoomMap.get(playerId)).setVideoSize(width, height);
                                                        }
                                                    }
                                                } else {
                                                    if (playerMap.containsKey(playerId)
                                                            && playerMap.get(playerId) != null) {
                                                        ((StarPlayer) playerMap.get(playerId)).setVideoSize(width, height);
                                                    }
                                                }
                                            } catch (JSONException je) {
                                                // A missing or non-integer key abandons the whole
                                                // resize, and no player is updated.
                                                je.printStackTrace();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_ERROR":
                                            cancelCallingTimer();
                                            voipListener.onCallTimeout(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        // Stop handling order: cancel resends, optionally send
                                        // 1002, tear down the big pusher, notify the listener,
                                        // then reset the per-call state.
                                        case "STAR_EVENT_VOIP_STOP_OK":
                                            cancelCallingTimer();
                                            // The payload must be an Integer or null. Only 0 or 1
                                            // triggers message 1002 to currentStreamId and
                                            // onCallTimeout.
                                            if (eventData != null && ((int) eventData == 0 || (int) eventData == 1)) {
                                                sendVoipMessage(currentStreamId, 1002, null);
                                                voipListener.onCallTimeout("无人接听");
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                                            // Teardown is skipped when no big pusher was created.
                                            if (bigPusher != null) {
                                                stopPusherAndVoip(bigPusher.getBusinessIndex(), false, bigPusher);
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                                            voipListener.onCallCancelled("");
                                            // Reset last so that the teardown above still runs
                                            // with this call's stream id and audio mode.
                                            voipActive.set(false);
                                            liveAudioOnly.set(false);
                                            currentStreamId = "";
                                            break;
                                        // The payload carries the bytes under data and their count
                                        // under dataLength.
                                        case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                                            try {
                                                JSONObject jsonObject = (JSONObject) eventData;
                                                byte[] data = (byte[]) jsonObject.get("data");
                                                int playerId = jsonObject.getInt("dataLength");
                                                // The local named playerId holds dataLength here.
                                                // Data is delivered only when it is non-null, the
                                                // count is positive and the count equals the array
                                                // length. For example, 12 bytes with dataLength 12
                                                // is delivered, while 12 bytes with dataLength 10 or
                                                // 0 is dropped silently.
                                                if (data != null && playerId > 0 && data.length == playerId) {
                                                    voipListener.onDataReceived(data);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        // The transport state arrives as an Integer and is passed
                                        // on as a plain int.
                                        case "STAR_EVENT_VOIP_TRANS_STATE":
                                            voipListener.onError((int) eventData);
                                            break;
                                    }


                                }


                                // P2P events are ignored while no P2P listener is registered.
                                if (voipP2PListener != null) {
                                    switch (eventName) {
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                            // The P2P timer is stopped before onStarted so it
                                            // cannot fire after a successful connect.
                                            cancelP2PTimer();
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onStarted();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onStopped();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onCallTimeout((String) eventData);
                                            }
                                            break;
                                    }
                                }


                                // Live events are handled only while the live listener list
                                // exists, even if it is empty.
                                if (liveListeners != null) {
                                    if (eventName == "STARVIDEO_EVENT_VIDEO_RESIZE") {
                                        int playerId = 0;
                                        int upId = 0;
                                        int width = 1;
                                        int height = 1;
                                        try {
                                            // The resize branch for live streams resolves local
                                            // video the same way as the VoIP block. Remote video
                                            // searches the oId entry's user list for a matching
                                            // upId.
                                            int playerId2 = ((JSONObject) eventData).getInt("oId");
                                            int upId2 = ((JSONObject) eventData).getInt("upId");
                                            int width2 = ((JSONObject) eventData).getInt("videoWidth");
                                            int height2 = ((JSONObject) eventData).getInt("videoHeight");

                                            if (upId2 == getSelfUpId()) {
                                                boolean isBig = ((JSONObject) eventData).getBoolean("isBig");

                                                if (isBig) {
                                                    if (bigPlayers.containsKey(playerId2)
                                                            && bigPlayers.get(playerId2) != null) {
                                                        ((StarPlayer) bigPlayers.get(playerId2)).setVideoSize(width2, height2);
                                                    }

                                                } else {
                                                    if (chatRoomMap.containsKey(playerId2)
                                                            && chatRoomMap.get(playerId2) != null) {
                                                        ((StarPlayer) chatRoomMap.get(playerId2)).setVideoSize(width2, height2);
                                                    }
                                                }

                                            } else {
                                                if (liveUserMap.containsKey(playerId2)
                                                        && liveUserMap.get(playerId2) != null) {
                                                    // Every StarLiveUserInfo in the list with a matching
                                                    // upId is resized, not just the first one.
                                                    for (StarLiveUserInfo info : (List<StarLiveUserInfo>) liveUserMap.get(playerId2)) {
                                                        if (info.upId == upId2) {
                                                            info.player.setVideoSize(width2, height2);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }

                                    // Every registered live listener receives each event, in list
                                    // order.
                                    for (int i = 0; i < liveListeners.size(); i++) {
                                        //STARLIVE
                                        switch (eventName) {
                                            // Source events go through the first switch and
                                            // download events through the second. An event name
                                            // matches at most one of the two.
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onCreateResult(true, (String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                                ((IStarLiveListener) liveListeners.get(i)).onCreateResult(false, (String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                                ((IStarLiveListener) liveListeners.get(i)).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onPushRtmpOk((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onPushRtmpFailed((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpOk((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpFailed((String) eventData);
                                                break;
                                            // The online count arrives as an Integer.
                                            case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                                ((IStarLiveListener) liveListeners.get(i)).onOnlineNumberUpdated((int) eventData);
                                                break;
                                            // Uploader changes pass the raw JSONObject through.
                                            case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                                ((IStarLiveListener) liveListeners.get(i)).onUploaderAdded((JSONObject) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                                ((IStarLiveListener) liveListeners.get(i)).onUploaderRemoved((JSONObject) eventData);
                                                break;
                                            // Teardown happens inside the listener loop. Only the
                                            // first iteration finds livePusher non-null; later
                                            // listeners just receive onLiveStopped(1).
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                                if (livePusher != null) {
                                                    // Entries are removed, and the stop is announced,
                                                    // before livePusher.stop(). The business index is
                                                    // read on each line here, so these lines must stay
                                                    // above the assignment to null.
                                                    pusherMap.remove(livePusher.getBusinessIndex());
                                                    liveUserMap.remove(livePusher.getBusinessIndex());
                                                    audioMap.remove(livePusher.getBusinessIndex());

                                                    notifyPusherStopped(1, livePusher.getBusinessIndex());
                                                    clearPlayerState(livePusher.getBusinessIndex());
                                                    livePusher.stop();
                                                    livePusher = null;
                                                }
                                                ((IStarLiveListener) liveListeners.get(i)).onLiveStopped(1);
                                                break;
                                            // Inside the listener loop, start and
                                            // notifyPushStarted run once per registered listener
                                            // while livePusher is set.
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) eventData);
                                                if (livePusher != null) {
                                                    livePusher.start();
                                                    socket.notifyPushStarted();
                                                }
                                                break;
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplyFailed((String) eventData);
                                                break;
                                            case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                                try {
                                                    JSONObject jsonObject = (JSONObject) eventData;
                                                    byte[] data = (byte[]) jsonObject.get("data");
                                                    int playerId = jsonObject.getInt("dataLength");
                                                    String upId = jsonObject.getString("upId");
                                                    // Same length rule as the VoIP data. The upId string
                                                    // identifies the sender for the listener.
                                                    if (data != null && playerId > 0 && data.length == playerId) {
                                                        ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(data, upId);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            // Recognised but deliberately produces no callback.
                                            case "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK":

                                                break;
                                        }


                                        // Download-side events. Failures here pass through
                                        // StarErrorCode.getErrorCode, while upload failures above
                                        // pass the raw string.
                                        switch (eventName) {
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                                ((IStarLiveListener) liveListeners.get(i)).onApplyFailed(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            // The maps are cleared in every iteration. After the
                                            // first clear the rest have no effect, and each
                                            // listener still gets onLiveStopped(0).
                                            case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                                liveUserMap.clear();
                                                audioMap.clear();
                                                ((IStarLiveListener) liveListeners.get(i)).onLiveStopped(0);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                                ((IStarLiveListener) liveListeners.get(i)).onNetworkBad();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                                ((IStarLiveListener) liveListeners.get(i)).onChannelClosed();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                                ((IStarLiveListener) liveListeners.get(i)).onChannelLeave();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                                ((IStarLiveListener) liveListeners.get(i)).onOnlineNumberUpdated((int) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                                ((IStarLiveListener) liveListeners.get(i)).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                                try {
                                                    JSONObject jsonObject = (JSONObject) eventData;
                                                    byte[] data = (byte[]) jsonObject.get("data");
                                                    int playerId = jsonObject.getInt("dataLength");
                                                    String upId = jsonObject.getString("upId");
                                                    if (data != null && playerId > 0 && data.length == playerId) {
                                                        ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(data, upId);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                }


                                // Resize handling also runs while a backup or small pusher exists,
                                // with the same local and remote lookups as the live block.
                                if (backupPusher != null || smallPusher != null) {
                                    if (eventName.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                                        int playerId = 0;
                                        int upId = 0;
                                        int width = 1;
                                        int height = 1;
                                        try {
                                            int playerId2 = ((JSONObject) eventData).getInt("oId");
                                            int upId2 = ((JSONObject) eventData).getInt("upId");
                                            int width2 = ((JSONObject) eventData).getInt("videoWidth");
                                            int height2 = ((JSONObject) eventData).getInt("videoHeight");

                                            if (upId2 == getSelfUpId()) {
                                                boolean isBig = ((JSONObject) eventData).getBoolean("isBig");
                                                if (isBig) {
                                                    if (bigPlayers.containsKey(playerId2)
                                                            && bigPlayers.get(playerId2) != null) {
                                                        ((StarPlayer) bigPlayers.get(playerId2)).setVideoSize(width2, height2);
                                                    }
                                                } else {
                                                    if (chatRoomMap.containsKey(playerId2)
                                                            && chatRoomMap.get(playerId2) != null) {
                                                        ((StarPlayer) chatRoomMap.get(playerId2)).setVideoSize(width2, height2);
                                                    }
                                                }


                                            } else {
                                                if (liveUserMap.containsKey(playerId2)
                                                        && liveUserMap.get(playerId2) != null) {
                                                    for (StarLiveUserInfo info : (List<StarLiveUserInfo>) liveUserMap.get(playerId2)) {
                                                        if (info.upId == upId2) {
                                                            info.player.setVideoSize(width2, height2);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }
                                    }
                                }

                                // The echo result reaches the callback as text under the key
                                // "data". A null payload throws NullPointerException in toString.
                                if (echoCallback != null) {
                                    switch (eventName) {
                                        case "STAR_VOIP_ECHO_FIN":
                                            echoCallback.callback(true, "data", eventData.toString());
                                            break;
                                    }
                                }

                                // Most chatroom payloads are colon-separated text. A missing field
                                // throws ArrayIndexOutOfBoundsException and a non-numeric count
                                // throws NumberFormatException.
                                if (chatroomListeners != null) {
                                    for (int i = 0; i < chatroomListeners.size(); i++) {
                                        //CHATROOM
                                        switch (eventName) {
                                            case "STAR_CHATROOM_EVENT_CREATE_OK": {
                                                // Format roomId:count. For example, "r1:3" gives
                                                // onChatroomCreated("r1", 3). A roomId containing
                                                // ':' shifts the fields.
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomCreated(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_JION_OK": {
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomJoined(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onCreateFailed(eventData.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_JOIN_FAILED": {
                                                // Format roomId:error; the error text is converted
                                                // with StarErrorCode.getErrorCode.
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onJoinFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_ERROR":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomError(StarErrorCode.getErrorCode(eventData.toString()));
                                                break;
                                            case "STAR_CHATROOM_EVENT_STOP_OK":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomStopped();
                                                break;
                                            case "STAR_CHATROOM_EVENT_DELETE_OK": {
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomDeleted(eventData.toString());
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_DELETE_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onDeleteFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_BAN_USER_OK": {
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onBanUserOk(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_BAN_USER_FAILED": {
                                                // Three fields: roomId, number and error. For
                                                // example, "r1:60:e" gives ("r1", 60,
                                                // getErrorCode("e")).
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onBanUserFailed(tmp[0], Integer.parseInt(tmp[1]),
                                                        StarErrorCode.getErrorCode(tmp[2]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onKickOutOk(eventData.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onKickOutFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            // The payload must be an Integer here, unlike the
                                            // string payloads around it.
                                            case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onSelfBanned((int) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onSelfKicked();
                                                break;
                                            // Messages arrive already built as XHIMMessage
                                            // objects.
                                            case "STAR_CHATROOM_EVENT_REV_MSG":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onReceivedMessage((XHIMMessage) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onReceivedPrivateMessage((XHIMMessage) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER": {
                                                String[] tmp = eventData.toString().split(":");
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onOnlineNumber(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                                ((IStarIMChatroomListener) chatroomListeners.get(i)).onSendMessageNoFee();
                                                break;
                                        }
                                    }
                                }


                                // Connection state events. loggedIn is updated only inside this
                                // block.
                                if (userStatusListener != null) {
                                    //SOCK
                                    switch (eventName) {
                                        case "SOCK_FATAL_ERROR":
                                            userStatusListener.onFatalError();
                                            break;
                                        case "SOCK_DUPLICATE_LOGIN":
                                            userStatusListener.onDuplicateLogin();
                                            break;
                                        case "SOCK_AGENT_LOGIN_FAILED":
                                            userStatusListener.onLoginFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_AGENT_LOGIN_SUCCESS":
                                            userStatusListener.onLoginSuccess();
                                            break;
                                        // loggedIn is set before the listener runs, so the
                                        // listener already sees the new state.
                                        case "SOCK_CONN_IS_ONLINE":
                                            loggedIn = true;
                                            userStatusListener.onConnected();
                                            break;
                                        case "SOCK_CONN_IS_OFFLINE": {
                                            loggedIn = false;
                                            userStatusListener.onDisconnected();
                                            break;
                                        }
                                    }
                                }
                                break;
                        }

                    }
                });
            } else {
                // Same dispatch as the posted Runnable, but run synchronously on the thread that
                // delivered the event. Any change to one branch has to be mirrored in the other.
                switch (eventName) {
                    // One-shot callbacks are invoked and cleared exactly as in the handler branch.
                    case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                        if (aliveUserNumCallback != null) {
                            aliveUserNumCallback.success(eventData);
                        }
                        aliveUserNumCallback = null;
                        break;
                    case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                        if (aliveUserListCallback != null) {
                            aliveUserListCallback.failed(eventData.toString());
                        }
                        aliveUserListCallback = null;
                        break;
                    case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                        if (aliveUserListCallback != null) {
                            aliveUserListCallback.success(eventData);
                        }
                        aliveUserListCallback = null;
                        break;

                    // Only userDefineDataList is split on commas and handed to the callback; parse
                    // errors go to failed.
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                        if (loginCallback != null) {
                            try {
                                JSONObject data = new JSONObject((String) eventData);
                                String[] roomIdList = data.getString("roomIdList").split(",");
                                String[] creatorList = data.getString("creatorList").split(",");
                                String[] bannerList = data.getString("userDefineDataList").split(",");
                                loginCallback.success(bannerList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loginCallback.failed(e.getMessage());
                            }
                        }
                        // Cleared after either outcome, so repeated results are ignored.
                        loginCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                        if (loginCallback != null) {
                            loginCallback.failed((String) eventData);
                        }
                        loginCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                        if (createRoomCallback != null) {
                            createRoomCallback.success(eventData);
                        }
                        createRoomCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                        if (createRoomCallback != null) {
                            createRoomCallback.failed((String) eventData);
                        }
                        createRoomCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                        if (deleteFromListCallback != null) {
                            deleteFromListCallback.success(eventData);
                        }
                        deleteFromListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                        if (deleteFromListCallback != null) {
                            deleteFromListCallback.failed((String) eventData);
                        }
                        deleteFromListCallback = null;
                        break;
                    // Unmatched events fall through to every listener block below, and each block
                    // may handle the same event.
                    default:
                        // Both send results carry an Integer payload.
                        if (c2cListener != null) {
                            if (eventName.equals("SOCK_SEND_MSG_SUCESS")) {
                                c2cListener.onError((Integer) eventData);
                            } else if (eventName.equals("SOCK_SEND_MSG_FAILED")) {
                                c2cListener.onStatusChanged((Integer) eventData);
                            }
                        }

                        // FAILED payloads are converted with StarErrorCode.getErrorCode; query
                        // results are cast to JSONArray or JSONObject.
                        if (groupListener != null) {
                            //SOCK
                            switch (eventName) {
                                case "SOCK_CREATE_GROUP_SUCCESS":
                                    groupListener.onGroupCreated((String) eventData);
                                    break;
                                case "SOCK_CREATE_GROUP_FAILED":
                                    groupListener.onGroupDismissed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_SET_PUSH_MODE_SUCCESS":
                                    groupListener.onJoinAccepted((String) eventData);
                                    break;
                                case "SOCK_SET_PUSH_MODE_FAILED":
                                    groupListener.onJoinRejected(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                    groupListener.onMemberKicked((String) eventData);
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                    groupListener.onGroupInfoChanged(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                    groupListener.onAdminChanged((String) eventData);
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_FAILED":
                                    groupListener.onMuteChanged(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_DELETE_GROUP_SUCCESS":
                                    groupListener.onMemberJoined((String) eventData);
                                    break;
                                case "SOCK_DELETE_GROUP_FAILED":
                                    groupListener.onMemberLeft(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_SEND_GROUP_MSG_SUCESS":
                                    groupListener.onError((Integer) eventData);
                                    break;
                                case "SOCK_SEND_GROUP_MSG_FAILED":
                                    groupListener.onStatusChanged((Integer) eventData);
                                    break;

                                //QUERY
                                case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                    groupListener.onGroupListReceived((JSONArray) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_LIST_FAILED":
                                    groupListener.onInviteReceived((String) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                    groupListener.onGroupDataReceived((JSONObject) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                    groupListener.onJoinRequest((String) eventData);
                                    break;

                            }
                        }

                        // Nothing in this block runs, timer cancellation included, while no VoIP
                        // listener is registered.
                        if (voipListener != null) {
                            //CALL
                            switch (eventName) {
                                case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                    // Stored for the resend task, which reads the target on each
                                    // tick.
                                    scheduleInfo = (StarScheduleInfo) eventData;
                                    final JSONObject json = new JSONObject();
                                    try {
                                        json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                        json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                        json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // A separate thread keeps setVoipServer and startVoipCalling
                                    // off the delivering thread. The callStateMap entry must exist
                                    // or unboxing throws.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            socket.setVoipServer(json.toString());
                                            if ((boolean) callStateMap.get(BusinessIndexUtils.getIndex(scheduleInfo.scheduleTargetId))) {
                                                socket.startVoipCalling(scheduleInfo.scheduleTargetId);
                                            }
                                        }
                                    }).start();
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_ACK":
                                    // Cancel before creating a new timer so that only one resend
                                    // task is ever active.
                                    cancelCallingTimer();
                                    callingTimer = new Timer();
                                    callingTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (liveAudioOnly.get()) {
                                                sendVoipMessage(scheduleInfo.scheduleTargetId, 1100, scheduleInfo);
                                            } else {
                                                sendVoipMessage(scheduleInfo.scheduleTargetId, 1000, scheduleInfo);
                                            }
                                        }
                                    };
                                    // Sends immediately, then every 3000 ms until an outcome event
                                    // cancels the timer.
                                    callingTimer.schedule(callingTask, 0, 3000L);
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_FAIL":
                                    cancelCallingTimer();
                                    voipListener.onCallAccepted(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                    voipListener.onCallHangup(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                // Cancel resends, notify, then start the big pusher and tell the
                                // socket.
                                case "STAR_EVENT_VOIP_CALLING_OK":
                                    cancelCallingTimer();
                                    voipListener.onCallInvite((String) eventData);
                                    if (bigPusher != null) {
                                        bigPusher.start();
                                        socket.notifyPushStarted();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_OK":
                                    voipListener.onCallRefused((String) eventData);
                                    if (bigPusher != null) {
                                        bigPusher.start();
                                        socket.notifyPushStarted();
                                    }
                                    break;
                                // Local video is routed by isBig, remote video through playerMap.
                                // A JSON error drops the resize.
                                case "STARVIDEO_EVENT_VIDEO_RESIZE":
                                    try {
                                        int playerId = ((JSONObject) eventData).getInt("oId");
                                        int upId = ((JSONObject) eventData).getInt("upId");
                                        int width = ((JSONObject) eventData).getInt("videoWidth");
                                        int height = ((JSONObject) eventData).getInt("videoHeight");
                                        if (upId == getSelfUpId()) {

                                            boolean isBig = ((JSONObject) eventData).getBoolean("isBig");
                                            if (isBig) {
                                                if (bigPlayers.containsKey(playerId)
                                                        && bigPlayers.get(playerId) != null) {
                                                    ((StarPlayer) bigPlayers.get(playerId)).setVideoSize(width, height);
                                                }
                                            } else {
                                                if (chatRoomMap.containsKey(playerId)
                                                        && chatRoomMap.get(playerId) != null) {
                                                    ((StarPlayer) chatRoomMap.get(playerId)).setVideoSize(width, height);
                                                }
                                            }
                                        } else {
                                            if (playerMap.containsKey(playerId)
                                                    && playerMap.get(playerId) != null) {
                                                ((StarPlayer) playerMap.get(playerId)).setVideoSize(width, height);
                                            }
                                        }
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_ERROR":
                                    cancelCallingTimer();
                                    voipListener.onCallTimeout(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                // Same stop order as in the handler branch. Per-call state is
                                // reset only after teardown.
                                case "STAR_EVENT_VOIP_STOP_OK":
                                    cancelCallingTimer();
                                    // Only an Integer payload of 0 or 1 sends 1002 and reports the
                                    // call as unanswered.
                                    if (eventData != null && ((int) eventData == 0 || (int) eventData == 1)) {
                                        sendVoipMessage(currentStreamId, 1002, null);
                                        voipListener.onCallTimeout("无人接听");
                                    }
                                    StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                                    if (bigPusher != null) {
                                        stopPusherAndVoip(bigPusher.getBusinessIndex(), false, bigPusher);
                                    }
                                    StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                                    voipListener.onCallCancelled("");
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    break;
                                // Delivered only when the byte count is positive and equals the
                                // array length.
                                case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                                    try {
                                        JSONObject jsonObject = (JSONObject) eventData;
                                        byte[] data = (byte[]) jsonObject.get("data");
                                        int playerId = jsonObject.getInt("dataLength");
                                        if (data != null && playerId > 0 && data.length == playerId) {
                                            voipListener.onDataReceived(data);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_TRANS_STATE":
                                    voipListener.onError((int) eventData);
                                    break;
                            }


                        }


                        // onStarted follows cancelling the P2P timer.
                        if (voipP2PListener != null) {
                            switch (eventName) {
                                case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                    cancelP2PTimer();
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onStarted();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onStopped();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onCallTimeout((String) eventData);
                                    }
                                    break;
                            }
                        }


                        if (liveListeners != null) {
                            if (eventName == "STARVIDEO_EVENT_VIDEO_RESIZE") {
                                int playerId = 0;
                                int upId = 0;
                                int width = 1;
                                int height = 1;
                                try {
                                    int playerId2 = ((JSONObject) eventData).getInt("oId");
                                    int upId2 = ((JSONObject) eventData).getInt("upId");
                                    int width2 = ((JSONObject) eventData).getInt("videoWidth");
                                    int height2 = ((JSONObject) eventData).getInt("videoHeight");

                                    if (upId2 == getSelfUpId()) {
                                        boolean isBig = ((JSONObject) eventData).getBoolean("isBig");

                                        if (isBig) {
                                            if (bigPlayers.containsKey(playerId2)
                                                    && bigPlayers.get(playerId2) != null) {
                                                ((StarPlayer) bigPlayers.get(playerId2)).setVideoSize(width2, height2);
                                            }

                                        } else {
                                            if (chatRoomMap.containsKey(playerId2)
                                                    && chatRoomMap.get(playerId2) != null) {
                                                ((StarPlayer) chatRoomMap.get(playerId2)).setVideoSize(width2, height2);
                                            }
                                        }

                                    } else {
                                        if (liveUserMap.containsKey(playerId2)
                                                && liveUserMap.get(playerId2) != null) {
                                            for (StarLiveUserInfo info : (List<StarLiveUserInfo>) liveUserMap.get(playerId2)) {
                                                if (info.upId == upId2) {
                                                    info.player.setVideoSize(width2, height2);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }

                            // Each live listener in turn goes through the source switch and then
                            // the download switch.
                            for (int i = 0; i < liveListeners.size(); i++) {
                                //STARLIVE
                                switch (eventName) {
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onCreateResult(true, (String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                        ((IStarLiveListener) liveListeners.get(i)).onCreateResult(false, (String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                        ((IStarLiveListener) liveListeners.get(i)).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onPushRtmpOk((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onPushRtmpFailed((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpOk((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onStopPushRtmpFailed((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                        ((IStarLiveListener) liveListeners.get(i)).onOnlineNumberUpdated((int) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                        ((IStarLiveListener) liveListeners.get(i)).onUploaderAdded((JSONObject) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                        ((IStarLiveListener) liveListeners.get(i)).onUploaderRemoved((JSONObject) eventData);
                                        break;
                                    // Only the first listener iteration tears the pusher down,
                                    // because livePusher is null afterwards.
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                        if (livePusher != null) {
                                            pusherMap.remove(livePusher.getBusinessIndex());
                                            liveUserMap.remove(livePusher.getBusinessIndex());
                                            audioMap.remove(livePusher.getBusinessIndex());

                                            notifyPusherStopped(1, livePusher.getBusinessIndex());
                                            clearPlayerState(livePusher.getBusinessIndex());
                                            livePusher.stop();
                                            livePusher = null;
                                        }
                                        ((IStarLiveListener) liveListeners.get(i)).onLiveStopped(1);
                                        break;
                                    // start and notifyPushStarted repeat for every registered
                                    // listener.
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) eventData);
                                        if (livePusher != null) {
                                            livePusher.start();
                                            socket.notifyPushStarted();
                                        }
                                        break;
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplyFailed((String) eventData);
                                        break;
                                    case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                        try {
                                            JSONObject jsonObject = (JSONObject) eventData;
                                            byte[] data = (byte[]) jsonObject.get("data");
                                            int playerId = jsonObject.getInt("dataLength");
                                            String upId = jsonObject.getString("upId");
                                            if (data != null && playerId > 0 && data.length == playerId) {
                                                ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(data, upId);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK":

                                        break;
                                }


                                switch (eventName) {
                                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplySuccess((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                        ((IStarLiveListener) liveListeners.get(i)).onApplyFailed(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    // Both maps are cleared for the whole session, not for a
                                    // single index.
                                    case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                        liveUserMap.clear();
                                        audioMap.clear();
                                        ((IStarLiveListener) liveListeners.get(i)).onLiveStopped(0);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                        ((IStarLiveListener) liveListeners.get(i)).onNetworkBad();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                        ((IStarLiveListener) liveListeners.get(i)).onChannelClosed();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                        ((IStarLiveListener) liveListeners.get(i)).onChannelLeave();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                        ((IStarLiveListener) liveListeners.get(i)).onOnlineNumberUpdated((int) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                        ((IStarLiveListener) liveListeners.get(i)).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                        try {
                                            JSONObject jsonObject = (JSONObject) eventData;
                                            byte[] data = (byte[]) jsonObject.get("data");
                                            int playerId = jsonObject.getInt("dataLength");
                                            String upId = jsonObject.getString("upId");
                                            if (data != null && playerId > 0 && data.length == playerId) {
                                                ((IStarLiveListener) liveListeners.get(i)).onRealtimeData(data, upId);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }


                        // Resize handling for the backup and small pushers mirrors the live block.
                        if (backupPusher != null || smallPusher != null) {
                            if (eventName.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                                int playerId = 0;
                                int upId = 0;
                                int width = 1;
                                int height = 1;
                                try {
                                    int playerId2 = ((JSONObject) eventData).getInt("oId");
                                    int upId2 = ((JSONObject) eventData).getInt("upId");
                                    int width2 = ((JSONObject) eventData).getInt("videoWidth");
                                    int height2 = ((JSONObject) eventData).getInt("videoHeight");

                                    if (upId2 == getSelfUpId()) {
                                        boolean isBig = ((JSONObject) eventData).getBoolean("isBig");
                                        if (isBig) {
                                            if (bigPlayers.containsKey(playerId2)
                                                    && bigPlayers.get(playerId2) != null) {
                                                ((StarPlayer) bigPlayers.get(playerId2)).setVideoSize(width2, height2);
                                            }
                                        } else {
                                            if (chatRoomMap.containsKey(playerId2)
                                                    && chatRoomMap.get(playerId2) != null) {
                                                ((StarPlayer) chatRoomMap.get(playerId2)).setVideoSize(width2, height2);
                                            }
                                        }


                                    } else {
                                        if (liveUserMap.containsKey(playerId2)
                                                && liveUserMap.get(playerId2) != null) {
                                            for (StarLiveUserInfo info : (List<StarLiveUserInfo>) liveUserMap.get(playerId2)) {
                                                if (info.upId == upId2) {
                                                    info.player.setVideoSize(width2, height2);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }
                            }
                        }

                        // Not cleared after use; every echo-finished event reaches the same
                        // callback.
                        if (echoCallback != null) {
                            switch (eventName) {
                                case "STAR_VOIP_ECHO_FIN":
                                    echoCallback.callback(true, "data", eventData.toString());
                                    break;
                            }
                        }

                        // Colon-separated payloads: roomId first, then a number or an error, and
                        // three fields for a failed ban.
                        if (chatroomListeners != null) {
                            for (int i = 0; i < chatroomListeners.size(); i++) {
                                //CHATROOM
                                switch (eventName) {
                                    case "STAR_CHATROOM_EVENT_CREATE_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomCreated(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_JION_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomJoined(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onCreateFailed(eventData.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_JOIN_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onJoinFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_ERROR":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomError(StarErrorCode.getErrorCode(eventData.toString()));
                                        break;
                                    case "STAR_CHATROOM_EVENT_STOP_OK":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomStopped();
                                        break;
                                    case "STAR_CHATROOM_EVENT_DELETE_OK": {
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onChatroomDeleted(eventData.toString());
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_DELETE_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onDeleteFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_BAN_USER_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onBanUserOk(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_BAN_USER_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onBanUserFailed(tmp[0], Integer.parseInt(tmp[1]),
                                                StarErrorCode.getErrorCode(tmp[2]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onKickOutOk(eventData.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onKickOutFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onSelfBanned((int) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onSelfKicked();
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_MSG":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onReceivedMessage((XHIMMessage) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onReceivedPrivateMessage((XHIMMessage) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER": {
                                        String[] tmp = eventData.toString().split(":");
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onOnlineNumber(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                        ((IStarIMChatroomListener) chatroomListeners.get(i)).onSendMessageNoFee();
                                        break;
                                }
                            }
                        }


                        // loggedIn follows the connection only while this listener exists, and it
                        // is updated before the listener is called.
                        if (userStatusListener != null) {
                            //SOCK
                            switch (eventName) {
                                case "SOCK_FATAL_ERROR":
                                    userStatusListener.onFatalError();
                                    break;
                                case "SOCK_DUPLICATE_LOGIN":
                                    userStatusListener.onDuplicateLogin();
                                    break;
                                case "SOCK_AGENT_LOGIN_FAILED":
                                    userStatusListener.onLoginFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_AGENT_LOGIN_SUCCESS":
                                    userStatusListener.onLoginSuccess();
                                    break;
                                case "SOCK_CONN_IS_ONLINE":
                                    loggedIn = true;
                                    userStatusListener.onConnected();
                                    break;
                                case "SOCK_CONN_IS_OFFLINE": {
                                    loggedIn = false;
                                    userStatusListener.onDisconnected();
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

}
