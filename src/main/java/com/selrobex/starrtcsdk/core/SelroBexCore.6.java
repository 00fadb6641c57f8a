package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds SDK-wide settings in public static fields and forwards socket callbacks to the registered
 * listeners. setMediaType reads the static settings only when it is called, so changing them has
 * no effect until the next call.
 */
public class SelroBexCore {

    private String logTag = "SelroBexCore";

    public static Context appContext;
    private String appId;
    private final int invalidId = -1;
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private ArrayList listenerList;
    private ArrayList chatroomListeners;
    @KeepMe
    public static boolean hardEncode = false;
    @KeepMe
    public static boolean openGLESEnable = true;
    @KeepMe
    public static boolean openSLESEnable = false;
    @KeepMe
    public static boolean dynamicBitrateAndFpsEnable = false;
    @KeepMe
    public static boolean voipP2PEnable = false;

    // audio processing settings
    @KeepMe
    public static int audioProcessAECDelay = 0;
    @KeepMe
    public static boolean audioProcessAECEnable = true;

    @KeepMe
    public static boolean audioProcessAGCEnable = true;
    @KeepMe
    public static boolean audioProcessNSEnable = true;
    @KeepMe
    public static boolean rnnEnable = false;
    @KeepMe
    public static int audioProcessQulity = -1;
    @KeepMe
    public static boolean audioEnable = true;
    @KeepMe
    public static boolean videoEnable = true;
    @KeepMe
    public static XHConstants.XHAudioCodecConfigEnum audioCodecType;
    @KeepMe
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;

    @KeepMe
    public static XHConstants.XHAudioSourceEnum audioSource;
    @KeepMe
    public static String audioSourceName;
    @KeepMe
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;
    @KeepMe
    public static String audioStreamTypeName;

    // Big video parameters
    @KeepMe
    public static int bigVideoW = 0;
    @KeepMe
    public static int bigVideoH = 0;
    @KeepMe
    public static int fpsBig = -1;
    @KeepMe
    public static int bitRateBig = -1;

    // Small video parameters
    @KeepMe
    public static int smallVideoW = 0;
    @KeepMe
    public static int smallVideoH = 0;
    @KeepMe
    public static int fpsSmall = -1;
    @KeepMe
    public static int bitRateSmall = -1;

    @KeepMe
    private long audioDataIndex = 0;


    /**
     * Static, so every instance shares one in-call flag. The other call state below belongs to
     * each instance.
     */
    private static AtomicBoolean voipActive = new AtomicBoolean(false);
    private AtomicBoolean liveAudioOnly = new AtomicBoolean(false);
    private String currentStreamId = "";

    private StarVideoPusher bigPusher;
    private StarVideoPusher livePusher;

    public static Boolean stateFlag = false;
    public static String videoSizeInfo = "\u5927\u56fe\uff1a368*640 | \u5c0f\u56fe\uff1a80*160";
    public static String codecInfo = "\u89c6\u9891 H264 | \u97f3\u9891 OPUS";
    public static String encoderInfo = "\u786c\u7f16";
    public static int statValue = 0;
    public static int statValueExtra = 0;
    /**
     * Unbounded queue, so offers never block and nothing here limits its size.
     */
    public static BlockingQueue dataQueue = new LinkedBlockingQueue<>();

    /**
     * Sends the global media settings to the socket, then the Android audio processing settings.
     * audioCodecType and videoCodecType must be set before this call, because their ordinals are
     * sent.
     */
    public void setMediaType(XHConstants.XHRtcMediaTypeEnum type){
        // Both start enabled, so a type with no case below sends video and audio.
        int videoEnable = 1;
        int audioEnable = 1;
        // Resets the audio data counter for the new media setup.
        audioDataIndex = 0;
        switch (type){
            case STAR_RTC_MEDIA_TYPE_VIDEO_ONLY:
                videoEnable = 1;
                audioEnable = 0;
                break;
            case STAR_RTC_MEDIA_TYPE_AUDIO_ONLY:
                videoEnable = 0;
                audioEnable = 1;
                break;
            case STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO:
                videoEnable = 1;
                audioEnable = 1;
                break;
        }
        // The static switches can only turn a stream off. For example, AUDIO_ONLY with audioEnable
        // false sends 0 for video and 0 for audio.
        if(!SelroBexCore.audioEnable){
            audioEnable = 0;
        }
        if(!SelroBexCore.videoEnable){
            videoEnable = 0;
        }
        StarLog.d(logTag, "interface_doGlobalSetting:videoEnable=" + videoEnable + " audioEnable=" + audioEnable + " hardEncode=" + hardEncode + " bigVideoW=" + bigVideoW + " bigVideoH=" + bigVideoH + " fpsBig=" + fpsBig + " bitRateBig=" + bitRateBig + " smallVideoW=" + smallVideoW + " smallVideoH=" + smallVideoH + " fpsSmall=" + fpsSmall + " bitRateSmall=" + bitRateSmall + " openGLESEnable=" + openGLESEnable + " dynamicBitrateAndFpsEnable=" + dynamicBitrateAndFpsEnable + " VoipP2PEnable=" + voipP2PEnable + " AudioCodecType=" + audioCodecType
                + " VideoCodecType="+videoCodecType + " RnnEnable=" + rnnEnable);
        // Booleans are sent as 1 or 0 and the codec enums as ordinals. Reordering those enums
        // changes the values the socket receives.
        socket.interface_doGlobalSetting(videoEnable, audioEnable, hardEncode ? 1 : 0, bigVideoW, bigVideoH, fpsBig, bitRateBig, smallVideoW, smallVideoH, fpsSmall, bitRateSmall, openGLESEnable ? 1 : 0, dynamicBitrateAndFpsEnable ? 1 : 0, voipP2PEnable ? 1 : 0,audioCodecType.ordinal(),videoCodecType.ordinal(),rnnEnable?1:0);
        StarLog.d(logTag, "interface_doAndroidConfig: AECConfigQulity=" + audioProcessQulity + " AECNativeSuport=" + audioProcessAECEnable + " AGCNativeSuport=" + audioProcessAGCEnable + " NSNativeSuport=" + (rnnEnable?0:(audioProcessNSEnable?1:0)) + " AECConfigDelay=" + audioProcessAECDelay+" OpenslEnable="+openSLESEnable);
        // Noise suppression is sent as 0 whenever rnnEnable is true, whatever audioProcessNSEnable
        // holds.
        socket.interface_doAndroidConfig(audioProcessQulity, audioProcessAECEnable?1:0, audioProcessAGCEnable?1:0, rnnEnable?0:(audioProcessNSEnable?1:0), audioProcessAECDelay,openSLESEnable?1:0);
    }

    /**
     * Stores the source, saves its ordinal and sends the input and output types together.
     * audioStreamType must already be set, because the second switch reads it.
     */
    public void setAudioSource(XHConstants.XHAudioSourceEnum source){
        StarLog.d(logTag, "interface_setAudioType:" + source);
        // These defaults apply to any enum value that has no case below.
        int inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        int outputType = AudioManager.STREAM_VOICE_CALL;
        this.audioSource = source;
        // The name array is indexed by ordinal, so it must stay in enum order.
        this.audioSourceName = XHConstants.XHAudioSourceEnumName[source.ordinal()];
        // The saved value is an ordinal, so reordering the enum changes what a stored setting
        // means.
        saveIntSetting("AudioSource",source.ordinal());
        switch (source){
            case MIC:
                inputType = MediaRecorder.AudioSource.MIC;
                break;
            case CAMCORDER:
                inputType = android.media.MediaRecorder.AudioSource.CAMCORDER;
                break;
            case VOICE_COMMUNICATION:
                inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
        }
        switch (audioStreamType){
            case STREAM_VOICE_CALL:
                outputType = AudioManager.STREAM_VOICE_CALL;
                break;
            case STREAM_MUSIC:
                outputType = AudioManager.STREAM_MUSIC;
                break;
        }
        socket.interface_setAudioType(inputType,outputType);
    }

    /**
     * Works like setAudioSource. It stores the stream type and sends it together with the current
     * audio source, which must already be set.
     */
    public void setAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType){
        StarLog.d(logTag, "interface_setAudioType:"+audioSource+","+streamType);
        int inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        int outputType = AudioManager.STREAM_VOICE_CALL;
        this.audioStreamType = streamType;
        this.audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[streamType.ordinal()];
        saveIntSetting("AudioStreamType",streamType.ordinal());
        switch (audioSource){
            case MIC:
                inputType = MediaRecorder.AudioSource.MIC;
                break;
            case CAMCORDER:
                inputType = android.media.MediaRecorder.AudioSource.CAMCORDER;
                break;
            case VOICE_COMMUNICATION:
                inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
        }
        switch (streamType){
            case STREAM_VOICE_CALL:
                outputType = AudioManager.STREAM_VOICE_CALL;
                break;
            case STREAM_MUSIC:
                outputType = AudioManager.STREAM_MUSIC;
                break;
        }
        socket.interface_setAudioType(inputType,outputType);
    }

    public void saveFile(int type) {
        socket.interface_saveFile(type);
    }

    private static SelroBexCore instance;
    private Handler callbackHandler;
    private StarSocket socket;


    /**
     * Receives socket events and passes them to the listeners. When callbackHandler is set they
     * run on its thread, otherwise on the thread that delivered the event.
     */
    class StarSocketCallback implements IStarSocketCallback{
        private TimerTask callingTask;
        private Timer callingTimer;

        /**
         * Holds the last call payload seen from each sender id. Every 1000 or 1100 message that
         * reaches the recording step replaces that sender's entry.
         */
        private Map callbackMap = new HashMap();
        private void recordCallData(XHIMMessage msg){
            callbackMap.put(msg.fromId,msg.contentData);
        }
        /**
         * Returns true only when the incoming payload equals the one last recorded for the same
         * sender, so a repeated call message is not handled twice. A sender with no entry gives
         * false.
         */
        private Boolean isExpiredCall(XHIMMessage msg){
            if(!callbackMap.containsKey(msg.fromId)){
                StarLog.d(logTag,"checkExpriedCall false");
                return false;
            }
            if(msg.contentData.equals(callbackMap.get(msg.fromId))){
                StarLog.d(logTag,"checkExpriedCall true");
                return true;
            }
            StarLog.d(logTag,"checkExpriedCall false");
            return false;
        }

        /**
         * Handles P2P call control. 1000 and 1100 make the sender the active call, 1001, 1002 and
         * 1003 clear the call, and 1004 makes the sender active again. Other codes are ignored.
         */
        @Override
        public void onP2PControlMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getP2PControlMessage "+msg.toJson());
            if(callbackHandler!=null){
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (msg.code) {
                            case 1000:
                            case 1100:
                                voipActive.set(true);
                                currentStreamId = msg.fromId;
                                if(voipP2PListener!=null){
                                    // The call is prepared only when a P2P listener is registered.
                                    // Without one it is marked active but not prepared.
                                    prepareP2PCall();
                                    if(msg.code == 1000){
                                        voipP2PListener.onInvite(msg.fromId);
                                    }else{
                                        voipP2PListener.onAccept(msg.fromId);
                                    }
                                }
                                break;
                            case 1001:
                                // State is cleared before the listener runs, so the listener sees
                                // no active call. The call is stopped after the listener returns.
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onRefuse(msg.fromId);
                                }
                                stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            case 1002:
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onBusy(msg.fromId);
                                }
                                stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            case 1003:
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onConnect(msg.fromId);
                                }
                                stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            case 1004:
                                voipActive.set(true);
                                currentStreamId = msg.fromId;
                                if(voipP2PListener!=null){
                                    voipP2PListener.onSchedule(msg.fromId);
                                }
                                break;
                        }
                    }
                });
            }else{
                // Same handling as the posted branch, run directly on the thread that delivered
                // the event.
                switch (msg.code) {
                    case 1000:
                    case 1100:
                        voipActive.set(true);
                        currentStreamId = msg.fromId;
                        if(voipP2PListener!=null){
                            prepareP2PCall();
                            if(msg.code == 1000){
                                voipP2PListener.onInvite(msg.fromId);
                            }else{
                                voipP2PListener.onAccept(msg.fromId);
                            }
                        }
                        break;
                    case 1001:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onRefuse(msg.fromId);
                        }
                        stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case 1002:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onBusy(msg.fromId);
                        }
                        stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case 1003:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onConnect(msg.fromId);
                        }
                        stopVoip(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case 1004:
                        voipActive.set(true);
                        currentStreamId = msg.fromId;
                        if(voipP2PListener!=null){
                            voipP2PListener.onSchedule(msg.fromId);
                        }
                        break;
                }
            }
        }

        /**
         * Passes the message to the C2C listener's onMessageReceived.
         */
        @Override
        public void onMessageAcknowledged(final XHIMMessage msg) {
            StarLog.d(logTag,"getC2CMessage "+msg.toJson());
            if(callbackHandler!=null){
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(c2cListener!=null){
                            c2cListener.onMessageReceived(msg);
                        }
                    }
                });
            }else{
                if(c2cListener!=null){
                    c2cListener.onMessageReceived(msg);
                }
            }
        }

        /**
         * Passes the message to the C2C listener's onSystemMessageReceived.
         */
        @Override
        public void onMessageRevoked(final XHIMMessage msg) {
            StarLog.d(logTag,"getSystemMessage "+msg.toJson());
            if(callbackHandler!=null){
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(c2cListener!=null){
                            c2cListener.onSystemMessageReceived(msg);
                        }
                    }
                });
            }else{
                if(c2cListener!=null){
                    c2cListener.onSystemMessageReceived(msg);
                }
            }
        }

        /**
         * Handles room state codes and call signalling. Room codes go to every chatroom listener.
         * Call codes update voipActive and currentStreamId.
         */
        @Override
        public void onMessageSent(final XHIMMessage msg) {
            StarLog.d(logTag,"getControlMessage "+msg.toJson());
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Forward chatroom notifications to the chatroom listeners
                        if(chatroomListeners!=null){
                            // The code is checked once for each listener, so every listener gets
                            // each room code once. Codes outside this list reach no listener.
                            for(int i=0;i<chatroomListeners.size();i++) {
                                switch (msg.code) {
                                    case 2100:
                                    case 2200:
                                    case 2000:
                                    case 2002:
                                    case 2004:
                                    case 2102:
                                    case 2104:
                                    case 2106:
                                        IStarIMChatroomListener chatroomListener = (IStarIMChatroomListener)chatroomListeners.get(i);
                                        chatroomListener.onRoomStateChanged(msg.fromId, msg.code);
                                        break;
                                }
                            }
                        }
                        // During an active call, a 1000 or 1100 from someone other than the
                        // current peer is answered with sendVoipSignal and reported as a hangup.
                        // Any other code from that sender is dropped.
                        if(voipActive.get() && !msg.fromId.equals(currentStreamId)) {
                            if(voipActive.get()) {
                                switch (msg.code) {
                                    case 1000:
                                    case 1100:
                                        sendVoipSignal(msg.fromId);
                                        if (voipListener != null) {
                                            voipListener.onHangupMessage(msg);
                                        }
                                        break;
                                }
                            }
                        }else{
                            switch (msg.code) {
                                case 1000:
                                case 1100:
                                    if(voipActive.get()){
                                        if(!msg.fromId.equals(currentStreamId)){
                                            sendVoipSignal(msg.fromId);
                                            if(voipListener!=null) {
                                                voipListener.onHangupMessage(msg);
                                            }
                                        }
                                    }else {
                                        // A payload that repeats the one recorded for this sender
                                        // is skipped, so a resent invite does not restart the
                                        // call.
                                        if(!isExpiredCall(msg)) {
                                            voipActive.set(true);
                                            // The call is marked active before the worker thread
                                            // starts. A call message from another sender that
                                            // arrives meanwhile takes the hangup path above.
                                            currentStreamId = msg.fromId;
                                            (new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The payload is processed before the listener
                                                    // learns of the call. Both run on this new thread,
                                                    // not on callbackHandler's thread.
                                                    SelroBexCore.this.socket.processCallData(msg.contentData);
                                                    if (msg.code == 1000) {
                                                        if (voipListener != null) {
                                                            voipListener.onInviteMessage(msg);
                                                        }
                                                    } else if (voipListener != null) {
                                                        voipListener.onAcceptMessage(msg);
                                                    }
                                                }
                                            })).start();
                                        }
                                    }
                                    // Recorded whether or not a call was started here, so the next
                                    // identical payload from this sender counts as a repeat.
                                    recordCallData(msg);
                                    break;
                                case 1001:
                                    // State is cleared before the listener runs. The pusher and
                                    // the call are then stopped using bigPusher.
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onRefuseMessage(msg);
                                    }
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case 1002:
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onBusyMessage(msg);
                                    }
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case 1003:
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onConnectMessage(msg);
                                    }
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case 1004:
                                    voipActive.set(true);
                                    currentStreamId = msg.fromId;
                                    if(voipListener!=null){
                                        voipListener.onScheduleMessage(msg);
                                    }
                                    break;
                            }
                        }
                    }
                });
            } else {
                // Same handling as the posted branch, run on the thread that delivered the event.
                if(chatroomListeners!=null){
                    for(int i=0;i<chatroomListeners.size();i++) {
                        switch (msg.code) {
                            case 2100:
                            case 2200:
                            case 2000:
                            case 2002:
                            case 2004:
                            case 2102:
                            case 2104:
                            case 2106:
                                IStarIMChatroomListener chatroomListener = (IStarIMChatroomListener)chatroomListeners.get(i);
                                chatroomListener.onRoomStateChanged(msg.fromId, msg.code);
                                break;
                        }
                    }
                }
                if(voipActive.get() && !msg.fromId.equals(currentStreamId)) {
                    if(voipActive.get()) {
                        switch (msg.code) {
                            case 1000:
                            case 1100:
                                sendVoipSignal(msg.fromId);
                                if (voipListener != null) {
                                    voipListener.onHangupMessage(msg);
                                }
                                break;
                        }
                    }
                }else{
                    switch (msg.code) {
                        case 1000:
                        case 1100:
                            if(voipActive.get()){
                                if(!msg.fromId.equals(currentStreamId)){
                                    sendVoipSignal(msg.fromId);
                                    if(voipListener!=null) {
                                        voipListener.onHangupMessage(msg);
                                    }
                                }
                            }else {
                                if(!isExpiredCall(msg)) {
                                    voipActive.set(true);
                                    currentStreamId = msg.fromId;
                                    (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            socket.processCallData(msg.contentData);
                                            if (msg.code == 1000) {
                                                if (voipListener != null) {
                                                    voipListener.onInviteMessage(msg);
                                                }
                                            } else if (voipListener != null) {
                                                voipListener.onAcceptMessage(msg);
                                            }
                                        }
                                    })).start();
                                }
                            }
                            recordCallData(msg);
                            break;
                        case 1001:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onRefuseMessage(msg);
                            }
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case 1002:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onBusyMessage(msg);
                            }
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case 1003:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onConnectMessage(msg);
                            }
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case 1004:
                            voipActive.set(true);
                            currentStreamId = msg.fromId;
                            if(voipListener!=null){
                                voipListener.onScheduleMessage(msg);
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Passes the message to the group listener's onMessageReceived.
         */
        @Override
        public void onMessageFailed(final XHIMMessage msg) {
            StarLog.d(logTag,"getGroupMessage "+msg.toJson());
            if(callbackHandler!=null){
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(groupListener!=null){
                            groupListener.onMessageReceived(msg);
                        }
                    }
                });
            }else{
                if(groupListener!=null){
                    groupListener.onMessageReceived(msg);
                }
            }
        }

        @Override
        public void onError(int i) {
            StarLog.e(logTag,"onError "+i);
        }

        /**
         * Starts bigPusher on a new thread after waiting at least 1 s. After that it checks
         * livePusher every 100 ms until it is set, with no upper limit on the wait.
         */
        private void startPusherDelayed(){
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        while(livePusher==null){
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and bigPusher is still started.
                        e.printStackTrace();
                    }
                    bigPusher.start();
                }
            })).start();
        }

        /**
         * Cancels the timer and its task and sets both to null, so a second call, or a call with
         * nothing scheduled, does nothing.
         */
        private void cancelCallingTimer() {
            if (callingTimer != null) {
                callingTimer.cancel();
                callingTimer = null;
            }
            if (callingTask != null) {
                callingTask.cancel();
                callingTask = null;
            }
        }
    }
}
