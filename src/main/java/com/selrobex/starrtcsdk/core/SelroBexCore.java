/*
 * Serves as the single front end of a messaging and audio/video SDK. Public methods either record
 * settings in static fields and a private SharedPreferences file, or forward requests to one
 * StarSocket. The inner StarSocketCallback turns the socket's named events back into calls on
 * whichever listeners and one-shot callbacks are registered. Initialisation runs through one of
 * the init* methods, which load saved settings, hand the URL set to StarSocket and apply the crop
 * type; applying the crop type fixes the video sizes and probes the hardware encoder. Call, live,
 * loop-test and preview flows keep their pushers and players in per-instance maps keyed by
 * business index, and the stop methods remove those entries, reset socket state and clear the
 * surfaces. appContext must be set before anything reads or writes a preference, because every
 * preference helper reads it.
 */
package com.selrobex.starrtcsdk.core;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageType;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.CrashHandler;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.PostHttpFile;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Holds SDK-wide settings in public static fields and forwards socket callbacks to the registered
 * listeners. setMediaType reads the static settings only when it is called, so changing them has
 * no effect until the next call.
 */
public class SelroBexCore {
    /**
     * Tag used for StarLog output from the outer class. The inner socket callback also logs under
     * it.
     */
    private String logTag = "SelroBexCore";
    /**
     * Static, so one context is shared by every SelroBexCore and is reachable without an instance.
     */
    public static Context appContext;
    /**
     * getInstance creates this on its first call and returns the same object afterwards, so every
     * caller shares one socket and one set of maps.
     */
    private static SelroBexCore instance;
    /**
     * Set by setUserCredentials from the appKey passed to an init method. login sends it to the
     * socket.
     */
    private String appId;
    /**
     * Sender id for every message built here. uploadLogs also puts it into the upload request.
     */
    private String userId;
    /**
     * Token kept from the last login call. setLoginToken passes a token to the socket without
     * touching this field.
     */
    private String loginToken;
    private final int invalidId = -1;
    /**
     * Becomes true on SOCK_CONN_IS_ONLINE and false on SOCK_CONN_IS_OFFLINE or logout. Those two
     * events only reach it while a user status listener is registered, because they are handled
     * inside that listener's block.
     */
    private boolean loggedIn = false;
    /**
     * One-shot result callbacks. Each request method stores its callback here, and the matching OK
     * or FAILED event calls it once and clears the field. A second request sent before the first
     * reply replaces the earlier callback, so only the newest one hears the reply.
     */
    private IXHResultCallback queryListCallback;
    private IXHResultCallback saveToListCallback;
    private IXHResultCallback deleteFromListCallback;
    private IXHResultCallback aliveUserNumCallback;
    private IXHResultCallback aliveUserListCallback;
    /**
     * Only one listener of each of these kinds is held. An add replaces the previous listener, and
     * a remove clears the slot whatever listener is passed in.
     */
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarUserStatusListener userStatusListener;
    /**
     * Created on the first add. Each event is offered to every entry, in the order the entries
     * were added.
     */
    private ArrayList<IStarLiveListener> liveListeners;
    private ArrayList<IStarIMChatroomListener> chatroomListeners;
    /**
     * Built in the constructor around a new StarSocketCallback, so every event the socket raises
     * comes back through the inner class at the end of this class.
     */
    private StarSocket socket;
    /**
     * Filled by STAR_EVENT_VOIP_SCHEDULE_OK. The calling timer later reads its target id and
     * passes the whole object as the payload of each repeated invite.
     */
    private StarScheduleInfo scheduleInfo;
    /**
     * setCropType recomputes this through isSporrtHardEncode. isSporrtHardEncode only probes while
     * this is true, so once it turns false it stays false for the rest of the process.
     */
    private static boolean hardEncodeSupported = true;
    @KeepMe
    public static boolean ctrlFps = true;
    @KeepMe
    public static boolean hardDecode = false;
    /**
     * loadConfig reloads this from the HardEncode preference. configureHardEncode and
     * applyHardEncode rewrite it and persist it.
     */
    @KeepMe
    public static boolean hardEncode = false;
    /**
     * Chooses the view class. When true, setVideoView and setPreviewVideoView cast
     * player.videoView to MediaGLSurfaceView; otherwise they cast it to TextureVideoView. Players
     * must therefore be built with the view type that matches this flag.
     */
    @KeepMe
    public static boolean openGLESEnable = true;
    /**
     * setMediaType sends this to interface_doAndroidConfig as 1 or 0.
     */
    @KeepMe
    public static boolean openSLESEnable = false;
    /**
     * dynamicBitrateAndFpsEnable and voipP2PEnable both reach the native layer as 1 or 0 through
     * interface_doGlobalSetting.
     */
    @KeepMe
    public static boolean dynamicBitrateAndFpsEnable = false;
    @KeepMe
    public static boolean voipP2PEnable = false;
    /**
     * loadConfig loads this from AudioProcessEnable with default 1.
     */
    @KeepMe
    public static boolean audioProcessEnable = true;
    // audio processing settings
    @KeepMe
    public static int audioProcessAECDelay = 0;
    /**
     * Also overwritten by fetchAecConfig, where any nonzero native_aec_support turns it on.
     * setMediaType sends it as the AEC flag.
     */
    @KeepMe
    public static boolean audioProcessAECEnable = true;
    @KeepMe
    public static boolean audioProcessAGCEnable = true;
    @KeepMe
    public static boolean audioProcessNSEnable = true;
    /**
     * When true, setMediaType reports noise suppression as 0 to the native layer, whatever
     * audioProcessNSEnable says.
     */
    @KeepMe
    public static boolean rnnEnable = false;
    /**
     * -1 means unset. loadConfig then reads AECConfigQulity with default 1, so a value set before
     * init survives it.
     */
    @KeepMe
    public static int audioProcessQulity = -1;
    /**
     * Global switches. setMediaType clears the matching media flag even when the requested media
     * type includes it, so these act as masks over every media type.
     */
    @KeepMe
    public static boolean audioEnable = true;
    @KeepMe
    public static boolean videoEnable = true;
    /**
     * Stays null until loadConfig resolves it from the saved ordinal. setMediaType calls ordinal()
     * on this field and on videoCodecType, so an init method must have run first.
     */
    @KeepMe
    public static XHConstants.XHAudioCodecConfigEnum audioCodecType;
    @KeepMe
    public static String audioCodecTypeName;
    /**
     * Resolved by loadConfig in the same way as audioCodecType. When hard encoding is on, it also
     * selects the encoder type through setVideoCodec.
     */
    @KeepMe
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;
    @KeepMe
    public static String videoCodecTypeName;
    /**
     * Together with audioStreamType, this is mapped to MediaRecorder and AudioManager constants by
     * setAudioSource and setAudioStreamType. Each of those two methods reads the other field.
     */
    @KeepMe
    public static XHConstants.XHAudioSourceEnum audioSource;
    @KeepMe
    public static String audioSourceName;
    @KeepMe
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;
    @KeepMe
    public static String audioStreamTypeName;
    /**
     * Current crop layout. setCropType sets and persists it, and applyCropDimensions derives every
     * video and preview size from it.
     */
    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;
    /**
     * Encoder type used when probing color formats. loadConfig replaces it with the saved value,
     * falling back to the current one if nothing was saved.
     */
    @KeepMe
    public static String mediaCodecEncoderType = MediaCodecEncoderType.DEFAULT;
    /**
     * isSporrtHardEncode overwrites this with each probe result, including 0 when no format is
     * found.
     */
    @KeepMe
    public static int mediaCodecColorFormat = 21;
    /**
     * These stay empty until the matching setter runs. The init methods pass the schedule set or
     * the server set to StarSocket as the values stand at that moment, so the setters must be
     * called before init.
     */
    @KeepMe
    private static String STAR_LOGIN_URL = "";
    @KeepMe
    private static String IM_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_SRC_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_VDN_SCHEDULE_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SCHEDULE_URL = "";
    @KeepMe
    private static String VOIP_SERVER_URL = "";
    @KeepMe
    private static String IM_SERVER_URL = "";
    @KeepMe
    private static String LIVE_SRC_SERVER_URL = "";
    @KeepMe
    private static String LIVE_VDN_SERVER_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SERVER_URL = "";
    /**
     * Set from the loginCallback argument of whichever init method runs.
     */
    @KeepMe
    public static IXHErrorCallback gloableErrorCallback;
    /**
     * The four parameter sets are captured from throwaway hardware encoders by
     * configureHardEncode. All four are null when that method runs with hard encoding off.
     */
    @KeepMe
    public static byte[] spsPortrait;
    @KeepMe
    public static byte[] ppsPortrait;
    @KeepMe
    public static byte[] spsLandscape;
    @KeepMe
    public static byte[] ppsLandscape;
    /**
     * configureHardEncode resets both GOP values to 2. setCameraAndBigVideo can change gopBig for
     * the no-crop type.
     */
    @KeepMe
    public static int gopBig = 2;
    @KeepMe
    public static int gopSmall = 2;
    // Big video parameters
    @KeepMe
    public static int bigVideoW = 0;
    @KeepMe
    public static int bigVideoH = 0;
    /**
     * -1 means unset. loadConfig then loads FpsBig (default 15) and BitrateBig (default 500), and
     * it does so only while this field is still -1.
     */
    @KeepMe
    public static int fpsBig = -1;
    /**
     * configureHardEncode multiplies this by 1000 before handing it to the test encoders, so 500
     * reaches them as 500000.
     */
    @KeepMe
    public static int bitRateBig = -1;
    // Small video parameters
    @KeepMe
    public static int smallVideoW = 0;
    @KeepMe
    public static int smallVideoH = 0;
    /**
     * -1 means unset. loadConfig then loads FpsSmall (default 5) and BitrateSmall (default 100).
     */
    @KeepMe
    public static int fpsSmall = -1;
    @KeepMe
    public static int bitRateSmall = -1;
    /**
     * applyCropDimensions sets the preview size for every crop type except the no-crop type, which
     * keeps the value setCameraAndBigVideo wrote.
     */
    @KeepMe
    public static int cameraPreviewW;
    @KeepMe
    public static int cameraPreviewH;
    @KeepMe
    public static int cameraPreviewFramrate = 30000;
    /**
     * These are Boolean objects, so null can mean "not chosen". loadConfig turns a null
     * isIotDevice into false, and a null isCamera2Enable into true from system version 23 upward.
     */
    @KeepMe
    public static Boolean isIotDevice;
    @KeepMe
    public static Boolean isCamera2Enable;
    /**
     * Stays -1 unless applyDefaultSettings or setDefaultCameraIndex sets it; defaultCameraMirror
     * works the same way.
     */
    @KeepMe
    public static int defaultCameraIndex = -1;
    @KeepMe
    public static int defaultCameraMirror = -1;
    /**
     * Statistics and current-stream values. resetStats zeroes the counters and copies the
     * configured big and small sizes, fps and bitrates back into the current* fields.
     */
    @KeepMe
    public static int currentNetIQInterval = 0;
    @KeepMe
    public static int videoDropBytes = 0;
    @KeepMe
    public static int videoTotalBytes = 0;
    @KeepMe
    public static int audioDropBytes = 0;
    @KeepMe
    public static int audioTotalBytes = 0;
    @KeepMe
    public static int realTimeDropBytes = 0;
    @KeepMe
    public static int realTimeTotalBytes = 0;
    @KeepMe
    public static int currentUploadSpeed = 0;
    @KeepMe
    public static int currentUploadSpeed2 = 0;
    @KeepMe
    public static int currentDownloadSpeed = 0;
    @KeepMe
    public static int currentBitRate = 0;
    @KeepMe
    public static int currentFPS = 0;
    @KeepMe
    public static int currentVideoWidth = 0;
    @KeepMe
    public static int currentVideoHeight = 0;
    @KeepMe
    public static int currentBitRateSmall = 0;
    @KeepMe
    public static int currentFPSSmall = 0;
    @KeepMe
    public static int currentVideoWidthSmall = 0;
    @KeepMe
    public static int currentVideoHeightSmall = 0;
    /**
     * setCustomVideoEnable sets this and stores it under the same VideoEnable key that
     * setVideoEnabled uses.
     */
    @KeepMe
    public static int customVideoEnable = 1;
    @KeepMe
    public static int customAudioEnable = 1;
    /**
     * Every setMediaType call resets this to 0.
     */
    @KeepMe
    private long audioDataIndex = 0L;
    /**
     * Raw list read by setCropType. Each entry is the list of Size values for one camera, and only
     * the last element of each list is compared with the required preview size.
     */
    @KeepMe
    private static List previewSizes;
    /**
     * Static, so every instance shares one in-call flag. The other call state below belongs to
     * each instance. STAR_EVENT_VOIP_STOP_OK resets it to false.
     */
    private static AtomicBoolean voipActive = new AtomicBoolean(false);
    /**
     * startLiveVideoPushAudioOnly sets this, which makes the calling timer send the audio-call
     * code instead of the video-call code. Refuse, hangup, busy and stop events clear it.
     */
    private AtomicBoolean liveAudioOnly = new AtomicBoolean(false);
    /**
     * Peer or stream of the current call. While voipActive is set, invites from any other id are
     * answered busy and reported as missed.
     */
    private String currentStreamId = "";
    /**
     * livePusher serves the live upload, bigPusher the VoIP or P2P call, backupPusher the loop
     * test and smallPusher the preview. lowerEncodeLevel applies to every one of them that is set.
     */
    private StarVideoPusher livePusher;
    private StarVideoPusher bigPusher;
    private StarVideoPusher backupPusher;
    private StarVideoPusher smallPusher;
    /**
     * addPusher and removePusher maintain this list, and removePusher stops a pusher only when it
     * finds that exact object here.
     */
    private ArrayList<StarVideoPusher> pushers = new ArrayList<>();
    /**
     * pusherMap, liveUserMap and downloadConfigMap all have entries removed by the live pusher's
     * business index when the live source stops.
     */
    private Map<Integer, Boolean> pusherMap;
    /**
     * Local players by business index. setPreviewVideoView files push type 0 in chatRoomMap and
     * any other type here. Resize events for the local stream pick between the two maps by isBig.
     */
    private Map<Integer, StarPlayer> bigPlayers;
    private Map<Integer, StarPlayer> chatRoomMap;
    /**
     * Remote player per business index for calls. Resize events whose upId is not the local one
     * reach their player through this map.
     */
    private Map<Integer, StarPlayer> playerMap;
    /**
     * True when this side should start calling once scheduling succeeds; false when it has only
     * sent a connect request. STAR_EVENT_VOIP_SCHEDULE_OK reads it before calling
     * startVoipCalling.
     */
    private Map<Integer, Boolean> callStateMap;
    private Map smallPlayers;
    // Per business index: download config of each stream (0 = none, 1 = small, 2 = big)
    private Map<Integer, byte[]> downloadConfigMap;
    /**
     * Receives STAR_VOIP_ECHO_FIN after setEchoCallback has started the echo test.
     */
    private IStarCallback echoCallback;
    /**
     * uploadLogs returns at once while this is null or empty.
     */
    private String logDirectory = null;
    /**
     * applyDefaultSettings sets this. From then on, setCropType accepts only the crop type already
     * stored, and the no-crop type, which is otherwise refused, becomes usable.
     */
    public static Boolean cropOverride = false;
    /**
     * When set, listener calls are posted to this handler's thread instead of running on the
     * thread that raised the event.
     */
    private Handler callbackHandler;
    /**
     * Single-shot P2P call timeout. startP2PCallWithTimeout starts it, and hangup,
     * stopVoipAndNotify and STAR_EVENT_VOIP_P2P_CONNECT_OK cancel it.
     */
    private Timer p2pTimer;
    private TimerTask p2pTimerTask;
    /**
     * Peer of the outgoing P2P call. The timeout task reads it to address the hangup it sends.
     */
    private String p2pTargetId;
    private boolean paused = false;
    /**
     * getSavedCropType and saveCropType replace this with the name-table entry of the chosen crop
     * type.
     */
    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    /**
     * applyHardEncode sets this to the label of the chosen encode mode.
     */
    public static String encodeMode = "硬编";
    /**
     * startStatsTimer stores its argument here.
     */
    public static int callState = 0;
    /**
     * The stats timer queues this once per second and then resets it to 0.
     */
    public static int frameCounter = 0;
    /**
     * Shared static queue across all instances. LinkedBlockingQueue with no capacity given, so
     * producers are never blocked by a full queue.
     */
    public static BlockingQueue eventQueue = new LinkedBlockingQueue();
    /**
     * This timer and task are static, so one pair serves every instance. startStatsTimer cancels
     * any running pair before scheduling a new one.
     */
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;
    private static final int DEFAULT_TIMEOUT_MS = 8000;

    public static int statusValue = 0;
    public static int statusExtra = 0;
    public static BlockingQueue messageQueue = new LinkedBlockingQueue<>();

    public static Boolean sdkEnabled = false;

    private StarVideoPusher videoPusher;
    private String userKey;
    private IXHResultCallback resultCallback;
    private IXHResultCallback pendingResultCallback;
    private ArrayList savedItems;
    private ArrayList pendingItems;

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private ArrayList activeItems = new ArrayList<>();
    private ArrayList listenerList;

    public static Boolean stateFlag = false;
    public static String videoSizeInfo = "\u5927\u56fe\uff1a368*640 | \u5c0f\u56fe\uff1a80*160";
    public static String codecInfo = "\u89c6\u9891 H264 | \u97f3\u9891 OPUS";
    public static String encoderInfo = "\u786c\u7f16";
    public static int statValue = 0;
    public static int statValueExtra = 0;
    public static BlockingQueue dataQueue = new LinkedBlockingQueue<>();
    /**
     * Per business index, the users being watched together with their players. Resize events match
     * entries by upId, and removeUploader drops entries by watchId and userId.
     */
    private Map<Integer, List<StarLiveUserInfo>> liveUserMap;

    // A color format of 0 means the encoder offers no usable one.
    @KeepMe
    private static boolean isSporrtHardEncode() {
        // A probe stores its result in mediaCodecColorFormat even when that result is 0, so a
        // failed probe leaves 0 there for later readers.
        if (hardEncodeSupported) {
            mediaCodecColorFormat = StarHardEncoder.findSupportedColorFormat(mediaCodecEncoderType);
            return 0 != mediaCodecColorFormat;
        } else {
            return false;
        }
    }

    @KeepMe
    public static boolean isHardEncode() {
        return hardEncode;
    }

    /**
     * clearPlayerState calls this at the end of the stop methods. Drop and speed counters return
     * to 0, and the current* fields are reloaded from the configured sizes, so a stream that had
     * shrunk shows its configured size again. currentNetIQInterval becomes 1, not its initial 0.
     */
    public static void resetStats() {
        currentNetIQInterval = 1;
        videoDropBytes = 0;
        videoTotalBytes = 0;
        audioDropBytes = 0;
        audioTotalBytes = 0;
        realTimeDropBytes = 0;
        realTimeTotalBytes = 0;
        currentUploadSpeed = 0;
        currentUploadSpeed2 = 0;
        currentDownloadSpeed = 0;
        currentVideoWidth = bigVideoW;
        currentVideoHeight = bigVideoH;
        currentFPS = fpsBig;
        currentBitRate = bitRateBig;
        currentVideoWidthSmall = smallVideoW;
        currentVideoHeightSmall = smallVideoH;
        currentFPSSmall = fpsSmall;
        currentBitRateSmall = bitRateSmall;
    }

    /**
     * No duplicate check is made, so adding the same pusher twice leaves two entries and
     * removePusher takes out one of them.
     */
    private void addPusher(StarVideoPusher pusher) {
        pushers.add(pusher);
    }

    /**
     * Stops the pusher only when it is in the list. The loop breaks right after remove, so the
     * for-each iterator is never advanced over the changed list and cannot throw
     * ConcurrentModificationException.
     */
    private void removePusher(StarVideoPusher pusher) {
        for (StarVideoPusher pr : pushers) {
            if (pusher == pr) {
                pusher.stop();
                pushers.remove(pusher);
                break;
            }
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an object. All
     * business-index maps start empty here; the listener lists do not exist yet and are created on
     * the first add.
     */
    private SelroBexCore() {
        socket = new StarSocket(new StarSocketCallback());
        pusherMap = new HashMap<>();
        bigPlayers = new HashMap<>();
        chatRoomMap = new HashMap<>();
        playerMap = new HashMap<>();
        callStateMap = new HashMap<>();
        smallPlayers = new HashMap<>();
        downloadConfigMap = new HashMap<>();
        liveUserMap = new HashMap<>();
    }

    /**
     * Creates the instance, and with it the StarSocket, on the first call, and returns the same
     * object afterwards.
     */
    @KeepMe
    public static SelroBexCore getInstance() {
        if (instance == null) {
            instance = new SelroBexCore();
        }
        return instance;
    }

    /**
     * Runs the upload on a new thread, so the caller never waits for the network. The user id is
     * URL-encoded as UTF-8 for the query string. Success, failure and any exception are only
     * logged; the caller gets no result.
     */
    public void uploadLogs() {
        if (this.logDirectory == null || this.logDirectory.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks for a fixed file name inside logDirectory. A missing file only logs an
                // error.
                File f = new File(logDirectory + "/star.rtc");
                if (f.exists()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("fileName", userId + "@" + f.getName());
                    try {
                        StarLog.d("UploadLogs", userId + "@" + f.getName());
                        boolean ret = PostHttpFile.postFile("https://api.vendor.example/public/upload_log.php?userid="
                                + URLEncoder.encode(userId, "UTF-8"), f);
                        StarLog.d("UploadLogs", (ret ? "Success" : "Failed"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        StarLog.e("UploadLogs", "Failed:" + e.getMessage());
                    }
                } else {
                    StarLog.e("UploadLogs", "Failed:log file not found");
                }
            }
        }).start();
    }

    /**
     * Stores the path for uploadLogs and passes it to the socket's own logging.
     */
    public void setLogDirectory(String path) {
        logDirectory = path;
        socket.setLogPath(path);
    }

    /**
     * true selects socket log level 3 and false selects level 0. What each level filters is
     * decided inside StarSocket.
     */
    public void setLogEnabled(boolean isFinalRelease) {
        if (isFinalRelease) {
            socket.setLogLevel(3);
        } else {
            socket.setLogLevel(0);
        }
    }

    /**
     * logDebug, logVerbose and logError forward one line to the socket's logger at the matching
     * level.
     */
    public void logDebug(String line) {
        socket.logDebug(line);
    }

    public void logVerbose(String line) {
        socket.logVerbose(line);
    }

    public void logError(String line) {
        socket.logError(line);
    }

    /**
     * Meant to run before init. The Boolean fields set here are no longer null, so loadConfig
     * keeps isIotDevice and isCamera2Enable, and the non-null cropTypeEnum stops it reading the
     * saved crop type. Setting cropOverride locks setCropType to this crop type. loadConfig
     * reloads hardEncode, openGLESEnable and audioEnable from preferences regardless, so the
     * values given for those three are replaced.
     */
    public void applyDefaultSettings(boolean isIoTDev, boolean isCamera2, int cameraIndex, int mirror, boolean isHW, boolean isAudioEnable, boolean isGL, XHConstants.XHCropTypeEnum cropType) {
        StarLog.d("CustormDefaultSetting:", "isIotDev " + isIoTDev + ",isCamera2 " + isCamera2 + ",cameraIndex " + cameraIndex + ",mirror " + mirror + ",isHW " + isHW + ",isAudioEnable " + isAudioEnable + ",isGL " + isGL + ",cropType " + cropType);
        cropOverride = true;
        isIotDevice = isIoTDev;
        isCamera2Enable = isCamera2;
        defaultCameraIndex = cameraIndex;
        defaultCameraMirror = mirror;
        hardEncode = isHW;
        openGLESEnable = isGL;
        audioEnable = isAudioEnable;
        cropTypeEnum = cropType;
    }

    /**
     * Takes effect only when the current crop type is the no-crop type; for any other type every
     * argument is ignored. The small stream values become 0 because that type has no small stream.
     * Nothing is persisted. If setCropType runs afterwards, as the init methods do,
     * applyCropDimensions replaces bigVideoW and bigVideoH with the preview size swapped.
     */
    public void setCameraAndBigVideo(int cameraW, int cameraH, int videoW, int videoH, int fps, int bitRate, int gop) {
        StarLog.d("CustormDefaultSetting:", "cameraW " + cameraW + ",cameraH " + cameraH + ",videoW " + videoW + ",videoH " + videoH + ",fps " + fps + ",bitRate " + bitRate + ",gop " + gop);
        if (cropTypeEnum == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
            cameraPreviewW = cameraW;
            cameraPreviewH = cameraH;
            bigVideoW = videoW;
            bigVideoH = videoH;
            currentVideoWidth = videoW;
            currentVideoHeight = videoH;
            currentVideoWidthSmall = 0;
            currentVideoHeightSmall = 0;
            fpsBig = fps;
            bitRateBig = bitRate;
            currentFPS = fps;
            currentBitRate = bitRate;
            currentFPSSmall = 0;
            currentBitRateSmall = 0;
            gopBig = gop;
        }
    }

    public void setIotDevice(boolean isIoTDev) {
        isIotDevice = isIoTDev;
    }

    /**
     * Also re-reads the per-camera preview size lists into previewSizes, which the next
     * setCropType checks.
     */
    public void setCamera2Enabled(boolean isCamera2) {
        isCamera2Enable = isCamera2;
        previewSizes = StarCameraManager.getPreviewSizes(SelroBexCore.appContext);
    }

    public void setDefaultCameraIndex(int cameraIndex) {
        defaultCameraIndex = cameraIndex;
    }

    public void setDefaultCameraMirror(int mirror) {
        defaultCameraMirror = mirror;
    }

    /**
     * Sets the flag only. Unlike applyHardEncode, it neither probes the encoder nor persists, and
     * loadConfig overwrites it from preferences.
     */
    public void setHardEncode(boolean isHard) {
        SelroBexCore.hardEncode = isHard;
    }

    /**
     * Persists the choice as 1 or 0 under AudioEnable, the key loadConfig reads back, so the
     * setting survives a later init.
     */
    public void setAudioEnabled(boolean isAudioEnable) {
        audioEnable = isAudioEnable;
        if (audioEnable) {
            saveInt("AudioEnable", 1);
        } else {
            saveInt("AudioEnable", 0);
        }
    }

    /**
     * Persists under VideoEnable, which is also the key setCustomVideoEnable writes. Whichever of
     * the two runs last decides what loadConfig reads.
     */
    public void setVideoEnabled(boolean isVideoEnable) {
        videoEnable = isVideoEnable;
        if (videoEnable) {
            saveInt("VideoEnable", 1);
        } else {
            saveInt("VideoEnable", 0);
        }
    }

    /**
     * Not persisted, unlike setOpenGLESEnable, so a later loadConfig replaces it with the saved
     * OpenglEnable value.
     */
    public void setOpenGLESEnabled(boolean isEnable) {
        openGLESEnable = isEnable;
    }

    private void setUserCredentials(String app_id, String user_id, IXHErrorCallback errorCallback) {
        appId = app_id;
        userId = user_id;
        gloableErrorCallback = errorCallback;
    }

    /**
     * Probes the platform echo canceller, gain control and noise suppressor, and saves 1 or 0 for
     * each under its own *NativeSuport key. The NoSetup init variants skip this step.
     */
    private void resetState() {
        detectAecSupport();
        detectAgcSupport();
        detectNsSupport();
    }

    private void loadConfig() {
        // Fields that are already set, for example by applyDefaultSettings, are kept; only null
        // fields get defaults here.
        if (isIotDevice == null) {
            isIotDevice = false;
        }
        if (isCamera2Enable == null) {
            isCamera2Enable = DeviceUtils.getSystemVersion() >= 23;
        }
        // From here to AudioProcessEnable every flag is reloaded from preferences on each init,
        // overwriting any value set earlier. Defaults: hard encode, OpenGL ES, OpenSL ES, dynamic
        // bitrate and P2P off; RNN and the three audio-processing flags on.
        if (getSavedInt("HardEncode", 0) == 1) {
            hardEncode = true;
        } else {
            hardEncode = false;
        }
        if (getSavedInt("OpenglEnable", 0) == 1) {
            openGLESEnable = true;
        } else {
            openGLESEnable = false;
        }
        if (getSavedInt("OpenslEnable", 0) == 1) {
            openSLESEnable = true;
        } else {
            openSLESEnable = false;
        }
        if (getSavedInt("DynamicBitrateAndFpsEnable", 0) == 1) {
            dynamicBitrateAndFpsEnable = true;
        } else {
            dynamicBitrateAndFpsEnable = false;
        }
        if (getSavedInt("VoipP2PEnable", 0) == 1) {
            voipP2PEnable = true;
        } else {
            voipP2PEnable = false;
        }
        if (getSavedInt("RnnEnable", 1) == 1) {
            rnnEnable = true;
        } else {
            rnnEnable = false;
        }
        if (getSavedInt("AudioProcessAECEnable", 1) == 1) {
            audioProcessAECEnable = true;
        } else {
            audioProcessAECEnable = false;
        }

        if (getSavedInt("AudioProcessAGCEnable", 1) == 1) {
            audioProcessAGCEnable = true;
        } else {
            audioProcessAGCEnable = false;
        }

        if (getSavedInt("AudioProcessNSEnable", 1) == 1) {
            audioProcessNSEnable = true;
        } else {
            audioProcessNSEnable = false;
        }


        if (getSavedInt("AudioProcessEnable", 1) == 1) {
            audioProcessEnable = true;
        } else {
            audioProcessEnable = false;
        }
        // Only an unset quality (-1) is loaded, so a value assigned before init wins over the
        // stored one.
        if (audioProcessQulity == -1) {
            audioProcessQulity = getSavedInt("AECConfigQulity", 1);
        }
        // applyDefaultSettings may already have set this; otherwise the saved crop type, or its
        // fallback, is used.
        if (cropTypeEnum == null) {
            cropTypeEnum = getSavedCropType();
        }
        // The fps and bitrate of a stream are loaded together, both gated by the fps field still
        // being -1.
        if (fpsBig == -1) {
            fpsBig = getSavedInt("FpsBig", 15);
            bitRateBig = getSavedInt("BitrateBig", 500);
        }
        if (fpsSmall == -1) {
            fpsSmall = getSavedInt("FpsSmall", 5);
            bitRateSmall = getSavedInt("BitrateSmall", 100);
        }
        // Read on every init with default 1. setVideoEnabled, setAudioEnabled and
        // setCustomVideoEnable write these keys.
        videoEnable = (getSavedInt("VideoEnable", 1) == 1);
        audioEnable = (getSavedInt("AudioEnable", 1) == 1);

        // Maps the saved ordinal back to an enum constant. An ordinal that matches no constant
        // leaves the field null. This loop has no break, which changes nothing because ordinals
        // are unique.
        if (audioCodecType == null) {
            int audioCodec = getSavedInt("AudioCodecType", XHConstants.default_AudioCodecType);
            for (XHConstants.XHAudioCodecConfigEnum acce : XHConstants.XHAudioCodecConfigEnum.values()) {
                if (acce.ordinal() == audioCodec) {
                    audioCodecType = acce;
                    audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[acce.ordinal()];
                }
            }
        }
        if (videoCodecType == null) {
            int videoCodec = getSavedInt("VideoCodecType", XHConstants.default_VideoCodecType);
            for (XHConstants.XHVideoCodecConfigEnum vcce : XHConstants.XHVideoCodecConfigEnum.values()) {
                if (vcce.ordinal() == videoCodec) {
                    videoCodecType = vcce;
                    videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[vcce.ordinal()];
                    break;
                }
            }
            // Hard encoding survives only if the encoder type for the saved codec offers a usable
            // color format. On success setVideoCodec also saves that encoder type and reapplies
            // the crop type.
            if (SelroBexCore.hardEncode) {
                SelroBexCore.hardEncode = setVideoCodec(videoCodecType);
            }
        }
        // Default ordinal 1 when nothing is saved, and the same for the stream type below.
        if (audioSource == null) {
            int audioSourceIndex = getSavedInt("AudioSource", 1);
            for (XHConstants.XHAudioSourceEnum ase : XHConstants.XHAudioSourceEnum.values()) {
                if (ase.ordinal() == audioSourceIndex) {
                    audioSource = ase;
                    audioSourceName = XHConstants.XHAudioSourceEnumName[ase.ordinal()];
                    break;
                }
            }
        }
        if (audioStreamType == null) {
            int audioStreamTypeIndex = getSavedInt("AudioStreamType", 1);
            for (XHConstants.XHAudioStreamTypeEnum astet : XHConstants.XHAudioStreamTypeEnum.values()) {
                if (astet.ordinal() == audioStreamTypeIndex) {
                    audioStreamType = astet;
                    audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[astet.ordinal()];
                    break;
                }
            }
        }
        // Applies and persists the stream type and sends the input/output pair to the socket.
        // audioSource must already be non-null, because that method switches on it.
        setAudioStreamType(audioStreamType);
        // Reads the saved encoder type back, falling back to the current value. This runs after
        // setVideoCodec may have saved a new type, so the field and the preference agree.
        mediaCodecEncoderType = getMediaCodecEncoderType();

        // Loaded last, so the setCropType call in each init method checks against current camera
        // data.
        previewSizes = StarCameraManager.getPreviewSizes(SelroBexCore.appContext);
    }

    /**
     * Logs the settled configuration. The SPS and PPS arrays print as object references, not
     * contents, which shows only whether they are null.
     */
    private void logInitState() {
        StarLog.d("after initSDK", "isIotDevice " + isIotDevice);
        StarLog.d("after initSDK", "isCamera2Enable " + isCamera2Enable);
        StarLog.d("after initSDK", "defaultCameraIndex " + defaultCameraIndex);
        StarLog.d("after initSDK", "hardEncode " + hardEncode);
        StarLog.d("after initSDK", "openGLESEnable " + openGLESEnable);
        StarLog.d("after initSDK", "openSLESEnable " + openSLESEnable);
        StarLog.d("after initSDK", "dynamicBitrateAndFpsEnable " + dynamicBitrateAndFpsEnable);
        StarLog.d("after initSDK", "voipP2PEnable " + voipP2PEnable);
        StarLog.d("after initSDK", "rnnEnable " + rnnEnable);
        StarLog.d("after initSDK", "audioEnable " + audioEnable);
        StarLog.d("after initSDK", "cropTypeEnum " + cropTypeEnum);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "Landscape  sps=" + spsLandscape + "|pps=" + ppsLandscape);
        StarLog.d("after initSDK", "Portrait  sps=" + spsPortrait + "|pps=" + ppsPortrait);
        StarLog.d("after initSDK", "gopBig " + gopBig);
        StarLog.d("after initSDK", "gopSmall " + gopSmall);
        StarLog.d("after initSDK", "bigVideoW " + bigVideoW);
        StarLog.d("after initSDK", "bigVideoH " + bigVideoH);
        StarLog.d("after initSDK", "fpsBig " + fpsBig);
        StarLog.d("after initSDK", "bitRateBig " + bitRateBig);
        StarLog.d("after initSDK", "smallVideoW " + smallVideoW);
        StarLog.d("after initSDK", "smallVideoH " + smallVideoH);
        StarLog.d("after initSDK", "fpsSmall " + fpsSmall);
        StarLog.d("after initSDK", "bitRateSmall " + bitRateSmall);
        StarLog.d("after initSDK", "cameraPreviewW " + cameraPreviewW);
        StarLog.d("after initSDK", "cameraPreviewH " + cameraPreviewH);
        StarLog.d("after initSDK", "videoCodecTypeName " + videoCodecTypeName);
        StarLog.d("after initSDK", "audioCodecTypeName " + audioCodecTypeName);
        StarLog.d("after initSDK", "audioSourceName " + audioSourceName);
        StarLog.d("after initSDK", "audioStreamType " + audioStreamType);
    }


    //==============================Init=====================================

    public void initWithLoginUrls(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        // appContext must be set before this, since the crash handler and every preference read
        // use it. Credentials come first, then audio-effect probing, then saved settings, so the
        // URL hand-off and crop type that follow see the loaded values.
        CrashHandler.getInstance().init(appContext.getApplicationContext());

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.resetState();
        this.loadConfig();
        // Hands over the schedule URL set, login URL included. The server variants below pass
        // direct server URLs instead.
        StarSocket.setScheduleUrls(STAR_LOGIN_URL , IM_SCHEDULE_URL , LIVE_SRC_SCHEDULE_URL,
                LIVE_VDN_SCHEDULE_URL , CHAT_ROOM_SCHEDULE_URL,VOIP_SERVER_URL
        );
        // Applies the loaded crop type, which computes the video sizes and probes hard encoding.
        // Without an override, the no-crop type is refused here and the sizes keep their earlier
        // values.
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public void initWithLoginUrlsNoSetup(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        // Same steps as initWithLoginUrls minus resetState, so no audio-effect probing or
        // *NativeSuport writes take place. It passes appContext itself to the crash handler rather
        // than its application context.
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.loadConfig();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL , IM_SCHEDULE_URL , LIVE_SRC_SCHEDULE_URL,
                LIVE_VDN_SCHEDULE_URL , CHAT_ROOM_SCHEDULE_URL,VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public  void initWithServerUrls(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        // Like initWithLoginUrls, but calls setServerUrls with the direct server set, which does
        // not include the login URL.
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.resetState();
        this.loadConfig();
        StarSocket.setServerUrls( IM_SERVER_URL , LIVE_SRC_SERVER_URL,
                LIVE_VDN_SERVER_URL , CHAT_ROOM_SERVER_URL , VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public void initWithServerUrlsNoSetup(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        // The server-URL variant without audio-effect probing.
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.loadConfig();
        StarSocket.setServerUrls( IM_SERVER_URL , LIVE_SRC_SERVER_URL,
                LIVE_VDN_SERVER_URL ,CHAT_ROOM_SERVER_URL , VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    /**
     * Sends the enum constant's name as a string.
     */
    public void setPushMode(XHConstants.PushModeType pushModeType){
        socket.setPushMode(pushModeType.toString());
    }
    public XHConstants.PushModeType getPushMode(){
        socket.getPushMode();
        return null;
    }


    /**
     * Stores the token and starts socket login. The outcome arrives as SOCK_AGENT_LOGIN_* and
     * SOCK_CONN_IS_* events, which are handled only while a user status listener is registered.
     */
    public void login(String token) {


        StarLog.d(logTag,"login: "+appId+"||"+userId+"||"+token);

        loginToken=token;
        socket.login(appContext,appId,userId,token);
    }

    /**
     * Drops the C2C, group, VoIP and user status listeners and empties the live and chatroom lists
     * before the socket logout, so events raised by the logout itself reach none of them. loggedIn
     * is cleared directly rather than waiting for SOCK_CONN_IS_OFFLINE.
     */
    public void logout() {


        StarLog.d(logTag,"logout ");

        if(c2cListener !=null){
            c2cListener =null;
        }
        if(groupListener!=null){
            groupListener =null;
        }
        if(voipListener != null){
            voipListener =null;
        }
        if(userStatusListener != null){
            userStatusListener =null;
        }
        if(liveListeners !=null){
            StarLog.d(logTag,"liveListeners.clear()");
            liveListeners.clear();
        }
        if(chatroomListeners !=null){
            StarLog.d(logTag,"chatroomListeners.clear()");
            chatroomListeners.clear();
        }
        loggedIn =false;
        socket.logout();
    }

    /**
     * Replaces any earlier C2C listener and returns the singleton for chaining; the other
     * add*Listener methods for single listeners work the same way.
     */
    public SelroBexCore addC2CListener(IStarIMC2CListener listener){

        StarLog.d(logTag,"addC2CListener: "+listener);

        c2cListener = listener;
        return getInstance();
    }
    /**
     * Clears the slot whatever listener is passed, including one that was never added.
     */
    public void removeC2CListener(IStarIMC2CListener listener){

        StarLog.d(logTag,"removeC2CListener: "+listener);

        c2cListener = null;
    }

    public SelroBexCore addGroupListener(IStarIMGroupListener listener){

        StarLog.d(logTag,"addGroupListener: "+listener);

        groupListener = listener;
        return getInstance();
    }
    public void removeGroupListener(IStarIMGroupListener listener){

        StarLog.d(logTag,"removeGroupListener: "+listener);

        groupListener =null;
    }


    public SelroBexCore addUserStatusListener(IStarUserStatusListener listener){

        StarLog.d(logTag,"addUserStatusListener: "+listener);

        userStatusListener = listener;
        return getInstance();
    }
    public void removeUserStatusListener(IStarUserStatusListener listener){

        StarLog.d(logTag,"removeUserStatusListener: "+listener);

        userStatusListener =null;
    }


    public SelroBexCore addVoipListener(IStarVoipListener listener){

        StarLog.d(logTag,"addVoipMessageListener: "+listener);

        voipListener = listener;
        return getInstance();
    }
    public void removeVoipListener(IStarVoipListener listener){

        StarLog.d(logTag,"removeVoipMessageListener: "+listener);

        voipListener = null;
    }

    public SelroBexCore addVoipP2PListener(IStarVoipP2PListener listener){

        StarLog.d(logTag,"addVoipP2PMessageListener: "+listener);

        voipP2PListener = listener;
        return getInstance();
    }
    public void removeVoipP2PListener(IStarVoipListener listener){

        StarLog.d(logTag,"removeVoipP2PMessageListener: "+listener);

        voipP2PListener = null;
    }


    /**
     * Appends without a duplicate check, so a listener added twice receives every live event
     * twice.
     */
    public SelroBexCore addLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag,"addLiveMessageListener: "+listener);

        if(liveListeners ==null){
            liveListeners = new ArrayList<>();
        }
        liveListeners.add(listener);
        return getInstance();
    }
    /**
     * Removes by identity and only the first match. A list that was never created is left alone.
     */
    public void removeLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag,"removeLiveMessageListener: "+listener);

        if(liveListeners ==null){

        }else{
            for(int i = 0; i< liveListeners.size(); i++) {
                if(liveListeners.get(i)==listener){
                    liveListeners.remove(listener);
                    break;
                }
            }
        }
    }
    /**
     * Empties both lists but keeps the list objects, so later adds reuse them.
     */
    public void removeLiveAndChatroomListeners() {
        StarLog.d(logTag,"removeLiveAndChatroomListener: ");
        if(liveListeners !=null){
            StarLog.d(logTag,"liveListeners.clear()");
            liveListeners.clear();
        }
        if(chatroomListeners !=null){
            StarLog.d(logTag,"chatroomListeners.clear()");
            chatroomListeners.clear();
        }
    }


    /**
     * Appends without a duplicate check, like addLiveListener.
     */
    public SelroBexCore addChatroomListener(IStarIMChatroomListener listener){

        StarLog.d(logTag,"addChatroomListener: "+listener);

        if(chatroomListeners ==null){
            chatroomListeners = new ArrayList<>();
        }
        chatroomListeners.add(listener);
        return getInstance();
    }
    /**
     * Identity match, first occurrence only.
     */
    public void removeChatroomListener(IStarIMChatroomListener listener){

        StarLog.d(logTag,"removeChatroomListener: "+listener);

        if(chatroomListeners ==null){

        }else{
            for(int i = 0; i< chatroomListeners.size(); i++) {
                if(chatroomListeners.get(i) ==listener){
                    chatroomListeners.remove(listener);
                    break;
                }
            }
        }
    }


    //====================================IM===================================

    public XHIMMessage sendMessage(String toId,String msgContent){
        // Builds a text message from the current user id, sends it and returns the built message.
        // The send result arrives later as SOCK_SEND_MSG_SUCESS or SOCK_SEND_MSG_FAILED with an
        // Integer.
        XHIMMessage msgInfo = StarIMMessageBuilder.createTextMessage(userId,toId,msgContent);

        StarLog.d(logTag,"sendMessage:"+msgInfo.toJson());

        socket.sendMessage(msgInfo);
        return msgInfo;
    }

    /**
     * Builds the same message as sendMessage but hands it to the socket's online-message send.
     */
    public XHIMMessage sendOnlineMessage(String toId,String msgContent){
        XHIMMessage msgInfo = StarIMMessageBuilder.createTextMessage(userId,toId,msgContent);

        StarLog.d(logTag,"sendOnlineMessage:"+msgInfo.toJson());

        socket.sendOnlineMessage(msgInfo);
        return msgInfo;
    }

    public void createGroup(String name){
        //创建群
        StarLog.d(logTag,"createGroup:"+name);
        // Group operation results come back as SOCK_*_GROUP_* events, which reach the group
        // listener only while one is registered.
        socket.createGroup(name);
    }
    public void deleteGroup(String groupId){
        //删除群
        StarLog.d(logTag,"deleteGroup:"+groupId);
        socket.deleteGroup(groupId);
    }
    public void addUserToGroup(String groupId,String userId){
        //拉人入群
        StarLog.d(logTag,"addUserToGroup:"+groupId + " userIds:" + userId);
        socket.addUserToGroup(groupId,userId);
    }
    public void deleteUserFromGroup(String groupId,String userId){
        //踢人出群
        StarLog.d(logTag,"deleteUserFromGroup:"+groupId +" userIds:" + userId);
        socket.deleteUserFromGroup(groupId,userId);
    }

    public void applyGetGroupList(){
        //获取当前用户的群
        StarLog.d(logTag,"applyGetGroupList");
        // The result arrives as SOCK_QUERY_GROUP_LIST_SUCCESS carrying a JSONArray, or as a FAILED
        // event with a string.
        socket.applyGetGroupList();
    }


    public void applyGetUserList(String groupId){
        //获取群成员
        StarLog.d(logTag,"applyGetUserList:"+groupId);
        // The result arrives as SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS carrying a JSONObject.
        socket.applyGetUserList(groupId);
    }
    public void groupPushIgnore(String groupId){
        //屏蔽群动态
        StarLog.d(logTag,"groupPushIgnore:"+groupId);
        socket.groupPushIgnore(groupId);
    }
    public void groupPushUnIgnore(String groupId){
        //开启群动态
        StarLog.d(logTag,"groupPushUnIgnore:"+groupId);
        socket.groupPushUnIgnore(groupId);
    }

    /**
     * Builds an at-message that names targetIds and passes targetIds to the socket a second time
     * alongside it.
     */
    public XHIMMessage sendGroupMessage(String toId,String targetIds,String msgContent){
        //发消息
        XHIMMessage msgInfo = StarIMMessageBuilder.createAtMessage(userId,toId,targetIds,msgContent);
        StarLog.d(logTag,"sendGroupMessage:"+targetIds+" msg:"+msgInfo.toJson());
        socket.sendGroupMessage(targetIds,msgInfo);
        return msgInfo;
    }
    /**
     * Same message as sendGroupMessage, sent through the socket's direct group send.
     */
    public XHIMMessage sendGroupMessageDirect(String toId,String targetIds,String msgContent){
        //发消息
        XHIMMessage msgInfo = StarIMMessageBuilder.createAtMessage(userId,toId,targetIds,msgContent);
        StarLog.d(logTag,"sendGroupMessage:"+targetIds+" msg:"+msgInfo.toJson());
        socket.sendGroupMessageDirect(targetIds,msgInfo);
        return msgInfo;
    }

    //==================================ChatRoom================================


    public void createChatRoom(String name,int type){
        // Success arrives as STAR_CHATROOM_EVENT_CREATE_OK with a "name:number" string that the
        // callback splits on the colon.
        StarLog.d(logTag,"createChatRoom");
        socket.createChatRoom(name,type);
    }
    public void joinChatRoom(String roomId){
        StarLog.d(logTag,"joinChatRoom");
        // Success arrives as STAR_CHATROOM_EVENT_JION_OK, spelled that way in the event switch.
        socket.joinChatRoom(roomId);
    }
    public void quitChatRoom(){
        StarLog.d(logTag,"quitChatRoom");
        socket.quitChatRoom();
    }
    public XHIMMessage sendChatRoomMessage(String msg,int type){
        // Builds a control message with an int type for the current room; the text variants below
        // take a String type instead.
        XHIMMessage msgInfo = StarIMMessageBuilder.createControlMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage:"+msgInfo.toJson());
        socket.sendChatRoomMessage(msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomMessageToRoom(String roomId,String msg,int type){
        // Same control message, sent to the named room rather than the current one.
        XHIMMessage msgInfo = StarIMMessageBuilder.createControlMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage");
        socket.sendChatRoomMessageToRoom(roomId,msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomTextMessage(String msg,String type){
        // Builds a custom message whose type is a string.
        XHIMMessage msgInfo = StarIMMessageBuilder.createCustomMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage:"+msgInfo.toJson());
        socket.sendChatRoomMessage(msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomTextToRoom(String roomId,String msg,String type){
        XHIMMessage msgInfo = StarIMMessageBuilder.createCustomMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage");
        socket.sendChatRoomMessageToRoom(roomId,msgInfo);
        return msgInfo;
    }

    public void banToSendMessage(String userId,int time){
        StarLog.d(logTag,"banToSendMessage:"+userId+" tims:"+time);
        // The result arrives as STAR_CHATROOM_EVENT_BAN_USER_OK or BAN_USER_FAILED.
        socket.banToSendMsg(userId,time);
    }
    public void kickOutUser(String userId){
        StarLog.d(logTag,"kickOutUser:"+userId);
        // The result arrives as STAR_CHATROOM_EVENT_KICK_OUT_OK or KICK_OUT_FAILED.
        socket.kickOutUser(userId);
    }
    public void deleteChatRoom(){
        StarLog.d(logTag,"deleteChatRoom");
        socket.deleteChatRoom();
    }
    public void queryRoomOnlineNumber(String roomId){
        StarLog.d(logTag,"queryRoomOnlineNumber:"+roomId);
        socket.queryRoomOnlineNumber(roomId);
    }


    //===============================List

    public void saveToChatroomList(String name,int type,String msg,String info,IXHResultCallback callback) {
        // The callback fires once, on STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK or its FAILED
        // counterpart, and is then cleared.
        StarLog.d(logTag,"saveToChatroomList:"+type+"|"+msg+"|"+info);
        saveToListCallback = callback;
        socket.saveToList(name,type,msg,info);
    }

    public void queryList(String name, String service, IXHResultCallback callback){
        // On success the callback receives only the userDefineDataList entries, split on commas
        // into a String array.
        StarLog.d(logTag,"queryList:"+service);
        queryListCallback = callback;
        socket.queryList(name,service);
    }

    public void deleteFromList(String name,int type,String service, IXHResultCallback callback){
        // One-shot callback, answered by the DELETE_FROM_LIST events.
        StarLog.d(logTag,"deleteFromList:"+service);
        deleteFromListCallback = callback;
        socket.deleteFromList(name,type,service);
    }


    //===================Live===================

    public void bindVideoPlayers(final int surfaceNumber, final StarPlayer localPlayer,  final StarPlayer remotePlayer){
        // Counts the given players so the shared callback knows how many onCreated calls to wait
        // for. With none given, onCreated is fired directly below, which attaches no view and only
        // reports availability.
        int count = 0;
        if(localPlayer != null) count++;
        if(remotePlayer != null) count++;

        // The call counts as active from here, so invites from other ids are answered busy even
        // before the views exist.
        voipActive.set(true);
        playerMap.put(surfaceNumber , remotePlayer);
        final int itemCount = count;
        // One callback object is shared by both players, so insideCbIndex counts onCreated calls
        // from localPlayer and remotePlayer together. Players are attached only when the count
        // reaches itemCount, that is after the second onCreated when both players are given, and
        // never again on later calls, because the count then goes past itemCount.
        IStarVideoCallback callback = new IStarVideoCallback() {
            int insideCbIndex = 0;

            @Override
            public void onCreated() {
                StarLog.d("","StarPlayer "+insideCbIndex+" created!!!!!!!!!!!!!!!!!!!");
                insideCbIndex++;
                if(insideCbIndex==itemCount || itemCount==0) {
                    // localPlayer is attached at index 1 and remotePlayer as the main player at
                    // index 0. playerMap keeps remotePlayer for this surface even when it is null.
                    if(localPlayer != null) setPreviewVideoView(surfaceNumber, 1, localPlayer);
                    if(remotePlayer != null) setVideoView( surfaceNumber, 0, remotePlayer);
                    // Posted to callbackHandler when it is set, so the listener runs on that
                    // thread; otherwise it runs on the player's callback thread.
                    if (voipListener != null) {
                        if(callbackHandler!=null){
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    voipListener.onAvailabilityChanged(true);
                                }
                            });
                        }else{
                            voipListener.onAvailabilityChanged(true);
                        }
                    }
                }
            }

            // An error from either player reports the call unavailable. Views that are already
            // attached stay in place.
            @Override
            public void onError(int error ) {
                StarLog.d("","StarPlayer " + insideCbIndex + " Error!!!!!!!!!!!!!!!!!!!");

                if (voipListener != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                voipListener.onAvailabilityChanged(false);
                            }
                        });
                    } else {
                        voipListener.onAvailabilityChanged(false);
                    }
                }
            }
        };
        // With no players nothing would ever call onCreated, so it is triggered here once.
        if(count==0)
            callback.onCreated();
        else{
            if(localPlayer != null) localPlayer.addCallback(callback);
            if(remotePlayer != null) remotePlayer.addCallback(callback);
        }
    }


    /**
     * Marks the call active and records the stream, then asks the socket to start VoIP for the
     * room. Scheduling continues in STAR_EVENT_VOIP_SCHEDULE_OK.
     */
    private void startVoipCall(String roomId){
        voipActive.set(true);
        currentStreamId = roomId;
        socket.startVoip(roomId);
    }

    private void sendVoipMessage(String userIds,int flag,Object params){
        // Sent as an online message, unlike the P2P signals, which go through sendMsgDataToFar.
        XHIMMessage msgInfo = StarIMMessageBuilder.createScheduleControlMessage(userId,userIds,flag,params);
        // Logs the full JSON of the control message before sending it.
        StarLog.d(logTag,"sendVoipMessage:"+msgInfo.toJson());
        socket.sendOnlineMessage(msgInfo);
    }

    /**
     * Caller side of a server-relayed call. callStateMap true makes the schedule event start
     * calling, and bigPusher starts later on STAR_EVENT_VOIP_CALLING_OK.
     */
    public void startLiveVideoPush(int surfaceNumber,String streamID,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,true);
        currentStreamId = streamID;
        bigPusher = pusher;
        addPusher(bigPusher);
        startVoipCall(streamID);
    }

    /**
     * Same as startLiveVideoPush, but liveAudioOnly makes the repeated invite carry the audio-call
     * code.
     */
    public void startLiveVideoPushAudioOnly(int surfaceNumber,String streamID,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,true);
        currentStreamId = streamID;
        liveAudioOnly.set(true);
        bigPusher = pusher;
        addPusher(bigPusher);
        startVoipCall(streamID);
    }

    /**
     * Tells the peer first, then stops locally; true reaches the socket's stop call as 1.
     */
    public void refuseVoip(int surfaceNumber,String userId, StarVideoPusher pusher){
        sendVoipMessage(userId,StarIMMessageType.CONTROL_CODE_VOIP_REFUSE,null);
        stopPusherAndVoip(surfaceNumber, true, pusher);
    }
    /**
     * Same order as refuseVoip, with the hangup code.
     */
    public void hangupVoip(int surfaceNumber,String userId,StarVideoPusher pusher){
        sendVoipMessage(userId,StarIMMessageType.CONTROL_CODE_VOIP_HANGUP,null);
        stopPusherAndVoip(surfaceNumber, true, pusher);
    }
    /**
     * Sends the busy code to the given id. The control-message handler uses it to turn away a
     * second caller.
     */
    public void sendVoipSignal(String streamID) {
        sendVoipMessage(streamID, StarIMMessageType.CONTROL_CODE_VOIP_BUSY, null);
    }

    /**
     * Sends the connect code and records the peer with the socket. callStateMap false keeps the
     * schedule event from starting an outgoing call for this index. bigPusher is set but not added
     * to the pushers list; it starts on STAR_EVENT_VOIP_RESPONSE_OK and stopPusherAndVoip stops it
     * through the field.
     */
    public void sendVoipCallRequest(int surfaceNumber,String userId,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        bigPusher = pusher;
        socket.setVoipTarget(userId);
        sendVoipMessage(userId,StarIMMessageType.CONTROL_CODE_VOIP_CONNECT,null);
    }




    /**
     * Tear-down order: remove the given pusher, stop VoIP in the socket (1 when this side ended
     * the call), stop and drop bigPusher, set socket state 1 for the index, forget the remote
     * player, then clear the local view state.
     */
    public void stopPusherAndVoip(int surfaceNumber, boolean isInitiative, StarVideoPusher pusher) {
        if (null != pusher)
            removePusher(pusher);
        socket.stopStarVoip(isInitiative ? 1 : 0);

        if (bigPusher != null) {
            bigPusher.stop();
            bigPusher = null;
        }

        // getInstance returns this same object, so this is the instance's own socket.
        SelroBexCore.getInstance().setSocketState(1, surfaceNumber);

        // Removing the remote player stops later resize events for this index from reaching it.
        playerMap.remove(surfaceNumber);
        clearPlayerState(surfaceNumber);
    }

    /**
     * Shared last step of the stop methods: forget the local players for the index, drop its views
     * in the socket and reset the statistics.
     */
    private void clearPlayerState(int surfaceNumber) {
        if (bigPlayers.containsKey(surfaceNumber))
            bigPlayers.remove(surfaceNumber);
        if(chatRoomMap.containsKey(surfaceNumber))
            chatRoomMap.remove(surfaceNumber);

        StarLog.d("","stop clearGLSurfaceView");
        clearGLSurfaceView(surfaceNumber);
        StarLog.d("","stop resetCurrentValue");
        resetStats();
    }

    /**
     * The views of this business index are held by the socket, which drops them here.
     */
    private void clearGLSurfaceView(int surfaceNumber) {
        socket.removeGLSurfaceView(surfaceNumber);
    }


    /**
     * livePusher is null until setLivePusher runs and again after a live stop, so this must be
     * called while a live push is set up.
     */
    public void setRecorder(IXHRecorder recorder){
        livePusher.setRecorder(recorder);
    }




    //===========================Voip==========================

    public void bindVoipPlayers(final int surfaceNumber, final StarPlayer localPlayer, final StarPlayer remotePlayer) {
        // Same counting scheme as bindVideoPlayers, but availability is reported to the P2P
        // listener.
        int count = 0;
        if(localPlayer != null) count++;
        if(remotePlayer != null) count++;

        voipActive.set(true);
        playerMap.put(surfaceNumber , remotePlayer);
        final int itemCount = count;
        IStarVideoCallback callback = new IStarVideoCallback() {
            int insideCbIndex = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + insideCbIndex + " created!!!!!!!!!!!!!!!!!!!");
                insideCbIndex++;
                if (insideCbIndex == itemCount || itemCount==0) {
                    if(localPlayer != null) setPreviewVideoView(surfaceNumber, 1, localPlayer);
                    if(remotePlayer != null) setVideoView(surfaceNumber, 0, remotePlayer);
                    if (voipP2PListener != null) {
                        if (callbackHandler != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    voipP2PListener.onAvailabilityChanged(true);
                                }
                            });
                        } else {
                            voipP2PListener.onAvailabilityChanged(true);
                        }
                    }
                }

            }

            @Override
            public void onError(int error ) {
                StarLog.d("", "StarPlayer " + insideCbIndex + " Error!!!!!!!!!!!!!!!!!!!");

                if (voipP2PListener != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                voipP2PListener.onAvailabilityChanged(false);
                            }
                        });
                    } else {
                        voipP2PListener.onAvailabilityChanged(false);
                    }
                }
            }
        };
        if(count==0)
            callback.onCreated();
        else{
            if(localPlayer != null) localPlayer.addCallback(callback);
            if(remotePlayer != null) remotePlayer.addCallback(callback);
        }
    }

    private void sendVoipP2PRaw(String targetId,int flag,Object params){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,flag,params).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
    }

    /**
     * Caller side of a direct-link call. The pusher is kept and listed, and the socket is asked to
     * connect to the peer id; the STAR_EVENT_VOIP_P2P_CONNECT_* events report the result.
     */
    public void startP2PVideoPush(int surfaceNumber, String targetId,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,true);
        currentStreamId = targetId;
        bigPusher = pusher;
        addPusher(bigPusher);
        connectFarVoip(currentStreamId);
    }

    /**
     * Sends the refuse code over the direct link, then tears the call down. stopVoipAndNotify also
     * raises onCallCancelled on the P2P listener.
     */
    public void refuseP2PCall(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,StarIMMessageType.CONTROL_CODE_VOIP_REFUSE,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
        stopVoipAndNotify(surfaceNumber, true);

    }
    /**
     * Sends the hangup code, then tears down. stopVoipAndNotify has already cancelled the timer
     * and cleared both fields, so the cancel below finds nothing left to do.
     */
    public void sendP2PCallHangup(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,StarIMMessageType.CONTROL_CODE_VOIP_HANGUP,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
        stopVoipAndNotify(surfaceNumber, true);

        cancelP2PCallTimer();
    }

    /**
     * Only signals busy; no local call state changes.
     */
    public void sendP2PCallBusy(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,StarIMMessageType.CONTROL_CODE_VOIP_BUSY,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
    }

    /**
     * Sends connect, keeps the pusher and the target, then arms the timeout. If
     * STAR_EVENT_VOIP_P2P_CONNECT_OK does not arrive first, the timer hangs up and reports
     * onCallTimeout.
     */
    public void startP2PCallWithTimeout(int surfaceNumber, String targetId, StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);

        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,StarIMMessageType.CONTROL_CODE_VOIP_CONNECT,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());

        bigPusher = pusher;
        addPusher(bigPusher);
        p2pTargetId = targetId;

        startP2PCallTimer();
    }

    /**
     * Cancels any earlier timer first, so at most one timeout is pending.
     */
    private void startP2PCallTimer(){
        cancelP2PCallTimer();
        p2pTimer = new Timer();
        p2pTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not through callbackHandler, so onCallTimeout is
                // raised on that thread. onCallCancelled from stopVoipAndNotify is still posted
                // when a handler exists.
                String data = StarIMMessageBuilder.createControlMessageWithData(
                        userId,
                        p2pTargetId,
                        StarIMMessageType.CONTROL_CODE_VOIP_HANGUP,
                        null
                ).toJson();
                StarLog.d(logTag,"sendVoipP2PMessage:"+data);
                sendMsgDataToFar(data, data.length());
                // The business index is derived from the target id, the same way incoming P2P
                // signals derive it from the sender id.
                stopVoipAndNotify(BusinessIndexUtils.getIndex(p2pTargetId), false);

                if (voipP2PListener != null) {
                    voipP2PListener.onCallTimeout("p2p connection timeout");
                }
            }
        };
        // Fires once, 1000 × 60 × 5 = 300000 ms after scheduling.
        p2pTimer.schedule(p2pTimerTask,1000*60*5);//5分钟
    }
    /**
     * Both fields are nulled, so the next start builds new objects; a cancelled java.util.Timer
     * cannot schedule again.
     */
    private void cancelP2PCallTimer(){
        if (p2pTimer != null) {
            p2pTimer.cancel();
            p2pTimer = null;
        }
        if (p2pTimerTask != null) {
            p2pTimerTask.cancel();
            p2pTimerTask = null;
        }
    }
    /**
     * Starts sending VoIP data over the link, then invites the peer with the video-call code,
     * which the receiving side raises as onInvite.
     */
    public void sendP2PCallCancel(int surfaceNumber, String targetId){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        startTransVoipData();
        String data = StarIMMessageBuilder.createControlMessageWithData(
                userId,
                targetId,
                StarIMMessageType.CONTROL_CODE_VOIP_CALL,
                null
        ).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
    }


    /**
     * Same as sendP2PCallCancel but with the audio-call code, which the receiver raises as
     * onAudioInvite.
     */
    public void sendP2PCallEnd(int surfaceNumber, String targetId){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        startTransVoipData();
        String data = StarIMMessageBuilder.createControlMessageWithData(
                userId,
                targetId,
                StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO,
                null
        ).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendMsgDataToFar(data, data.length());
    }

    public void stopVoipAndNotify(int surfaceNumber, boolean needNotify){
        if(bigPusher !=null){
            bigPusher.stop();
        }
        StarLog.d(logTag,"STAR_EVENT_VOIP_STOP_OK livePusher stop");
        // The P2P listener always hears onCallCancelled here, posted to callbackHandler when one
        // is set.
        if (voipP2PListener != null) {
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        voipP2PListener.onCallCancelled("");
                    }
                });
            } else {
                voipP2PListener.onCallCancelled("");
            }
        }

        // Clears the active flag and the current stream, then closes the far-end link and any
        // pending call timeout before releasing the playback surface. bigPusher is dropped only
        // after closeFarVoipAsync has taken it for the close.
        voipActive.set(false);
        currentStreamId = "";
        playerMap.remove(surfaceNumber);
        closeFarVoipAsync();
        bigPusher = null;
        cancelP2PCallTimer();

        setSocketState(1, surfaceNumber);
        clearPlayerState(surfaceNumber);
    }

    /**
     * Stops the socket's codec without changing any call state here.
     */
    public void stopCodec() {
        this.socket.stopCodec();
        StarLog.d(this.logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
    }

    /**
     * Passes the string length as the second argument, as the P2P signal senders do.
     */
    public void sendStringData(String data) {
        this.sendMsgDataToFar(data, data.length());
    }

    /**
     * Fixed at -1. addLivePlayer treats a watch id of -1 as the local preview, and startPreview
     * tags its player with it.
     */
    public int getDefaultWatchId() {
        return -1;
    }

    /**
     * The local stream carries the default watch id, so a resize with this upId is this user's
     * own video.
     */
    private int getSelfUpId() {
        return getDefaultWatchId();
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * The subtype is sent as the enum ordinal, so reordering the XHLiveType constants would change
     * the value sent. The meeting and super-room variants below work the same way.
     */
    public void createLiveRoom(String roomId, final XHConstants.XHLiveType liveType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.liveRoom, liveType.ordinal(), roomName);
    }

    /**
     * The last argument 1 asks to join; sendLiveLeave sends 0 through the same call.
     */
    public void sendLiveRequest(int id, String bigAvatarUrl) {
        this.socket.sendRoomRequest(id, bigAvatarUrl, 1);
    }

    public void createMeetingRoom(String roomId, XHConstants.XHMeetingType meetingType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.meetingRoom, meetingType.ordinal(), roomName);
    }

    public void sendMeetingRequest(int id, String bigAvatarUrl) {
        this.socket.sendRoomRequest(id, bigAvatarUrl, 1);
    }

    public void createSuperRoom(String roomId, XHConstants.XHSuperRoomType superRoomType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.superRoom, superRoomType.ordinal(), roomName);
    }

    public void sendLiveLeave(int id, String bigAvatarUrl) {
        this.socket.sendRoomRequest(id, bigAvatarUrl, 0);
    }

    /**
     * Pushes the global setting with both media requested, then starts the session. Either medium
     * is still dropped if its global switch is off.
     */
    public void startMediaSession(int id, String bigAvatarUrl) {
        this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        this.socket.startMediaSession(id, bigAvatarUrl);
    }

    /**
     * Marks the index as having a local pusher. That makes the setBigVideo family use the
     * peer-stream path and removeLivePusher take the upload-stop path. onUploadResult(true) then
     * goes to each live listener at once, on the calling thread.
     */
    public void setLivePusher(StarVideoPusher pusher) {
        this.pusherMap.put(pusher.getBusinessIndex(), true);
        this.livePusher = pusher;
        this.addPusher(pusher);
        if (this.liveListeners != null) {
            for (int i = 0; i < this.liveListeners.size(); i++) {
                this.liveListeners.get(i).onUploadResult(true, "");
            }
        }
    }

    /**
     * When a pusher is recorded for the id, upload stops and that index's users and download
     * config are forgotten. Otherwise the index was only watching, and download stops instead.
     * Both paths set socket state 1 and clear the views.
     */
    public void removeLivePusher(int id, StarVideoPusher pusher) {
        if (null != pusher) {
            this.removePusher(pusher);
        }
        if (this.pusherMap.containsKey(id) && this.pusherMap.get(id)) {
            this.pusherMap.remove(id);
            this.liveUserMap.remove(id);
            this.downloadConfigMap.remove(id);
            this.socket.setState(1, id);
            this.socket.stopUpload();
            if (this.livePusher != null) {
                this.livePusher.stop();
                this.livePusher = null;
            }
        } else {
            this.socket.stopDownload();
        }
        this.setSocketState(1, id);
        this.clearPlayerState(id);
    }

    /**
     * Unlike removeLivePusher, this stops the business in the socket, sets state 0 and leaves
     * liveUserMap and downloadConfigMap untouched.
     */
    public void stopPusherById(int id) {
        this.socket.stopBusiness(id);
        this.socket.stopUpload();
        if (this.pusherMap.containsKey(id)) {
            this.pusherMap.remove(id);
        }
        if (this.livePusher != null) {
            this.livePusher.stop();
            this.livePusher = null;
        }
        this.setSocketState(0, id);
        this.clearPlayerState(id);
    }

    /**
     * Passes the uploader id straight to the socket.
     */
    public void setUploader(String uid) {
        this.socket.interface_setUploader(uid);
    }

    /**
     * Registers the user under the business index before the view exists; the view is attached
     * when the player's onCreated fires. upId is set equal to watchId, so resize events with that
     * upId reach this player.
     */
    public void addLivePlayer(final int id, final StarPlayer player, String userId, final int watchId) {
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = userId;
        userInfo.watchId = userInfo.upId = watchId;
        userInfo.player = player;
        if (!this.liveUserMap.containsKey(id)) {
            this.liveUserMap.put(id, new ArrayList<>());
        }
        this.liveUserMap.get(id).add(userInfo);
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                // Watch id -1 attaches as local preview with push type 1 (bigPlayers); any other
                // id attaches as a remote view at that watch id.
                if (watchId == -1) {
                    SelroBexCore.this.setPreviewVideoView(id, 1, player);
                } else {
                    SelroBexCore.this.setVideoView(id, watchId, player);
                }
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * The result arrives as STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK or _FAILED for each live
     * listener.
     */
    public void pushRtmp(String rtmpUrl) {
        StarLog.d(this.logTag, "pushRtmp:" + rtmpUrl);
        this.socket.interface_pushRtmp(rtmpUrl);
    }

    /**
     * The result arrives as the STOP_PUSH_RTMP events.
     */
    public void stopPushRtmp() {
        StarLog.d(this.logTag, "stopPushRtmp");
        this.socket.interface_stopPushRtmp();
    }

    /**
     * The removed user's slot goes back to 1 (small) in the stored config, but the array is not
     * sent to the socket here. The next setBigVideo, setSmallVideo or setNullVideo call sends the
     * whole array.
     */
    public void removeUploader(int id, String userId, int watchId) {
        StarLog.d(this.logTag, "liveRemoveUploader:" + userId + ":" + watchId);
        if (this.liveUserMap.containsKey(id)) {
            List<StarLiveUserInfo> players = this.liveUserMap.get(id);
            if (players.size() > 0) {
                Iterator<StarLiveUserInfo> iterator = players.iterator();
                while (iterator.hasNext()) {
                    StarLiveUserInfo player = iterator.next();
                    // Both watch id and user id must match. Every matching entry is removed
                    // through the iterator, which keeps the list walk valid.
                    if (player.watchId == watchId && player.userId.equals(userId)) {
                        // The stream config exists once a big, small or null video call made it.
                        if (this.downloadConfigMap.containsKey(id)) {
                            this.downloadConfigMap.get(id)[player.watchId] = 1;
                        }
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * The config is created on first use as seven slots of 1. With watchId 3 it becomes
     * {1,1,1,2,1,1,1}, and the whole array is sent.
     */
    public void setBigVideo(int id, int watchId) {
        StarLog.d("", "setBigVideo:" + id + "|" + watchId);
        if (!this.downloadConfigMap.containsKey(id)) {
            this.downloadConfigMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] downloadConfig = this.downloadConfigMap.get(id);
        // Out-of-range watch ids leave the array unchanged, but it is still sent.
        if (watchId >= 0 && watchId < downloadConfig.length) {
            downloadConfig[watchId] = 2;
        }
        // An index with a local pusher sends through the peer-stream path; a watching-only index
        // sends through the VDN download path.
        if (this.pusherMap.containsKey(id) && this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfig, downloadConfig.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfig, downloadConfig.length);
        }
    }

    /**
     * Same as setBigVideo but sets the slot to 1. For example, {1,1,1,2,1,1,1} with watchId 3 goes
     * back to all ones.
     */
    public void setSmallVideo(int id, int watchId) {
        StarLog.d("", "setSmallVideo:" + id + "|" + watchId);
        if (!this.downloadConfigMap.containsKey(id)) {
            this.downloadConfigMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] downloadConfig = this.downloadConfigMap.get(id);
        if (watchId >= 0 && watchId < downloadConfig.length) {
            downloadConfig[watchId] = 1;
        }
        if (this.pusherMap.containsKey(id) && this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfig, downloadConfig.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfig, downloadConfig.length);
        }
    }

    /**
     * Fills every slot with 0 or with 1 and discards any big-stream choice, so setNullVideo(id,
     * false) sets all watched streams back to small.
     */
    public void setNullVideo(int id, boolean nullVideo) {
        StarLog.d("", "setNullVideo:!!!!" + id);
        if (!this.downloadConfigMap.containsKey(id)) {
            this.downloadConfigMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] downloadConfig = this.downloadConfigMap.get(id);
        for (int i = 0; i < downloadConfig.length; ++i) {
            if (nullVideo) {
                downloadConfig[i] = 0;
            } else {
                downloadConfig[i] = 1;
            }
        }
        if (this.pusherMap.containsKey(id) && this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(downloadConfig, downloadConfig.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(downloadConfig, downloadConfig.length);
        }
    }

    public void clearState() {
    }

    public void resumeIfPaused() {
        if (!this.paused) {
            return;
        }
    }


    /**
     * The player is filed by push type before the view is handed to the socket, so a resize that
     * arrives right away already finds it.
     */
    public void setPreviewVideoView(final int oid, final int userPushType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setPreviewVideoView " + userPushType);
        if (userPushType == 0) {
            this.chatRoomMap.put(oid, player);
        } else {
            this.bigPlayers.put(oid, player);
        }
        // The view-change callback re-sends the view to the socket each time the view reports a
        // change, so a recreated surface is picked up.
        if (SelroBexCore.openGLESEnable) {
            this.socket.setPreviewView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setPreviewView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            this.socket.setPreviewView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setPreviewView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }


    /**
     * The player is not stored in any map. Resize events for remote streams reach it through
     * playerMap or liveUserMap instead.
     */
    public void setVideoView(final int oid, final int userPushType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setVideoView  oid " + oid + " | " + userPushType);
        if (SelroBexCore.openGLESEnable) {
            this.socket.setVideoView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setVideoView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            this.socket.setVideoView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setVideoView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }

    /**
     * Both camera switches act on the StarCameraManager singleton, not on a pusher.
     */
    public void switchCamera() {
        StarCameraManager.getInstance().switchCamera();
    }

    public void switchCameraById(int id) {
        StarCameraManager.getInstance().switchCamera(id);
    }

    /**
     * Applied to every pusher that is currently set, in this fixed order.
     */
    public void lowerEncodeLevel(int level, int soft) {
        if (this.smallPusher != null) {
            this.smallPusher.encodeLevelDown(level, soft);
        }
        if (this.backupPusher != null) {
            this.backupPusher.encodeLevelDown(level, soft);
        }
        if (this.livePusher != null) {
            this.livePusher.encodeLevelDown(level, soft);
        }
        if (this.bigPusher != null) {
            this.bigPusher.encodeLevelDown(level, soft);
        }
    }

    /**
     * Two-view loop test: player1 shows the looped-back stream at watchId1 and player2 the local
     * preview. Nothing starts until each given player has reported onCreated; with no players the
     * count stays 0 and no pusher is ever created.
     */
    @KeepMe
    public void initLoopTest(final Activity activity, final StarPlayer player1, final int watchId1, final StarPlayer player2, final int watchId2) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int tmpLoopTestViewNum = 0;
        if (player1 != null) {
            tmpLoopTestViewNum++;
            player1.setKeepWatchId(watchId1);
        }
        if (player2 != null) {
            tmpLoopTestViewNum++;
            player2.setKeepWatchId(watchId2);
        }
        final int loopTestViewNum = tmpLoopTestViewNum;
        // Starts the loopback pusher once every given player is ready
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                if (playerReadyNum == loopTestViewNum) {
                    // BusinessIndexUtils gives the index for the name "loopback"; stopLoopTest
                    // removes that name when it finishes.
                    if (player1 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId1, player1);
                    }
                    if (player2 != null) {
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, player2);
                    }
                    // The global setting is pushed before the pusher exists. Then come
                    // prepareLoopTest, the pusher start and startLoopTest, in that order.
                    SelroBexCore.this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
                    backupPusher = new StarVideoPusher(activity, audioConfig, cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
                    SelroBexCore.this.addPusher(backupPusher);
                    backupPusher.setRecorder(new XHCameraRecorder());
                    SelroBexCore.this.socket.prepareLoopTest();
                    backupPusher.start();
                    SelroBexCore.this.socket.startLoopTest();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                // A failure of either player ends the whole loop test.
                SelroBexCore.this.stopLoopTest();
            }
        };
        if (player1 != null) {
            player1.addCallback(callback);
        }
        if (player2 != null) {
            player2.addCallback(callback);
        }
        // Only player1 is recorded in liveUserMap, so loopback resize events for other upIds reach
        // only it.
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = watchId1;
        userInfo.player = player1;
        if (!liveUserMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUserMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }
        liveUserMap.get(BusinessIndexUtils.getIndex("loopback")).add(userInfo);
    }

    /**
     * Four-view variant: player1 and player2 show looped streams at their watch ids, player3 shows
     * the local preview as push type 1 (bigPlayers) and player4 as push type 0 (chatRoomMap).
     */
    @KeepMe
    public void initLoopTest(final Activity activity, final StarPlayer player1, final int watchId1, final StarPlayer player2, final int watchId2, final StarPlayer player3, final int watchId3, final StarPlayer player4, final int watchId4) {
        int tmpLoopTestViewNum = 0;
        if (player1 != null) {
            tmpLoopTestViewNum++;
            player1.setKeepWatchId(watchId1);
        }
        if (player2 != null) {
            tmpLoopTestViewNum++;
            player2.setKeepWatchId(watchId2);
        }
        if(player3 != null){
            tmpLoopTestViewNum++;
            player3.setKeepWatchId(watchId3);
        }
        if(player4 != null){
            tmpLoopTestViewNum++;
            player4.setKeepWatchId(watchId4);
        }
        final int loopTestViewNum = tmpLoopTestViewNum;

        final StarAudioConfig audioConfig = new StarAudioConfig();
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                // The start sequence is the same as in the two-view variant once every given
                // player is ready.
                if (playerReadyNum == loopTestViewNum) {
                    if (player1 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId1, player1);
                    }
                    if (player2 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId2, player2);
                    }
                    if(player3 != null){
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, player3);
                    }
                    if(player4 != null){
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 0, player4);
                    }
                    SelroBexCore.this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
                    backupPusher = new StarVideoPusher(activity, audioConfig, cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
                    SelroBexCore.this.addPusher(backupPusher);
                    backupPusher.setRecorder(new XHCameraRecorder());
                    SelroBexCore.this.socket.prepareLoopTest();
                    backupPusher.start();
                    SelroBexCore.this.socket.startLoopTest();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                SelroBexCore.this.stopLoopTest();
            }
        };
        if (player1 != null) {
            player1.addCallback(callback);
        }
        if (player2 != null) {
            player2.addCallback(callback);
        }
        if(player3 != null){
            player3.addCallback(callback);
        }
        if(player4 != null){
            player4.addCallback(callback);
        }

        // Entries for player1 and player2 are added below, whichever of the four players were
        // given.
        if (!liveUserMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            liveUserMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }

        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = watchId1;
        userInfo.player = player1;
        liveUserMap.get(BusinessIndexUtils.getIndex("loopback")).add(userInfo);

        StarLiveUserInfo userInfo2 = new StarLiveUserInfo();
        userInfo2.userId = this.userId;
        userInfo2.watchId = userInfo2.upId = watchId2;
        userInfo2.player = player2;
        liveUserMap.get(BusinessIndexUtils.getIndex("loopback")).add(userInfo2);
    }



    @KeepMe
    public void stopLoopTest() {
        // Teardown order: remove and stop the loop pusher and clear its user list, tell the socket
        // to stop, reset state and views, and finally remove the loopback name from
        // BusinessIndexUtils.
        if (this.backupPusher != null) {
            this.removePusher(this.backupPusher);
            this.backupPusher.stop();
            this.backupPusher = null;
            this.liveUserMap.get(BusinessIndexUtils.getIndex("loopback")).clear();
        }
        this.socket.stopLoopTest(BusinessIndexUtils.getIndex("loopback"));
        this.setSocketState(1, BusinessIndexUtils.getIndex("loopback"));
        this.clearPlayerState(BusinessIndexUtils.getIndex("loopback"));
        // Done last, because the earlier steps still look the index up by name.
        BusinessIndexUtils.removeIndex("loopback");
    }

    /**
     * Video-only pusher on the "preview" index. player0 is tagged with watch id -1 and attached as
     * push type 1. With a null player nothing calls onCreated, so the pusher never starts.
     */
    public void startPreview(final Context context, final StarPlayer player0) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int tmpLoopTestViewNum = 0;
        if (player0 != null) {
            tmpLoopTestViewNum++;
            player0.setKeepWatchId(this.getDefaultWatchId());
        }
        final int loopTestViewNum = tmpLoopTestViewNum;
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                if (playerReadyNum == loopTestViewNum) {
                    if (player0 != null) {
                        setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 1, player0);
                    }
                    // Built with the application context, so the pusher does not hold the caller's
                    // context.
                    smallPusher = new StarVideoPusher(context.getApplicationContext(), audioConfig, cropTypeEnum, "PUSHER_TYPE_PREVIEW", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY, BusinessIndexUtils.getIndex("preview"));
                    SelroBexCore.this.addPusher(smallPusher);
                    smallPusher.setRecorder(new XHCameraRecorder());
                    smallPusher.start();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                SelroBexCore.this.stopPreview();
            }
        };
        if (player0 != null) {
            player0.addCallback(callback);
        }

        if (!liveUserMap.containsKey(BusinessIndexUtils.getIndex("preview"))) {
            liveUserMap.put(BusinessIndexUtils.getIndex("preview"), new ArrayList<>());
        }
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = this.getDefaultWatchId();
        userInfo.player = player0;
        liveUserMap.get(BusinessIndexUtils.getIndex("preview")).add(userInfo);
    }

    /**
     * Clears the user list under the pusher's own business index before the "preview" name is
     * released.
     */
    public void stopPreview() {
        if (this.smallPusher != null) {
            this.liveUserMap.get(smallPusher.getBusinessIndex()).clear();
            this.removePusher(smallPusher);
            this.smallPusher.stop();
            this.smallPusher = null;
        }
        this.setSocketState(1, BusinessIndexUtils.getIndex("preview"));
        this.clearPlayerState(BusinessIndexUtils.getIndex("preview"));
        BusinessIndexUtils.removeIndex("preview");
    }

    /**
     * Setting the callback also starts the echo test. The result arrives as STAR_VOIP_ECHO_FIN and
     * is passed on as a string with success true.
     */
    public void setEchoCallback(IStarCallback callback) {
        this.echoCallback = callback;
        this.socket.startEchoTest();
    }

    /**
     * The pass-throughs from here on forward their arguments to the socket unchanged and keep no
     * state of their own.
     */
    public int getRelativeTime() {
        return this.socket.interface_getRelativeTime();
    }

    public int sendAudioFrame(StarAudioConfig audioConfig, byte[] video, int volume, byte[] volLeft, int volLeftLen, byte[] volRight, int volRightLen, byte[] audioRaw, int audioRawLen, String toId, int channelId, int audioType) {
        return this.socket.sendAudioFrame(audioConfig, video, volume, volLeft, volLeftLen, volRight, volRightLen, audioRaw, audioRawLen, toId, channelId, audioType);
    }

    /**
     * Every stop method here uses type 1 except stopPusherById, which uses 0; what the values mean
     * is up to the socket.
     */
    public void setSocketState(int type, int index) {
        this.socket.setState(type, index);
    }

    public void enableRuntimeAudio(int audioEnable) {
        this.socket.interface_setRuntimeAudioEnable(audioEnable);
    }

    public void enableRuntimeVideo(int videoEnable) {
        this.socket.interface_setRuntimeVideoEnable(videoEnable);
    }

    /**
     * Stops the business for the index in the socket.
     */
    public void resetSocketState(int index) {
        this.socket.stopBusiness(index);
    }

    public int rotateAndCropRawToNV12(int videoOrientation, int mirrorMode, byte[] cropInfo, byte[] yData, int yRowStride, byte[] vData, int vRowStride, byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride, int cropX, int cropY, int cropSize) {
        return this.socket.interface_rotateAndCropVideoRawToNV12(videoOrientation, mirrorMode, cropInfo, yData, yRowStride, vData, vRowStride, uData, uRowStride, nv12, nv12RowStride, cropX, cropY, cropSize);
    }

    public int rotateAndCropToNV12(int videoOrientation, int mirrorMode, byte[] yData, int yRowStride, byte[] vData, int vRowStride, byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride, int cropX, int cropY, int cropSize) {
        return this.socket.interface_rotateAndCropToNV12(videoOrientation, mirrorMode, yData, yRowStride, vData, vRowStride, uData, uRowStride, nv12, nv12RowStride, cropX, cropY, cropSize);
    }

    /**
     * Logs every call at verbose level, including the array references.
     */
    public int cropSmall(byte[] data, int bytesNeedHandled, int cropX, byte[] output, int rowStride, int cropMode, int totalRead) {
        StarLog.v(this.logTag, "interface_cropSmall:" + bytesNeedHandled + "," + cropX + "," + data + "," + output + "," + rowStride + "," + cropMode + "," + totalRead);
        return this.socket.interface_cropSmall(bytesNeedHandled, cropX, data, output, rowStride, cropMode, totalRead);
    }

    public int convertNV21ToARGB(int width, int height, int[] output8Bit, byte[] output32Bit, int STARARGB) {
        return this.socket.interface_NV21ToARGB(width, height, output8Bit, output32Bit, STARARGB);
    }

    public int convertARGBToNV21(int width, int height, byte[] output32Bit, int[] output8Bit, int STARARGB) {
        return this.socket.interface_ARGBToNV21(width, height, output32Bit, output8Bit, STARARGB);
    }

    public void sendRawData(Boolean audioFlag, byte[] audioData, int audioVisitor, int audioDataBytes) {
        this.socket.sendRawData(audioFlag, audioData, audioVisitor, audioDataBytes);
    }

    public void sendFrameData(int toPeerId, int videoStream, int videoDataBytes, byte[] videoRaw, int videoRawBytes) {
        this.socket.sendFrameData(toPeerId, videoStream, videoDataBytes, videoRaw, videoRawBytes);
    }

    public void sendBytes(byte[] data, int size) {
        this.socket.sendBytes(data, size);
    }

    public Boolean isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * A five-second timer fails the callback unless the success event arrived first; the success
     * event clears the field, so the timer then finds null and only clears it again.
     */
    public void queryAliveUserNum(IXHResultCallback callback) {
        this.aliveUserNumCallback = callback;
        this.socket.getALiveUserNum();
        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not through callbackHandler.
                if (SelroBexCore.this.aliveUserNumCallback != null) {
                    SelroBexCore.this.aliveUserNumCallback.failed("5s timeout");
                }
                SelroBexCore.this.aliveUserNumCallback = null;
            }
        }, 5000L);
    }

    /**
     * No timeout is set here; the callback waits for a SOCK_GET_ALIVE_USER_LIST_* event.
     */
    public void queryAliveUserList(int pageNum, IXHResultCallback callback) {
        this.aliveUserListCallback = callback;
        this.socket.queryAliveUserList(pageNum);
    }

    /**
     * Every setting lives in one private preferences file. Reading it needs appContext.
     */
    public static int getSavedInt(String key, int value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        return sp.getInt(key, value);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public static void saveInt(String key, int value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stored as int 1 or 0, so getSavedInt reads it back; HardEncode, OpenglEnable and
     * OpenslEnable are saved this way.
     */
    public static void saveBoolean(String key, Boolean value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value ? 1 : 0);
        editor.commit();
    }

    /**
     * Looks up the saved constant name. With nothing saved, the default name matches and
     * videoSizeDesc is updated. An unknown saved name returns the same default without touching
     * videoSizeDesc.
     */
    private static XHConstants.XHCropTypeEnum getSavedCropType(){
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        String cropName = sp.getString("CropTypeEnum", XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.toString());
        for(XHConstants.XHCropTypeEnum typeEnum:XHConstants.XHCropTypeEnum.values()){
            if(typeEnum.toString().equals(cropName)){
                videoSizeDesc = XHConstants.XHCropTypeEnumName[typeEnum.ordinal()];
                return typeEnum;
            }
        }
        return XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH;
    }
    /**
     * Updates videoSizeDesc from the name table, then stores the constant's name, which
     * getSavedCropType matches back.
     */
    private static void saveCropType(XHConstants.XHCropTypeEnum cropType){
        for(XHConstants.XHCropTypeEnum typeEnum:XHConstants.XHCropTypeEnum.values()){
            if(typeEnum.equals(cropType)){
                videoSizeDesc = XHConstants.XHCropTypeEnumName[typeEnum.ordinal()];
            }
        }
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        sharedata.putString("CropTypeEnum", cropType.toString());
        sharedata.commit();
    }
    /**
     * Falls back to the current field value, so a missing key leaves the type unchanged.
     */
    public static String getMediaCodecEncoderType(){
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        String type = sp.getString("MediaCodecEncoderType", mediaCodecEncoderType);
        return type;
    }
    public static void saveMediaCodecEncoderType(String mediaCodecEncoderType){
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        sharedata.putString("MediaCodecEncoderType", mediaCodecEncoderType);
        sharedata.commit();
    }
    /**
     * Returns true when the given crop type cannot be applied.
     */
    public static Boolean checkCropTypeAllowed(XHConstants.XHCropTypeEnum cropType) {
        // Mirrors the early exits of setCropType. With cropOverride only cropTypeEnum passes;
        // without it every type passes except the no-crop one.
        if (cropOverride) {
            if (cropType != cropTypeEnum) {
                return true;
            }
        } else {
            if (cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps H264 and H265 to their encoder types and everything else to the default. It fails
     * without any change when the probe finds no color format.
     */
    public static boolean setVideoCodec(XHConstants.XHVideoCodecConfigEnum videoCodecConfigEnum){
        String mediaCodecEncoderType = "";
        switch (videoCodecConfigEnum){
            case STREAM_VIDEO_CODEC_H264:
                mediaCodecEncoderType = MediaCodecEncoderType.H264;
                break;
            case STREAM_VIDEO_CODEC_H265:
                mediaCodecEncoderType = MediaCodecEncoderType.H265;
                break;
            default:
                mediaCodecEncoderType = MediaCodecEncoderType.DEFAULT;
                break;
        }
        if(mediaCodecEncoderType.length()==0
                || StarHardEncoder.findSupportedColorFormat(mediaCodecEncoderType)==0){
            return false;
        }
        // On success the type is saved and the crop type reapplied, which re-probes hard encoding
        // with the new encoder type.
        SelroBexCore.mediaCodecEncoderType = mediaCodecEncoderType;
        saveMediaCodecEncoderType(SelroBexCore.mediaCodecEncoderType);
        setCropType(cropTypeEnum);
        return true;
    }

    public static Boolean setCropType(XHConstants.XHCropTypeEnum cropType) {
        // Refusals return false before any field changes.
        if (cropOverride) {
            if (cropType != cropTypeEnum) {
                return false;
            }
        } else {
            if (cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
                return false;
            }
        }
        // Minimum camera preview size for the type, width by height in landscape. For example, a
        // 360×640 big stream needs 640×480. The no-crop type takes the configured preview size.
        int camPreviewW = 0;
        int camPreviewH = 0;
        switch (cropType) {
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
                camPreviewW = 320;
                camPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
                camPreviewW = 640;
                camPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
                camPreviewW = 1280;
                camPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
                camPreviewW = 1920;
                camPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                camPreviewW = cameraPreviewW;
                camPreviewH = cameraPreviewH;
                break;
            default:
                break;
        }
        // warn when a camera's last listed preview size is smaller than the required one
        if (previewSizes != null && previewSizes.size() > 0) {
            // Logs only the first camera found too small; the break then ends the check for all
            // cameras.
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i) != null) {
                    if (((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1) != null) {
                        if (((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).width < camPreviewW ||
                                ((Size) ((List) previewSizes.get(i)).get(((List) previewSizes.get(i)).size() - 1)).height < camPreviewH) {
                            StarLog.e("SelroBexCore", "camera index "+i+" can not support preview size "+camPreviewW+"*"+camPreviewH);
                            break;
                        }
                    }
                }
            }
        }

        // The order matters. The field is set before it is saved. Hard-encode support is
        // re-evaluated before configureHardEncode runs. When support is missing,
        // applyHardEncode(false) then forces soft encoding and persists that choice.
        SelroBexCore.cropTypeEnum = cropType;
        // Saving also refreshes videoSizeDesc.
        saveCropType(cropTypeEnum);
        // This is evaluated per crop change, so a later applyHardEncode call uses the value
        // computed here.
        hardEncodeSupported = isSporrtHardEncode();
        // Dimensions are set before configureHardEncode, because the test encoders are built at
        // bigVideoW × bigVideoH.
        applyCropDimensions(cropType);
        // Uses the current hardEncode flag. If the test encoders fail, the current* fields and
        // parameter sets keep their previous values.
        configureHardEncode(hardEncode);
        if (!hardEncodeSupported) {
            applyHardEncode(false);
        }
        return true;
    }

    public static boolean applyHardEncode(boolean openhardEncode) {
        // Outcome: when support is known and configuration succeeds, the flag is set as asked,
        // saved, and true is returned. Every other path forces soft encoding, saves it and returns
        // false.
        if(hardEncodeSupported){
            // With openhardEncode false, configureHardEncode builds no encoders and its null check
            // only applies to hard encoding, so this branch succeeds whenever support is known.
            if( configureHardEncode(openhardEncode) ){
                applyCropDimensions(cropTypeEnum);
                // applyCropDimensions above reuses the current crop type, so the sizes it writes
                // are the ones configureHardEncode just used.
                if(openhardEncode){
                    encodeMode = "硬编";
                    hardEncode = true;
                }else {
                    encodeMode = "软编";
                    hardEncode = false;
                }
                saveBoolean("HardEncode", hardEncode);
                return true;
            }else{
                // The hard encoders could not produce parameter sets, so the soft mode is recorded
                // and persisted.
                encodeMode = "软编";
                hardEncode = false;
                saveBoolean("HardEncode", hardEncode);
                return false;
            }
        }else {
            // Support was ruled out by the last probe in setCropType.
            encodeMode = "软编";
            hardEncode = false;
            saveBoolean("HardEncode", hardEncode);
            return false;
        }
    }


    /**
     * Clamps fps to 1..30 and bitrate to 1..2000 before saving; for example (0, 5000) becomes fps
     * 1 and bitrate 2000. The native layer sees the change only on the next setMediaType.
     */
    public void setBigStreamParams(int fps, int bitrate) {
        if (fps <= 0) {
            fps = 1;
        }
        if (fps > 30) {
            fps = 30;
        }
        if (bitrate <= 0) {
            bitrate = 1;
        }
        if (bitrate > 2000) {
            bitrate = 2000;
        }
        SelroBexCore.fpsBig = fps;
        saveInt("FpsBig", SelroBexCore.fpsBig);
        SelroBexCore.bitRateBig = bitrate;
        saveInt("BitrateBig", SelroBexCore.bitRateBig);
    }

    /**
     * Same clamping with a bitrate ceiling of 200; for example (45, 150) becomes fps 30 and
     * bitrate 150.
     */
    public void setSmallStreamParams(int fps, int bitrate) {
        if (fps <= 0) {
            fps = 1;
        }
        if (fps > 30) {
            fps = 30;
        }
        if (bitrate <= 0) {
            bitrate = 1;
        }
        if (bitrate > 200) {
            bitrate = 200;
        }
        SelroBexCore.fpsSmall = fps;
        saveInt("FpsSmall", SelroBexCore.fpsSmall);
        SelroBexCore.bitRateSmall = bitrate;
        saveInt("BitrateSmall", SelroBexCore.bitRateSmall);
    }

    /**
     * Persisted, unlike setOpenGLESEnabled, so it survives loadConfig. Returns true on every call.
     */
    public boolean setOpenGLESEnable(boolean glesEnable) {
        openGLESEnable = glesEnable;
        saveBoolean("OpenglEnable", openGLESEnable);
        return true;
    }

    /**
     * Persisted under OpenslEnable, which loadConfig reads back. Returns true on every call.
     */
    public boolean setOpenSLESEnable(boolean slesEnable) {
        openSLESEnable = slesEnable;
        saveBoolean("OpenslEnable", openSLESEnable);
        return true;
    }

    /**
     * Writes the VideoEnable key without changing videoEnable, so its effect appears only once
     * loadConfig reads the key back.
     */
    public void setCustomVideoEnable(boolean videoEnable) {
        if (videoEnable) {
            customVideoEnable = 1;
            saveInt("VideoEnable", customVideoEnable);
        } else {
            customVideoEnable = 0;
            saveInt("VideoEnable", customVideoEnable);
        }
    }

    /**
     * The URL setters only store values. They take effect when an init method next passes them to
     * StarSocket.
     */
    public void setStarLoginUrl(String mURL) {
        STAR_LOGIN_URL = mURL;
    }

    public void setImScheduleUrl(String mURL) {
        IM_SCHEDULE_URL = mURL;
    }
    public void setChatRoomScheduleUrl(String mURL) {
        CHAT_ROOM_SCHEDULE_URL = mURL;
    }
    /**
     * setVoipServerUrl and setVoipServerAddress write the same field, so whichever runs last wins.
     * Both init variants pass it on.
     */
    public void setVoipServerUrl(String mURL) {
        VOIP_SERVER_URL = mURL;
    }
    public void setLiveSrcScheduleUrl(String mURL) {
        LIVE_SRC_SCHEDULE_URL = mURL;
    }
    public void setLiveVdnScheduleUrl(String mURL) {
        LIVE_VDN_SCHEDULE_URL = mURL;
    }
    public void setImServerUrl(String mURL) {
        IM_SERVER_URL = mURL;
    }
    public void setChatRoomServerUrl(String mURL) {
        CHAT_ROOM_SERVER_URL = mURL;
    }
    public void setVoipServerAddress(String mAddress) {
        VOIP_SERVER_URL = mAddress;
    }
    public void setLiveSrcServerUrl(String mURL) {
        LIVE_SRC_SERVER_URL = mURL;
    }
    public void setLiveVdnServerUrl(String mURL) {
        LIVE_VDN_SERVER_URL = mURL;
    }

    /**
     * Crop names carry the sizes: 360BW_640BH_180SW_320SH gives a big stream of 360×640 and a
     * small one of 180×320, while SMALL_NONE types set the small size to 0×0. The camera preview
     * is set in landscape, for example 640×480, while the big video is portrait.
     */
    private static void applyCropDimensions(XHConstants.XHCropTypeEnum cropType) {
        switch (cropType) {
            case STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH:
                smallVideoW = 88;
                smallVideoH = 160;
                bigVideoW = 176;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH:
                smallVideoW = 120;
                smallVideoH = 160;
                bigVideoW = 240;
                bigVideoH = 320;
                cameraPreviewW = 320;
                cameraPreviewH = 240;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH:
                smallVideoW = 120;
                smallVideoH = 120;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH:
                smallVideoW = 240;
                smallVideoH = 240;
                bigVideoW = 480;
                bigVideoH = 480;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH:
                smallVideoW = 90;
                smallVideoH = 160;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH:
                smallVideoW = 180;
                smallVideoH = 320;
                bigVideoW = 360;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH:
                smallVideoW = 120;
                smallVideoH = 160;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH:
                smallVideoW = 240;
                smallVideoH = 320;
                bigVideoW = 480;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH:
                smallVideoW = 160;
                smallVideoH = 160;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH:
                smallVideoW = 320;
                smallVideoH = 320;
                bigVideoW = 640;
                bigVideoH = 640;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH:
                smallVideoW = 90;
                smallVideoH = 160;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH:
                smallVideoW = 180;
                smallVideoH = 320;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH:
                smallVideoW = 360;
                smallVideoH = 640;
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH:
                smallVideoW = 135;
                smallVideoH = 240;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH:
                smallVideoW = 270;
                smallVideoH = 480;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH:
                smallVideoW = 540;
                smallVideoH = 960;
                bigVideoW = 1080;
                bigVideoH = 1920;
                cameraPreviewW = 1920;
                cameraPreviewH = 1080;
                break;
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                // Uses the preview size swapped, so a 1280×720 preview gives a 720×1280 big
                // stream. The preview fields are left as configured.
                bigVideoW = SelroBexCore.cameraPreviewH;
                bigVideoH = SelroBexCore.cameraPreviewW;
                break;
            default:
                break;
        }
    }

    /**
     * Builds two short-lived encoders only to read their SPS and PPS, and stops both at once. When
     * hard encoding is requested, any missing parameter set fails the configuration. On success
     * the configured sizes, fps and bitrates become the current* values, the four parameter sets
     * are stored and the flag is persisted.
     */
    private static boolean configureHardEncode(boolean hardEncode){
        boolean configSuccess = true;
        StarHardEncoder hardEncoderPortrait = null;
        StarHardEncoder hardEncoderLandscape = null;
        byte[] tmpSPSPortrait = null;
        byte[] tmpPPSPortrait = null;
        byte[] tmpSPSLandscape = null;
        byte[] tmpPPSLandscape = null;
        try
        {
            if (hardEncode) {
                // Landscape is height by width, so a 360×640 configuration opens a 640×360 encoder
                // and a 360×640 portrait one. Bitrate is scaled by 1000, so 500 becomes 500000.
                hardEncoderLandscape = new StarHardEncoder(bigVideoH, bigVideoW, fpsBig, bitRateBig*1000,new IStarCallback() {
                    @Override
                    public void callback(boolean reqSuccess, String statusCode, String data) {
                        StarLog.d("SelroBexCore","initVideoSize hardEncoderBig backfillVideoData reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                    }
                });
                hardEncoderPortrait = new StarHardEncoder(bigVideoW, bigVideoH, fpsBig, bitRateBig*1000, new IStarCallback() {
                    @Override
                    public void callback(boolean reqSuccess, String statusCode, String data) {
                        StarLog.d("SelroBexCore","initVideoSize hardEncoderBig backfillVideoData reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                    }
                });
            }
        }catch (Exception e){
            // An exception from either constructor stops whichever encoder exists and leaves its
            // parameter sets null, so the check below fails the configuration.
            e.printStackTrace();
            StarLog.e("Exception",e.getMessage());
            if(hardEncoderLandscape!=null){
                hardEncoderLandscape.stop();
                hardEncoderLandscape =null;
            }
            if(hardEncoderPortrait!=null){
                hardEncoderPortrait.stop();
                hardEncoderPortrait =null;
            }
        }
        // Parameter sets are read before stop, while the encoder still holds them.
        if(hardEncoderLandscape!=null) {
            tmpSPSLandscape = hardEncoderLandscape.getSps();
            tmpPPSLandscape = hardEncoderLandscape.getPps();
            hardEncoderLandscape.stop();
            hardEncoderLandscape = null;
        }
        if(hardEncoderPortrait!=null) {
            tmpSPSPortrait = hardEncoderPortrait.getSps();
            tmpPPSPortrait = hardEncoderPortrait.getPps();
            hardEncoderPortrait.stop();
            hardEncoderPortrait = null;
        }
        // Only a hard-encode request can fail; with it off, every tmp value is null by design and
        // the configuration succeeds.
        if( (hardEncode && (
                (tmpSPSLandscape == null)
                        || (tmpPPSLandscape == null)
                        || (tmpSPSPortrait == null)
                        || (tmpPPSPortrait == null) )))
        {
            configSuccess = false;
        }

        if(configSuccess) {
            currentVideoWidth = bigVideoW;
            currentVideoHeight = bigVideoH;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            currentVideoWidthSmall = smallVideoW;
            currentVideoHeightSmall = smallVideoH;
            currentFPSSmall = fpsSmall;
            currentBitRateSmall = bitRateSmall;

            spsLandscape = tmpSPSLandscape;
            ppsLandscape = tmpPPSLandscape;
            spsPortrait = tmpSPSPortrait;
            ppsPortrait = tmpPPSPortrait;

            // Both GOPs go back to 2 on every successful configuration, overriding any gopBig from
            // setCameraAndBigVideo.
            gopSmall = 2;
            gopBig = 2;
            SelroBexCore.hardEncode = hardEncode;
            saveBoolean("HardEncode",SelroBexCore.hardEncode);
        }
        StarLog.d("SPSPPS","initVideoSize Landscape  sps="+spsLandscape+"|pps="+ppsLandscape);
        StarLog.d("SPSPPS","initVideoSize Portrait  sps="+spsPortrait+"|pps="+ppsPortrait);
        StarLog.d("SPSPPS","====================================================================================");
        return configSuccess;
    }

    public static void startStatsTimer(int state){
        callState = state;
        // Cancels both the Timer and its task, then nulls them, because a cancelled Timer cannot
        // be reused.
        if(heartbeatTimer!=null){
            heartbeatTimer.cancel();
            heartbeatTask.cancel();
            heartbeatTimer=null;
            heartbeatTask=null;
        }
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {
            public void run() {
                try {
                    // Runs once per second after a one-second delay. It queues the count gathered
                    // since the last run and starts counting again from 0.
                    eventQueue.put(frameCounter);
                    frameCounter=0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask,1000,1000);
    }
    /**
     * Cancels the timer if one exists, then queues -1 even when no timer was running.
     */
    public static void stopStatsTimer(){
        if(heartbeatTimer!=null){
            heartbeatTimer.cancel();
            heartbeatTask.cancel();
            heartbeatTimer=null;
            heartbeatTask=null;
        }
        try {
            eventQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device model and brand on a new thread and parses the JSON reply. Each handled
     * outcome, including a non-200 code or a parse error, ends in one callback call on that worker
     * thread.
     */
    public static void fetchAecConfig(final IStarCallback callback){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/config.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String postBody="model="+ DeviceUtils.getModel()+
                            "&brand="+DeviceUtils.getBrand();

                    StarLog.d("reportDelayOnline","====== getDelayOnline url======"+url+"?"+postBody);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(postBody);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success. The failure reason passed on is the literal text
                    // "responseCode", not the number.
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== getDelayOnline responseCode======"+responseCode);
                        callback.callback(false,"","responseCode");
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }

                        String retStr = result.toString();
                        StarLog.d("reportDelayOnline","======getDelayOnline  retStr======"+retStr);
                        JSONObject retJson = new JSONObject(retStr);
                        // Status 1 reads delay, source and native_aec_support first. If any of
                        // them is missing, the JSONException path reports failure before anything
                        // is saved.
                        if(retJson.getInt("status")==1){
                            JSONObject dataJson = retJson.getJSONObject("data");
                            int delay = dataJson.getInt("delay");
                            int source = dataJson.getInt("source");
                            int nativeAecSupport = dataJson.getInt("native_aec_support");
                            saveInt("AECConfigDelay",delay);
                            audioProcessAECDelay = delay;
                            saveInt("AECNativeSuport",nativeAecSupport);
                            // Any nonzero native_aec_support turns AEC on, and the value takes
                            // effect at the next setMediaType.
                            audioProcessAECEnable = nativeAecSupport!=0;
                            callback.callback(true,"",retStr);
                        }else{
                            callback.callback(false,"",retStr);
                        }
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                    callback.callback(false,"","ProtocolException");
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false,"","MalformedURLException");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    callback.callback(false,"","IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false,"","JSONException");
                }
            }
        }).start();
    }
    /**
     * Posts device identifiers and the measured delay on a new thread. The reply is only logged
     * and failures are only printed; the caller gets no result.
     */
    public static void reportAecDelay(final int delayVal){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/report.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String postBody="uuid="+ DeviceUtils.getDeviceID(appContext)+
                            "&brand="+DeviceUtils.getBrand()+
                            "&model="+DeviceUtils.getModel()+
                            "&version="+DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+
                            "&delay="+delayVal;

                    StarLog.d("reportDelayOnline","====== url======"+url+"?"+postBody);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(postBody);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    // A non-200 reply is logged and nothing more happens.
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== reportDelayOnline responseCode======"+responseCode);
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String retStr = result.toString();
                        StarLog.d("reportDelayOnline","====== reportDelayOnline retStr======"+retStr);
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Like reportAecDelay, but it also sends source and native support, and it reports status 1 as
     * success to the callback.
     */
    public static void updateAecConfig(final int delay,final int source,final int hasNative,final IStarCallback callback){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/update.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String postBody="uuid="+ DeviceUtils.getDeviceID(appContext)+
                            "&brand="+DeviceUtils.getBrand()+
                            "&model="+DeviceUtils.getModel()+
                            "&version="+DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+
                            "&delay="+delay+
                            "&source="+source+
                            "&native_aec_support="+hasNative;

                    StarLog.d("reportDelayOnline","====== url======"+url+"?"+postBody);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(postBody);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== reportDelayOnline responseCode======"+responseCode);
                        callback.callback(false,"","responseCode");
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String retStr = result.toString();
                        // status is read before the logging line, so a reply without it reports
                        // JSONException and logs nothing.
                        JSONObject retJson = new JSONObject(retStr);
                        int status = retJson.getInt("status");
                        StarLog.d("reportDelayOnline","====== reportDelayOnline retStr======"+retStr);

                        if(status == 1){
                            callback.callback(true,"","");
                        }else{
                            callback.callback(false,"","");
                        }
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                    callback.callback(false,"","ProtocolException");
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false,"","MalformedURLException");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    callback.callback(false,"","IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false,"","JSONException");
                }
            }
        }).start();
    }

  /**
   * Logs the payload decoded with the platform default charset before passing the raw bytes on.
   */
  public void sendRealtimeData(int groupId, byte[] data, int mediaType){
        StarLog.d("SelroBexCore"," sendRealtimeData "+new String(data));
        socket.interface_insertRealtimeData( groupId,data,mediaType);
    }

    /**
     * Hands these two callbacks straight to the socket. Their calls do not go through
     * StarSocketCallback.
     */
    public void setSocketCallbacks(IXHResultCallback reloginCallback, IStarCallback pushCallback){
        socket.setCallbacks(reloginCallback,pushCallback);
    }
    public void setLoginToken(String token){
        socket.setToken(token);
    }
    public void sendSocketMessage(String msg,int tag){
        socket.sendMessage(msg,tag);
    }
    public void pauseSocket(){
        socket.pause();
    }
    public void resumeSocket(){ socket.resume(); }

    /**
     * Pushes the global media setting with audio and video before initialising the direct link.
     */
    public void startVoipDirectLink(){
      StarLog.d("VOIP P2P","=====VOIP P2P:initStarVoipDirectLink=====");
        setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.interface_initStarVoipDirectLink();
    }
    public void stopVoipDirectLink(){
        StarLog.d("VOIP P2P","=====VOIP P2P:stopStarVoipDirectLink=====");
        socket.stopVoipDirectLink();
    }
    public void connectFarVoip(String pid){
        StarLog.d("VOIP P2P","=====VOIP P2P:connectFarVoip=====");
        socket.interface_connectFarVoip(pid);
    }
    public void closeFarVoipAsync(){
        StarLog.d("VOIP P2P","=====VOIP P2P:closeFarVoip=====");
      // Captured now, because stopVoipAndNotify nulls the field right after this call; the worker
      // uses this copy.
      final StarVideoPusher pusher = bigPusher;
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // The 500 ms pause runs on the worker thread, so the caller's tear-down finishes
            // before the channel is closed.
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          // A call refused or ended before this side pushed has no pusher and no stream.
          if (pusher == null) {
            socket.interface_closeFarVoip();
            return;
          }
          // Close the stream, end the far link, forget the local players and release the stream,
          // in that order. The maps are keyed by channel id here, where other paths key them by
          // business index.
          socket.closeStream(1,pusher.getChannelId());
          socket.interface_closeFarVoip();
          bigPlayers.remove(pusher.getChannelId());
          chatRoomMap.remove(pusher.getChannelId());
          socket.releaseStream(pusher.getChannelId());
        }
      }).start();
    }
    /**
     * Starts data transfer on the direct link; the P2P call and invite senders call it before
     * signalling.
     */
    public void startTransVoipData(){
        StarLog.d("VOIP P2P","=====VOIP P2P:startTransVoipData=====");
        socket.interface_startTransVoipData();
    }
    /**
     * The answering side of an incoming 1000 or 1100 starts sending VoIP data, as the calling side
     * did before sending it.
     */
    private void prepareP2PCall(){
        startTransVoipData();
    }
    /**
     * Passes the value and flag straight to the socket's direct-link send.
     */
    public void sendMsgDataToFar(String value,int channelFlag){
        StarLog.d("VOIP P2P","=====VOIP P2P:sendMsgDataToFar====="+value);
        socket.interface_sendMsgDataToFar(value,channelFlag);
    }

    public void detectAecSupport(){
      // Probes with a throwaway 8 kHz recorder. The effect must be creatable on its session,
      // reported available and backed by a microphone, and toggling it on and off must not throw.
      // Any other result saves 0.
      AudioRecord mAudioRecord = createAudioRecord();
      if (mAudioRecord == null){
        StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
        saveInt("AECNativeSuport",0);
        return;
      }
      // JELLY_BEAN is API 16, the level where these audio-effect classes appeared.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        AcousticEchoCanceler mAcousticEchoCanceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
        boolean isAvailable = android.media.audiofx.AcousticEchoCanceler.isAvailable();
        StarLog.d(logTag, "是否支持回声消除(AEC) ========== " +isAvailable);
        boolean micAvailable = hasMicrophone();
        StarLog.d(logTag, "是否支持麦克风 ========== " +micAvailable);
        if (mAcousticEchoCanceler != null && isAvailable && hasMicrophone()) {
          try{
            // A toggle on and off only shows the effect accepts state changes; it is left
            // disabled.
            mAcousticEchoCanceler.setEnabled(true);
            StarLog.d(logTag, "AEC is Enable");
            mAcousticEchoCanceler.setEnabled(false);
            StarLog.d(logTag, "AEC is Disable");
            saveInt("AECNativeSuport",1);
          }catch(IllegalStateException e){
            StarLog.e(logTag,"setEnabled() in wrong state");
            saveInt("AECNativeSuport",0);
          }
        }else{
          saveInt("AECNativeSuport",0);
        }
      }else {
        StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
        saveInt("AECNativeSuport",0);
      }
    }

    public void detectAgcSupport(){
        AudioRecord mAudioRecord = createAudioRecord();
        if (mAudioRecord == null){
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            saveInt("AGCNativeSuport",0);
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // Same probe for automatic gain control. The finally block releases the effect and the
            // recorder on the probe path.
            AutomaticGainControl mAutomaticGainControl = AutomaticGainControl.create(mAudioRecord.getAudioSessionId());
            boolean isAvailable = android.media.audiofx.AutomaticGainControl.isAvailable();
            StarLog.d(logTag, "是否支持自动增益控制(AGC) ========== " +isAvailable);
            if (mAutomaticGainControl != null && isAvailable && hasMicrophone()) {
                try{
                    mAutomaticGainControl.setEnabled(true);
                    StarLog.d(logTag, "AGC is Enable");
                    mAutomaticGainControl.setEnabled(false);
                    StarLog.d(logTag, "AGC is Disable");
                    saveInt("AGCNativeSuport",1);
                }catch(IllegalStateException e){
                    StarLog.e(logTag,"setEnabled() in wrong state");
                    saveInt("AGCNativeSuport",0);
                }finally {
                    mAutomaticGainControl.release();
                    mAudioRecord.release();
                }
            }else{
                saveInt("AGCNativeSuport",0);
            }
        }else {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            saveInt("AGCNativeSuport",0);
        }
    }

    public void detectNsSupport(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Availability is checked before the recorder is created, but the result is only used
            // after creation succeeds.
            boolean isAvailable = android.media.audiofx.NoiseSuppressor.isAvailable();
            StarLog.d(logTag, "是否支持噪声抑制器(NS) ========== " +isAvailable);
            AudioRecord mAudioRecord = createAudioRecord();
            if (mAudioRecord == null){
                StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
                saveInt("NSNativeSuport",0);
                return;
            }
            // Same probe and release pattern for the noise suppressor, saving under
            // NSNativeSuport.
            NoiseSuppressor mNoiseSuppressor = NoiseSuppressor.create(mAudioRecord.getAudioSessionId());
            if (mNoiseSuppressor != null && isAvailable && hasMicrophone()) {
                try{
                    mNoiseSuppressor.setEnabled(true);
                    StarLog.d(logTag, "AGC is Enable");
                    mNoiseSuppressor.setEnabled(false);
                    StarLog.d(logTag, "AGC is Disable");
                    saveInt("NSNativeSuport",1);
                }catch(IllegalStateException e){
                    StarLog.e(logTag,"setEnabled() in wrong state");
                    saveInt("NSNativeSuport",0);
                }finally {
                    mNoiseSuppressor.release();
                    mAudioRecord.release();
                }
            }else{
                saveInt("NSNativeSuport",0);
            }
        }else {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
            saveInt("NSNativeSuport",0);
        }
    }

    private AudioRecord createAudioRecord(){
        AudioRecord mAudioRecord = null;
        try{
            // 8 kHz mono 16-bit PCM is the smallest common format and is enough to get an audio
            // session id for the probes.
            int sampleRate = 8000;
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // A negative error code from getMinBufferSize makes the size below negative; the
            // constructor then throws IllegalArgumentException and null is returned.
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize*10
            );
        }catch(IllegalArgumentException e){
            StarLog.e(logTag,"AudioRecord invalid parameter");
        }
        // null only when the constructor threw IllegalArgumentException; otherwise the recorder is
        // returned as built.
        return mAudioRecord;
    }
    /**
     * Reports the platform microphone feature; it does not check recording permission.
     */
    private boolean hasMicrophone() {
        PackageManager pmanager = appContext.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The locals videoEnable and audioEnable shadow the static switches, which is why the masks
     * below read the statics through the class name.
     */
    public void setMediaType(XHConstants.XHRtcMediaTypeEnum type){
        int videoEnable = 1;
        int audioEnable = 1;
        audioDataIndex = 0;
        // Only the three constants with cases here are mapped; any other type keeps both flags at
        // 1 before masking.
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
        // Masking example: VIDEO_AND_AUDIO with SelroBexCore.videoEnable false sends video 0 and
        // audio 1.
        if(!SelroBexCore.audioEnable){
            audioEnable = 0;
        }
        if(!SelroBexCore.videoEnable){
            videoEnable = 0;
        }
        StarLog.d(logTag, "interface_doGlobalSetting:videoEnable=" + videoEnable + " audioEnable=" + audioEnable + " hardEncode=" + hardEncode + " bigVideoW=" + bigVideoW + " bigVideoH=" + bigVideoH + " fpsBig=" + fpsBig + " bitRateBig=" + bitRateBig + " smallVideoW=" + smallVideoW + " smallVideoH=" + smallVideoH + " fpsSmall=" + fpsSmall + " bitRateSmall=" + bitRateSmall + " openGLESEnable=" + openGLESEnable + " dynamicBitrateAndFpsEnable=" + dynamicBitrateAndFpsEnable + " VoipP2PEnable=" + voipP2PEnable + " AudioCodecType=" + audioCodecType
                + " VideoCodecType="+videoCodecType + " RnnEnable=" + rnnEnable);
        // Sends every encoding parameter in one call, booleans as 1 or 0 and codecs as enum
        // ordinals. audioCodecType and videoCodecType must be non-null by now.
        socket.interface_doGlobalSetting(videoEnable, audioEnable, hardEncode ? 1 : 0, bigVideoW, bigVideoH, fpsBig, bitRateBig, smallVideoW, smallVideoH, fpsSmall, bitRateSmall, openGLESEnable ? 1 : 0, dynamicBitrateAndFpsEnable ? 1 : 0, voipP2PEnable ? 1 : 0,audioCodecType.ordinal(),videoCodecType.ordinal(),rnnEnable?1:0);
        StarLog.d(logTag, "interface_doAndroidConfig: AECConfigQulity=" + audioProcessQulity + " AECNativeSuport=" + audioProcessAECEnable + " AGCNativeSuport=" + audioProcessAGCEnable + " NSNativeSuport=" + (rnnEnable?0:(audioProcessNSEnable?1:0)) + " AECConfigDelay=" + audioProcessAECDelay+" OpenslEnable="+openSLESEnable);
        // Noise suppression goes down as 0 whenever RNN is on, so it is reported only when RNN is
        // off.
        socket.interface_doAndroidConfig(audioProcessQulity, audioProcessAECEnable?1:0, audioProcessAGCEnable?1:0, rnnEnable?0:(audioProcessNSEnable?1:0), audioProcessAECDelay,openSLESEnable?1:0);
    }

    public void setAudioSource(XHConstants.XHAudioSourceEnum source){
        StarLog.d(logTag, "interface_setAudioType:" + source);
        // Input defaults to VOICE_COMMUNICATION and output to STREAM_VOICE_CALL for any constant
        // without a case below.
        int inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        int outputType = AudioManager.STREAM_VOICE_CALL;
        this.audioSource = source;
        this.audioSourceName = XHConstants.XHAudioSourceEnumName[source.ordinal()];
        // The ordinal is persisted, so loadConfig restores the same constant only while the enum
        // order stays unchanged.
        saveInt("AudioSource",source.ordinal());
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
        // Reads the current stream type, which must be non-null; the full input/output pair is
        // resent on every change.
        switch (audioStreamType){
            case STREAM_VOICE_CALL:
                outputType = AudioManager.STREAM_VOICE_CALL;
                break;
            case STREAM_MUSIC:
                outputType = AudioManager.STREAM_MUSIC;
                break;
        }
        // The pair is resent in full whenever the source changes.
        socket.interface_setAudioType(inputType,outputType);
    }

    public void setAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType){
        StarLog.d(logTag, "interface_setAudioType:"+audioSource+","+streamType);
        // Mirror of setAudioSource: it stores and persists the stream type, then resends the pair
        // built from both fields.
        int inputType = android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        int outputType = AudioManager.STREAM_VOICE_CALL;
        this.audioStreamType = streamType;
        this.audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[streamType.ordinal()];
        saveInt("AudioStreamType",streamType.ordinal());
        // Switches on audioSource, which must be non-null before this runs.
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

    /**
     * Passes the type straight to the socket's save call.
     */
    public void saveFile(int type) {
        socket.interface_saveFile(type);
    }


    /**
     * Receives socket events and passes them to the listeners. When callbackHandler is set they
     * run on its thread, otherwise on the thread that delivered the event. Request results go to
     * the one-shot callbacks; everything else goes to whichever listeners are currently registered.
     */
    class StarSocketCallback implements IStarSocketCallback{

        /**
         * Repeating invite timer for the server-relayed call. It starts on
         * STAR_EVENT_VOIP_CALLING_ACK and is cancelled on calling OK, calling fail, error or stop.
         */
        private TimerTask callingTask;
        private Timer callingTimer;
        private Map eventMap = new HashMap<>();

        /**
         * The caller's timer resends an invite every 3000 ms with the same scheduleInfo. This map
         * keeps the last payload per sender so a matching repeat can be skipped.
         */
        private Map callbackMap = new HashMap();
        private void recordCallData(XHIMMessage msg){
            callbackMap.put(msg.fromId,msg.contentData);
        }
        /**
         * True only when the sender has a stored payload equal to this one, so the first invite
         * from any sender is never expired.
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
         * Handles signals from the direct link; both branches run the same switch and differ only
         * in thread. Invite codes mark the call active and start data transfer before raising
         * onInvite or onAudioInvite. Refuse, hangup and busy reset the call state, notify the
         * listener and tear down the index derived from the sender id.
         */
        @Override
        public void onP2PMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getP2PControlMessage "+msg.toJson());
            if(callbackHandler!=null){
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (msg.code) {
                            case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                            case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                                // The call is marked active even with no listener, so later
                                // invites from other ids meet an active call.
                                voipActive.set(true);
                                currentStreamId = msg.fromId;
                                if(voipP2PListener!=null){
                                    // Data transfer starts only when a listener exists to answer
                                    // the invite.
                                    prepareP2PCall();
                                    if(msg.code == StarIMMessageType.CONTROL_CODE_VOIP_CALL){
                                        voipP2PListener.onInvite(msg.fromId);
                                    }else{
                                        voipP2PListener.onAudioInvite(msg.fromId);
                                    }
                                }
                                break;
                            case StarIMMessageType.CONTROL_CODE_VOIP_REFUSE:
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onRefuse(msg.fromId);
                                }
                                // stopVoipAndNotify also raises onCallCancelled, so the listener
                                // hears onRefuse first and onCallCancelled after it.
                                stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            case StarIMMessageType.CONTROL_CODE_VOIP_HANGUP:
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onHangup(msg.fromId);
                                }
                                stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            case StarIMMessageType.CONTROL_CODE_VOIP_BUSY:
                                voipActive.set(false);
                                liveAudioOnly.set(false);
                                currentStreamId = "";
                                if(voipP2PListener!=null){
                                    voipP2PListener.onBusy(msg.fromId);
                                }
                                stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                                break;
                            // Connect marks the call active with the sender as its peer, without
                            // touching any pusher.
                            case StarIMMessageType.CONTROL_CODE_VOIP_CONNECT:
                                voipActive.set(true);
                                currentStreamId = msg.fromId;
                                if(voipP2PListener!=null){
                                    voipP2PListener.onConnect(msg.fromId);
                                }
                                break;
                        }
                    }
                });
            }else{
                // Same handling, run directly on the socket's thread.
                switch (msg.code) {
                    case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                    case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                        voipActive.set(true);
                        currentStreamId = msg.fromId;
                        if(voipP2PListener!=null){
                            prepareP2PCall();
                            if(msg.code == StarIMMessageType.CONTROL_CODE_VOIP_CALL){
                                voipP2PListener.onInvite(msg.fromId);
                            }else{
                                voipP2PListener.onAudioInvite(msg.fromId);
                            }
                        }
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_REFUSE:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onRefuse(msg.fromId);
                        }
                        stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_HANGUP:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onHangup(msg.fromId);
                        }
                        stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_BUSY:
                        voipActive.set(false);
                        liveAudioOnly.set(false);
                        currentStreamId = "";
                        if(voipP2PListener!=null){
                            voipP2PListener.onBusy(msg.fromId);
                        }
                        stopVoipAndNotify(BusinessIndexUtils.getIndex(msg.fromId), false);
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_CONNECT:
                        voipActive.set(true);
                        currentStreamId = msg.fromId;
                        if(voipP2PListener!=null){
                            voipP2PListener.onConnect(msg.fromId);
                        }
                        break;
                }
            }
        }

        /**
         * Passes a one-to-one message to the C2C listener's onMessageReceived.
         */
        @Override
        public void onChatMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getC2CMessage "+msg.toJson());
            // The listener is read when the runnable runs, so a listener removed after posting
            // receives nothing.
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

        @Override
        public void onSystemMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getSystemMessage "+msg.toJson());
            // System messages go to the C2C listener as well, through its separate method.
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
         * Handles server-relayed call signals and live link notices. Each chatroom listener first
         * gets onRoomStateChanged for the eight link codes. While a call is active, an invite from
         * a different sender is answered busy and reported as missed, and other codes from that
         * sender are ignored. Otherwise invites start a call unless they repeat the last payload,
         * and refuse, hangup and busy end it.
         */
        @Override
        public void onControlMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getControlMessage "+msg.toJson());
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Forward chatroom notifications to the chatroom listeners
                        if(chatroomListeners!=null){
                            // Link codes are passed on to every chatroom listener and are still
                            // examined by the call logic below.
                            for(int i=0;i<chatroomListeners.size();i++) {
                                switch (msg.code) {
                                    case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_DISAGREE:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_AGREE:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_START_LINK:
                                    case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_DISAGREE:
                                        IStarIMChatroomListener chatroomListener = chatroomListeners.get(i);
                                        chatroomListener.onRoomStateChanged(msg.fromId, msg.code);
                                        break;
                                }
                            }
                        }
                        // An active call with a different peer: only invites get an answer here,
                        // and that answer is busy.
                        if(voipActive.get() && !msg.fromId.equals(currentStreamId)) {
                            if(voipActive.get()) {
                                switch (msg.code) {
                                    case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                                    case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                                        sendVoipSignal(msg.fromId);
                                        if (voipListener != null) {
                                            voipListener.onMissedCallMessage(msg);
                                        }
                                        break;
                                }
                            }
                        }else{
                            // Reached when no call is active or the message comes from the current
                            // peer.
                            switch (msg.code) {
                                case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                                case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                                    // With a call already active for this sender, a repeated
                                    // invite is only recorded.
                                    if(voipActive.get()){
                                        if(!msg.fromId.equals(currentStreamId)){
                                            sendVoipSignal(msg.fromId);
                                            if(voipListener!=null) {
                                                voipListener.onMissedCallMessage(msg);
                                            }
                                        }
                                    }else {
                                        // A repeat of the last recorded payload from this sender
                                        // is dropped. Otherwise the call becomes active before the
                                        // thread starts, so a second caller arriving meanwhile is
                                        // answered busy.
                                        if(!isExpiredCall(msg)) {
                                            voipActive.set(true);
                                            currentStreamId = msg.fromId;
                                            (new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // processCallData runs on a new thread, and the
                                                    // invite listener is called from that thread too,
                                                    // not from callbackHandler.
                                                    SelroBexCore.this.socket.processCallData(msg.contentData);
                                                    if (msg.code == StarIMMessageType.CONTROL_CODE_VOIP_CALL) {
                                                        if (voipListener != null) {
                                                            voipListener.onInviteMessage(msg);
                                                        }
                                                    } else if (voipListener != null) {
                                                        voipListener.onAudioInviteMessage(msg);
                                                    }
                                                }
                                            })).start();
                                        }
                                    }
                                    // Recorded for every invite that reaches this branch, dropped
                                    // repeats included, so the next comparison uses the newest
                                    // payload.
                                    recordCallData(msg);
                                    break;
                                case StarIMMessageType.CONTROL_CODE_VOIP_REFUSE:
                                    // State is cleared before the listener runs, so the listener
                                    // already sees no active call.
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onRefuseMessage(msg);
                                    }
                                    // bigPusher is passed as the pusher to remove, and the index
                                    // is computed from the sender id.
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case StarIMMessageType.CONTROL_CODE_VOIP_HANGUP:
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onHangupMessage(msg);
                                    }
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case StarIMMessageType.CONTROL_CODE_VOIP_BUSY:
                                    voipActive.set(false);
                                    liveAudioOnly.set(false);
                                    currentStreamId = "";
                                    if(voipListener!=null){
                                        voipListener.onBusyMessage(msg);
                                    }
                                    stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                                    break;
                                case StarIMMessageType.CONTROL_CODE_VOIP_CONNECT:
                                    voipActive.set(true);
                                    currentStreamId = msg.fromId;
                                    if(voipListener!=null){
                                        voipListener.onConnectMessage(msg);
                                    }
                                    break;
                            }
                        }
                    }
                });
            } else {
                // Handler-less copy of the branch above, run on the socket's thread; a change to
                // one must be made in both.
                if(chatroomListeners!=null){
                    for(int i=0;i<chatroomListeners.size();i++) {
                        switch (msg.code) {
                            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK:
                            case StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP:
                            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK:
                            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE:
                            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_DISAGREE:
                            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_AGREE:
                            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_START_LINK:
                            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_DISAGREE:
                                IStarIMChatroomListener chatroomListener = chatroomListeners.get(i);
                                chatroomListener.onRoomStateChanged(msg.fromId, msg.code);
                                break;
                        }
                    }
                }
                // Same busy reply for a second caller as in the posted branch.
                if(voipActive.get() && !msg.fromId.equals(currentStreamId)) {
                    if(voipActive.get()) {
                        switch (msg.code) {
                            case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                            case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                                sendVoipSignal(msg.fromId);
                                if (voipListener != null) {
                                    voipListener.onMissedCallMessage(msg);
                                }
                                break;
                        }
                    }
                }else{
                    switch (msg.code) {
                        case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                        case StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO:
                            if(voipActive.get()){
                                if(!msg.fromId.equals(currentStreamId)){
                                    sendVoipSignal(msg.fromId);
                                    if(voipListener!=null) {
                                        voipListener.onMissedCallMessage(msg);
                                    }
                                }
                            }else {
                                // Same repeat check; the call becomes active before
                                // processCallData starts.
                                if(!isExpiredCall(msg)) {
                                    voipActive.set(true);
                                    currentStreamId = msg.fromId;
                                    (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // processCallData and the invite listener again run on
                                            // a new thread.
                                            socket.processCallData(msg.contentData);
                                            if (msg.code == StarIMMessageType.CONTROL_CODE_VOIP_CALL) {
                                                if (voipListener != null) {
                                                    voipListener.onInviteMessage(msg);
                                                }
                                            } else if (voipListener != null) {
                                                voipListener.onAudioInviteMessage(msg);
                                            }
                                        }
                                    })).start();
                                }
                            }
                            // Recorded for every invite that reaches this branch.
                            recordCallData(msg);
                            break;
                        case StarIMMessageType.CONTROL_CODE_VOIP_REFUSE:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onRefuseMessage(msg);
                            }
                            // Same tear-down for the sender's index with bigPusher.
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case StarIMMessageType.CONTROL_CODE_VOIP_HANGUP:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onHangupMessage(msg);
                            }
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case StarIMMessageType.CONTROL_CODE_VOIP_BUSY:
                            voipActive.set(false);
                            liveAudioOnly.set(false);
                            currentStreamId = "";
                            if(voipListener!=null){
                                voipListener.onBusyMessage(msg);
                            }
                            stopPusherAndVoip(BusinessIndexUtils.getIndex(msg.fromId), false, bigPusher);
                            break;
                        case StarIMMessageType.CONTROL_CODE_VOIP_CONNECT:
                            voipActive.set(true);
                            currentStreamId = msg.fromId;
                            if(voipListener!=null){
                                voipListener.onConnectMessage(msg);
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onGroupMessage(final XHIMMessage msg) {
            StarLog.d(logTag,"getGroupMessage "+msg.toJson());
            // Group messages go only to the single group listener.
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
            // Socket errors are logged and not passed to any listener.
            StarLog.e(logTag,"onError "+i);
        }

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
                        e.printStackTrace();
                    }
                    bigPusher.start();
                }
            })).start();
        }

        /**
         * Both fields are nulled, so the next CALLING_ACK builds a fresh Timer; a cancelled one
         * cannot schedule again.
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

        /**
         * Single entry for named socket events. One-shot request results are matched first, and
         * their callback is cleared whether or not it was set. Any other name is offered in turn
         * to the C2C, group, VoIP, P2P, live, loop/preview, echo, chatroom and user status blocks,
         * each guarded by its listener being set, so one name can reach several blocks.
         */
        @Override
        public void onEvent(final String eventName, final Object eventData) {
            StarLog.d(logTag, "socketCallback " + eventName + " data:" + eventData);
            // Dispatch on the handler's thread when one is set, otherwise on the calling thread
            if (callbackHandler != null) {
                // Captured event name and data are read on the handler thread when the runnable
                // runs.
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (eventName) {
                            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                                if (aliveUserNumCallback != null) {
                                    aliveUserNumCallback.success(eventData);
                                }
                                // Cleared even when it was null, so a late second reply finds
                                // nothing to call.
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

                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                                if (queryListCallback != null) {
                                    try {
                                        // Parses the JSON string and splits three comma lists.
                                        // Only userDefineDataList reaches the callback; a parse
                                        // failure reports the exception message instead.
                                        JSONObject data = new JSONObject((String) eventData);
                                        String[] roomIdList = data.getString("roomIdList").split(",");
                                        String[] creatorList = data.getString("creatorList").split(",");
                                        String[] bannerList = data.getString("userDefineDataList").split(",");
                                        queryListCallback.success(bannerList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        queryListCallback.failed(e.getMessage());
                                    }
                                }
                                // Cleared after success or failure alike.
                                queryListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                                if (queryListCallback != null) {
                                    queryListCallback.failed((String) eventData);
                                }
                                queryListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                                if (saveToListCallback != null) {
                                    saveToListCallback.success(eventData);
                                }
                                saveToListCallback = null;
                                break;
                            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                                if (saveToListCallback != null) {
                                    saveToListCallback.failed((String) eventData);
                                }
                                saveToListCallback = null;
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
                            // Event names without a one-shot callback fall through to the listener
                            // blocks below.
                            default:
                                // Send results carry an Integer, which is cast directly.
                                if (c2cListener != null) {
                                    if (eventName.equals("SOCK_SEND_MSG_SUCESS")) {
                                        c2cListener.onMessageSent((Integer) eventData);
                                    } else if (eventName.equals("SOCK_SEND_MSG_FAILED")) {
                                        c2cListener.onMessageFailed((Integer) eventData);
                                    }
                                }

                                // Each group event maps one-to-one onto a listener method. Failure
                                // strings go through StarErrorCode.getErrorCode first.
                                if (groupListener != null) {
                                    //SOCK
                                    switch (eventName) {
                                        case "SOCK_CREATE_GROUP_SUCCESS":
                                            groupListener.onGroupCreated((String) eventData);
                                            break;
                                        case "SOCK_CREATE_GROUP_FAILED":
                                            groupListener.onCreateGroupFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_SET_PUSH_MODE_SUCCESS":
                                            groupListener.onPushModeSet((String) eventData);
                                            break;
                                        case "SOCK_SET_PUSH_MODE_FAILED":
                                            groupListener.onPushModeFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                            groupListener.onMembersAdded((String) eventData);
                                            break;
                                        case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                            groupListener.onAddMembersFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                            groupListener.onMembersRemoved((String) eventData);
                                            break;
                                        case "SOCK_DELUSER_TO_GROUP_FAILED":
                                            groupListener.onRemoveMembersFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_DELETE_GROUP_SUCCESS":
                                            groupListener.onGroupDeleted((String) eventData);
                                            break;
                                        case "SOCK_DELETE_GROUP_FAILED":
                                            groupListener.onDeleteGroupFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "SOCK_SEND_GROUP_MSG_SUCESS":
                                            groupListener.onMessageSent((Integer) eventData);
                                            break;
                                        case "SOCK_SEND_GROUP_MSG_FAILED":
                                            groupListener.onMessageFailed((Integer) eventData);
                                            break;

                                        //QUERY
                                        case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                            groupListener.onGroupListReceived((JSONArray) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_LIST_FAILED":
                                            groupListener.onGroupListFailed((String) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                            groupListener.onMemberListReceived((JSONObject) eventData);
                                            break;
                                        case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                            groupListener.onMemberListFailed((String) eventData);
                                            break;

                                    }
                                }

                                // Call events are handled only while a VoIP listener is
                                // registered; without one, scheduling, pusher start and stop
                                // handling below do not run.
                                if (voipListener != null) {
                                    //CALL
                                    switch (eventName) {
                                        // Builds the server description from the schedule result.
                                        // On a worker thread it hands that to the socket and
                                        // starts calling only when callStateMap marks this side as
                                        // the caller.
                                        case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                            scheduleInfo = (StarScheduleInfo) eventData;
                                            final JSONObject json = new JSONObject();
                                            try {
                                                json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                                json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                                json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    socket.setVoipServer(json.toString());
                                                    // The map key is computed from the target id, so it
                                                    // matches only when the surfaceNumber given to
                                                    // startLiveVideoPush came from BusinessIndexUtils
                                                    // for the same id.
                                                    if (callStateMap.get(BusinessIndexUtils.getIndex(scheduleInfo.scheduleTargetId))) {
                                                        socket.startVoipCalling(scheduleInfo.scheduleTargetId);
                                                    }
                                                }
                                            }).start();
                                            break;
                                        case "STAR_EVENT_VOIP_CALLING_ACK":
                                            // Any earlier invite timer is cancelled before the new
                                            // one starts, so only one repeats at a time.
                                            cancelCallingTimer();
                                            callingTimer = new Timer();
                                            callingTask = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // liveAudioOnly is read at each send, so a change
                                                    // takes effect on the next repeat.
                                                    if (liveAudioOnly.get()) {
                                                        sendVoipMessage(scheduleInfo.scheduleTargetId, StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO, scheduleInfo);
                                                    } else {
                                                        sendVoipMessage(scheduleInfo.scheduleTargetId, StarIMMessageType.CONTROL_CODE_VOIP_CALL, scheduleInfo);
                                                    }
                                                }
                                            };
                                            // First send at once, then every 3000 ms until calling
                                            // OK, fail, error or stop cancels it.
                                            callingTimer.schedule(callingTask, 0, 3000L);
                                            break;
                                        // A failed call stops the invite repeats before the
                                        // listener is told.
                                        case "STAR_EVENT_VOIP_CALLING_FAIL":
                                            cancelCallingTimer();
                                            voipListener.onCallingFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                            voipListener.onResponseFailed(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        case "STAR_EVENT_VOIP_CALLING_OK":
                                            // Caller side: stop repeating the invite, report, then
                                            // start bigPusher and tell the socket pushing began.
                                            cancelCallingTimer();
                                            voipListener.onCallingOk((String) eventData);
                                            if (bigPusher != null) {
                                                bigPusher.start();
                                                socket.notifyPushStarted();
                                            }
                                            break;
                                        // Answering side: start bigPusher the same way; no invite
                                        // timer runs on this side.
                                        case "STAR_EVENT_VOIP_RESPONSE_OK":
                                            voipListener.onResponseOk((String) eventData);
                                            if (bigPusher != null) {
                                                bigPusher.start();
                                                socket.notifyPushStarted();
                                            }
                                            break;
                                        // Local stream (upId -1) goes to bigPlayers or chatRoomMap
                                        // by isBig; any other upId goes to the remote call player
                                        // for that index.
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
                                                            bigPlayers.get(playerId).setVideoSize(width, height);
                                                        }

                                                    } else {
                                                        if (chatRoomMap.containsKey(playerId)
                                                                && chatRoomMap.get(playerId) != null) {
                                                            chatRoomMap.get(playerId).setVideoSize(width, height);
                                                        }
                                                    }
                                                } else {
                                                    // playerMap may hold null for an index, which is why
                                                    // the value is checked as well as the key.
                                                    if (playerMap.containsKey(playerId)
                                                            && playerMap.get(playerId) != null) {
                                                        playerMap.get(playerId).setVideoSize(width, height);
                                                    }
                                                }
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                            break;
                                        // VoIP errors end the invite repeats and are reported as a
                                        // call timeout.
                                        case "STAR_EVENT_VOIP_ERROR":
                                            cancelCallingTimer();
                                            voipListener.onCallTimeout(StarErrorCode.getErrorCode((String) eventData));
                                            break;
                                        // eventData 0 or 1 sends a hangup to the current peer and
                                        // reports onCallTimeout; any other value or null skips
                                        // that. The call is then torn down if bigPusher is still
                                        // set, the listener gets onCallCancelled, and the call
                                        // flags are cleared last.
                                        case "STAR_EVENT_VOIP_STOP_OK":
                                            cancelCallingTimer();
                                            if (eventData != null && ((int) eventData == 0 || (int) eventData == 1)) {
                                                sendVoipMessage(currentStreamId, StarIMMessageType.CONTROL_CODE_VOIP_HANGUP, null);
                                                voipListener.onCallTimeout("无人接听");
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                                            if (bigPusher != null) {
                                                stopPusherAndVoip(bigPusher.getBusinessIndex(), false, bigPusher);
                                            }
                                            StarLog.d(logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
                                            voipListener.onCallCancelled("");
                                            // The flags are cleared after the listener call, so
                                            // during onCallCancelled the call still appears
                                            // active.
                                            voipActive.set(false);
                                            liveAudioOnly.set(false);
                                            currentStreamId = "";
                                            break;
                                        // Delivered only when data is non-null, the length is
                                        // positive and it equals the array length; the local named
                                        // playerId holds dataLength.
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
                                        // The state integer is passed through unchanged.
                                        case "STAR_EVENT_VOIP_TRANS_STATE":
                                            voipListener.onTransStateChanged((int) eventData);
                                            break;
                                    }


                                }


                                if (voipP2PListener != null) {
                                    switch (eventName) {
                                        // A connected direct link ends the pending five-minute
                                        // timeout.
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                            cancelP2PCallTimer();
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onStarted();
                                            }
                                            break;
                                        // Link failure is reported, but no tear-down happens here.
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onLinkFailed();
                                            }
                                            break;
                                        case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                            if (voipP2PListener != null) {
                                                voipP2PListener.onCallTimeout((String) eventData);
                                            }
                                            break;
                                    }
                                }


                                // Live resize handling: the local upId goes to bigPlayers or
                                // chatRoomMap, and any other upId to every liveUserMap entry of
                                // that index with a matching upId.
                                if (liveListeners != null) {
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
                                                        bigPlayers.get(playerId2).setVideoSize(width2, height2);
                                                    }

                                                } else {
                                                    if (chatRoomMap.containsKey(playerId2)
                                                            && chatRoomMap.get(playerId2) != null) {
                                                        chatRoomMap.get(playerId2).setVideoSize(width2, height2);
                                                    }
                                                }

                                            } else {
                                                if (liveUserMap.containsKey(playerId2)
                                                        && liveUserMap.get(playerId2) != null) {
                                                    for (StarLiveUserInfo info : liveUserMap.get(playerId2)) {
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

                                    // Each live listener is offered both the source-side and the
                                    // download-side switches in turn.
                                    for (int i = 0; i < liveListeners.size(); i++) {
                                        //STARLIVE
                                        switch (eventName) {
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                                liveListeners.get(i).onCreateResult(true, (String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                                liveListeners.get(i).onCreateResult(false, (String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                                liveListeners.get(i).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                                liveListeners.get(i).onPushRtmpOk((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                                liveListeners.get(i).onPushRtmpFailed((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                                liveListeners.get(i).onStopPushRtmpOk((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                                liveListeners.get(i).onStopPushRtmpFailed((String) eventData);
                                                break;
                                            // Online counts arrive as an Integer cast to int.
                                            case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                                liveListeners.get(i).onOnlineNumberUpdated((int) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                                liveListeners.get(i).onUploaderAdded((JSONObject) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                                liveListeners.get(i).onUploaderRemoved((JSONObject) eventData);
                                                break;
                                            // The first listener's pass tears down livePusher and
                                            // nulls it, so later listeners only get
                                            // onLiveStopped(1).
                                            case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                                if (livePusher != null) {
                                                    pusherMap.remove(livePusher.getBusinessIndex());
                                                    liveUserMap.remove(livePusher.getBusinessIndex());
                                                    downloadConfigMap.remove(livePusher.getBusinessIndex());

                                                    // State is reset and the views cleared before the
                                                    // pusher stops.
                                                    setSocketState(1, livePusher.getBusinessIndex());
                                                    clearPlayerState(livePusher.getBusinessIndex());
                                                    livePusher.stop();
                                                    livePusher = null;
                                                }
                                                liveListeners.get(i).onLiveStopped(1);
                                                break;
                                            // The pusher starts inside the listener loop, so with
                                            // two live listeners start and notifyPushStarted each
                                            // run twice.
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                                liveListeners.get(i).onApplySuccess((String) eventData);
                                                if (livePusher != null) {
                                                    livePusher.start();
                                                    socket.notifyPushStarted();
                                                }
                                                break;
                                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                                liveListeners.get(i).onApplyFailed((String) eventData);
                                                break;
                                            case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                                try {
                                                    JSONObject jsonObject = (JSONObject) eventData;
                                                    byte[] data = (byte[]) jsonObject.get("data");
                                                    int playerId = jsonObject.getInt("dataLength");
                                                    String upId = jsonObject.getString("upId");
                                                    if (data != null && playerId > 0 && data.length == playerId) {
                                                        liveListeners.get(i).onRealtimeData(data, upId);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK":

                                                break;
                                        }


                                        // Download-side events, separate from the source switch
                                        // above; a name matches at most one of the two switches.
                                        switch (eventName) {
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                                liveListeners.get(i).onApplySuccess((String) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                                liveListeners.get(i).onApplyFailed(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            // Clears the user and config maps for all indexes, not
                                            // just one. onLiveStopped(0) marks the download side,
                                            // where SRC_STOP_OK passes 1.
                                            case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                                liveUserMap.clear();
                                                downloadConfigMap.clear();
                                                liveListeners.get(i).onLiveStopped(0);
                                                break;
                                            // The network, channel and leave notices carry no
                                            // data.
                                            case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                                liveListeners.get(i).onNetworkBad();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                                liveListeners.get(i).onChannelClosed();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                                liveListeners.get(i).onChannelLeave();
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                                liveListeners.get(i).onOnlineNumberUpdated((int) eventData);
                                                break;
                                            case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                                liveListeners.get(i).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                                break;
                                            case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                                try {
                                                    JSONObject jsonObject = (JSONObject) eventData;
                                                    byte[] data = (byte[]) jsonObject.get("data");
                                                    int playerId = jsonObject.getInt("dataLength");
                                                    String upId = jsonObject.getString("upId");
                                                    if (data != null && playerId > 0 && data.length == playerId) {
                                                        liveListeners.get(i).onRealtimeData(data, upId);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                }


                                // Loop-test and preview resize handling, active while either
                                // pusher exists. It routes the same way as the live block, so one
                                // resize may be applied by several blocks.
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
                                                        bigPlayers.get(playerId2).setVideoSize(width2, height2);
                                                    }
                                                } else {
                                                    if (chatRoomMap.containsKey(playerId2)
                                                            && chatRoomMap.get(playerId2) != null) {
                                                        chatRoomMap.get(playerId2).setVideoSize(width2, height2);
                                                    }
                                                }


                                            } else {
                                                if (liveUserMap.containsKey(playerId2)
                                                        && liveUserMap.get(playerId2) != null) {
                                                    for (StarLiveUserInfo info : liveUserMap.get(playerId2)) {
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

                                // Only the echo-finished event is handled; its data is passed on
                                // as a string with success true.
                                if (echoCallback != null) {
                                    switch (eventName) {
                                        case "STAR_VOIP_ECHO_FIN":
                                            echoCallback.callback(true, "data", eventData.toString());
                                            break;
                                    }
                                }

                                // Chatroom payloads are colon-separated strings: "abc:12" on
                                // create becomes onChatroomCreated("abc", 12). Failures carry
                                // "id:code", and ban failure has three parts. A payload with too
                                // few parts throws when the missing part is read.
                                if (chatroomListeners != null) {
                                    for (int i = 0; i < chatroomListeners.size(); i++) {
                                        //CHATROOM
                                        switch (eventName) {
                                            case "STAR_CHATROOM_EVENT_CREATE_OK": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onChatroomCreated(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_JION_OK": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onChatroomJoined(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                                chatroomListeners.get(i).onCreateFailed(eventData.toString());
                                                break;
                                            // The second part is an error string converted through
                                            // StarErrorCode.
                                            case "STAR_CHATROOM_EVENT_JOIN_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onJoinFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_ERROR":
                                                chatroomListeners.get(i).onChatroomError(StarErrorCode.getErrorCode(eventData.toString()));
                                                break;
                                            case "STAR_CHATROOM_EVENT_STOP_OK":
                                                chatroomListeners.get(i).onChatroomStopped();
                                                break;
                                            case "STAR_CHATROOM_EVENT_DELETE_OK": {
                                                chatroomListeners.get(i).onChatroomDeleted(eventData.toString());
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_DELETE_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onDeleteFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_BAN_USER_OK": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onBanUserOk(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            // Three parts: user, ban time and error code.
                                            case "STAR_CHATROOM_EVENT_BAN_USER_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onBanUserFailed(tmp[0], Integer.parseInt(tmp[1]),
                                                        StarErrorCode.getErrorCode(tmp[2]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                                chatroomListeners.get(i).onKickOutOk(eventData.toString());
                                                break;
                                            case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onKickOutFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                                break;
                                            }
                                            // The ban time arrives as an Integer cast to int.
                                            case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                                chatroomListeners.get(i).onSelfBanned((int) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                                chatroomListeners.get(i).onSelfKicked();
                                                break;
                                            // Received chatroom messages arrive already built as
                                            // XHIMMessage objects.
                                            case "STAR_CHATROOM_EVENT_REV_MSG":
                                                chatroomListeners.get(i).onReceivedMessage((XHIMMessage) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                                chatroomListeners.get(i).onReceivedPrivateMessage((XHIMMessage) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER": {
                                                String[] tmp = eventData.toString().split(":");
                                                chatroomListeners.get(i).onOnlineNumber(tmp[0], Integer.parseInt(tmp[1]));
                                                break;
                                            }
                                            case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                                chatroomListeners.get(i).onSendMessageNoFee();
                                                break;
                                            case "STAR_CHATROOM_EVENT_SEND_MSG_OK":
                                                chatroomListeners.get(i).onStatus((Integer) eventData);
                                                break;
                                            case "STAR_CHATROOM_EVENT_SEND_MSG_FAILED":
                                                chatroomListeners.get(i).onCodeChanged((Integer) eventData);
                                                break;
                                        }
                                    }
                                }


                                // Besides notifying the listener, the two connection events keep
                                // loggedIn up to date, but only while this listener is set.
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
                                        // loggedIn is set before the listener runs, so isLoggedIn
                                        // already returns true inside onConnectionOnline.
                                        case "SOCK_CONN_IS_ONLINE":
                                            loggedIn = true;
                                            userStatusListener.onConnectionOnline();
                                            break;
                                        case "SOCK_CONN_IS_OFFLINE": {
                                            loggedIn = false;
                                            userStatusListener.onConnectionOffline();
                                            break;
                                        }
                                    }
                                }
                                break;
                        }

                    }
                });
            } else {
                // Same dispatch as the posted branch above, run directly on the socket's thread;
                // changes must be made in both.
                switch (eventName) {
                    case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                        if (aliveUserNumCallback != null) {
                            aliveUserNumCallback.success(eventData);
                        }
                        // Cleared whether or not a callback was waiting.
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

                    // Same parsing as above: only userDefineDataList reaches the callback.
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                        if (queryListCallback != null) {
                            try {
                                JSONObject data = new JSONObject((String) eventData);
                                String[] roomIdList = data.getString("roomIdList").split(",");
                                String[] creatorList = data.getString("creatorList").split(",");
                                String[] bannerList = data.getString("userDefineDataList").split(",");
                                queryListCallback.success(bannerList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                queryListCallback.failed(e.getMessage());
                            }
                        }
                        queryListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                        if (queryListCallback != null) {
                            queryListCallback.failed((String) eventData);
                        }
                        queryListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                        if (saveToListCallback != null) {
                            saveToListCallback.success(eventData);
                        }
                        saveToListCallback = null;
                        break;
                    case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                        if (saveToListCallback != null) {
                            saveToListCallback.failed((String) eventData);
                        }
                        saveToListCallback = null;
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
                    // From here every listener block is checked in the same order as in the posted
                    // branch.
                    default:
                        if (c2cListener != null) {
                            if (eventName.equals("SOCK_SEND_MSG_SUCESS")) {
                                c2cListener.onMessageSent((Integer) eventData);
                            } else if (eventName.equals("SOCK_SEND_MSG_FAILED")) {
                                c2cListener.onMessageFailed((Integer) eventData);
                            }
                        }

                        // Group events, same mapping as the posted branch.
                        if (groupListener != null) {
                            //SOCK
                            switch (eventName) {
                                case "SOCK_CREATE_GROUP_SUCCESS":
                                    groupListener.onGroupCreated((String) eventData);
                                    break;
                                case "SOCK_CREATE_GROUP_FAILED":
                                    groupListener.onCreateGroupFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_SET_PUSH_MODE_SUCCESS":
                                    groupListener.onPushModeSet((String) eventData);
                                    break;
                                case "SOCK_SET_PUSH_MODE_FAILED":
                                    groupListener.onPushModeFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                                    groupListener.onMembersAdded((String) eventData);
                                    break;
                                case "SOCK_ADDUSER_TO_GROUP_FAILED":
                                    groupListener.onAddMembersFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                                    groupListener.onMembersRemoved((String) eventData);
                                    break;
                                case "SOCK_DELUSER_TO_GROUP_FAILED":
                                    groupListener.onRemoveMembersFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_DELETE_GROUP_SUCCESS":
                                    groupListener.onGroupDeleted((String) eventData);
                                    break;
                                case "SOCK_DELETE_GROUP_FAILED":
                                    groupListener.onDeleteGroupFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "SOCK_SEND_GROUP_MSG_SUCESS":
                                    groupListener.onMessageSent((Integer) eventData);
                                    break;
                                case "SOCK_SEND_GROUP_MSG_FAILED":
                                    groupListener.onMessageFailed((Integer) eventData);
                                    break;

                                //QUERY
                                case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                                    groupListener.onGroupListReceived((JSONArray) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_LIST_FAILED":
                                    groupListener.onGroupListFailed((String) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                                    groupListener.onMemberListReceived((JSONObject) eventData);
                                    break;
                                case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                                    groupListener.onMemberListFailed((String) eventData);
                                    break;

                            }
                        }

                        // Call events are again handled only with a VoIP listener set.
                        if (voipListener != null) {
                            //CALL
                            switch (eventName) {
                                // The schedule result is used as in the posted branch: a worker
                                // thread sets the server and starts calling when callStateMap says
                                // so.
                                case "STAR_EVENT_VOIP_SCHEDULE_OK":
                                    scheduleInfo = (StarScheduleInfo) eventData;
                                    final JSONObject json = new JSONObject();
                                    try {
                                        json.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                                        json.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                                        json.put("VoIP_server_Port", scheduleInfo.schedulePort);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            socket.setVoipServer(json.toString());
                                            if (callStateMap.get(BusinessIndexUtils.getIndex(scheduleInfo.scheduleTargetId))) {
                                                socket.startVoipCalling(scheduleInfo.scheduleTargetId);
                                            }
                                        }
                                    }).start();
                                    break;
                                // On this path the invite timer is created on the socket's thread;
                                // its sends still run on the Timer thread.
                                case "STAR_EVENT_VOIP_CALLING_ACK":
                                    cancelCallingTimer();
                                    callingTimer = new Timer();
                                    callingTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (liveAudioOnly.get()) {
                                                sendVoipMessage(scheduleInfo.scheduleTargetId, StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO, scheduleInfo);
                                            } else {
                                                sendVoipMessage(scheduleInfo.scheduleTargetId, StarIMMessageType.CONTROL_CODE_VOIP_CALL, scheduleInfo);
                                            }
                                        }
                                    };
                                    callingTimer.schedule(callingTask, 0, 3000L);
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_FAIL":
                                    cancelCallingTimer();
                                    voipListener.onCallingFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                                    voipListener.onResponseFailed(StarErrorCode.getErrorCode((String) eventData));
                                    break;
                                case "STAR_EVENT_VOIP_CALLING_OK":
                                    cancelCallingTimer();
                                    voipListener.onCallingOk((String) eventData);
                                    if (bigPusher != null) {
                                        bigPusher.start();
                                        socket.notifyPushStarted();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_RESPONSE_OK":
                                    voipListener.onResponseOk((String) eventData);
                                    if (bigPusher != null) {
                                        bigPusher.start();
                                        socket.notifyPushStarted();
                                    }
                                    break;
                                // Same resize routing as the posted VoIP branch.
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
                                                    bigPlayers.get(playerId).setVideoSize(width, height);
                                                }
                                            } else {
                                                if (chatRoomMap.containsKey(playerId)
                                                        && chatRoomMap.get(playerId) != null) {
                                                    chatRoomMap.get(playerId).setVideoSize(width, height);
                                                }
                                            }
                                        } else {
                                            if (playerMap.containsKey(playerId)
                                                    && playerMap.get(playerId) != null) {
                                                playerMap.get(playerId).setVideoSize(width, height);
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
                                // Same stop handling: optional hangup and timeout report,
                                // tear-down, then onCallCancelled and flag reset.
                                case "STAR_EVENT_VOIP_STOP_OK":
                                    cancelCallingTimer();
                                    if (eventData != null && ((int) eventData == 0 || (int) eventData == 1)) {
                                        sendVoipMessage(currentStreamId, StarIMMessageType.CONTROL_CODE_VOIP_HANGUP, null);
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
                                    voipListener.onTransStateChanged((int) eventData);
                                    break;
                            }


                        }


                        // P2P link events go to the P2P listener as in the posted branch.
                        if (voipP2PListener != null) {
                            switch (eventName) {
                                case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                                    cancelP2PCallTimer();
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onStarted();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onLinkFailed();
                                    }
                                    break;
                                case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                                    if (voipP2PListener != null) {
                                        voipP2PListener.onCallTimeout((String) eventData);
                                    }
                                    break;
                            }
                        }


                        // Live handling identical to the posted branch, resize routing included.
                        if (liveListeners != null) {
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
                                                bigPlayers.get(playerId2).setVideoSize(width2, height2);
                                            }

                                        } else {
                                            if (chatRoomMap.containsKey(playerId2)
                                                    && chatRoomMap.get(playerId2) != null) {
                                                chatRoomMap.get(playerId2).setVideoSize(width2, height2);
                                            }
                                        }

                                    } else {
                                        if (liveUserMap.containsKey(playerId2)
                                                && liveUserMap.get(playerId2) != null) {
                                            for (StarLiveUserInfo info : liveUserMap.get(playerId2)) {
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

                            // Both live switches run for each listener, as above.
                            for (int i = 0; i < liveListeners.size(); i++) {
                                //STARLIVE
                                switch (eventName) {
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                        liveListeners.get(i).onCreateResult(true, (String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                        liveListeners.get(i).onCreateResult(false, (String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                        liveListeners.get(i).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                        liveListeners.get(i).onPushRtmpOk((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                        liveListeners.get(i).onPushRtmpFailed((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                        liveListeners.get(i).onStopPushRtmpOk((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                        liveListeners.get(i).onStopPushRtmpFailed((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                        liveListeners.get(i).onOnlineNumberUpdated((int) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                        liveListeners.get(i).onUploaderAdded((JSONObject) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                        liveListeners.get(i).onUploaderRemoved((JSONObject) eventData);
                                        break;
                                    // The first listener's pass stops livePusher; later listeners
                                    // only receive onLiveStopped(1).
                                    case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                        if (livePusher != null) {
                                            pusherMap.remove(livePusher.getBusinessIndex());
                                            liveUserMap.remove(livePusher.getBusinessIndex());
                                            downloadConfigMap.remove(livePusher.getBusinessIndex());

                                            setSocketState(1, livePusher.getBusinessIndex());
                                            clearPlayerState(livePusher.getBusinessIndex());
                                            livePusher.stop();
                                            livePusher = null;
                                        }
                                        liveListeners.get(i).onLiveStopped(1);
                                        break;
                                    // Starts livePusher once per listener, as in the posted
                                    // branch.
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                        liveListeners.get(i).onApplySuccess((String) eventData);
                                        if (livePusher != null) {
                                            livePusher.start();
                                            socket.notifyPushStarted();
                                        }
                                        break;
                                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                        liveListeners.get(i).onApplyFailed((String) eventData);
                                        break;
                                    case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                        try {
                                            JSONObject jsonObject = (JSONObject) eventData;
                                            byte[] data = (byte[]) jsonObject.get("data");
                                            int playerId = jsonObject.getInt("dataLength");
                                            String upId = jsonObject.getString("upId");
                                            if (data != null && playerId > 0 && data.length == playerId) {
                                                liveListeners.get(i).onRealtimeData(data, upId);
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
                                        liveListeners.get(i).onApplySuccess((String) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                        liveListeners.get(i).onApplyFailed(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    // Clears the maps for every index and reports download-side
                                    // stop with 0.
                                    case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                        liveUserMap.clear();
                                        downloadConfigMap.clear();
                                        liveListeners.get(i).onLiveStopped(0);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                        liveListeners.get(i).onNetworkBad();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                        liveListeners.get(i).onChannelClosed();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                        liveListeners.get(i).onChannelLeave();
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                        liveListeners.get(i).onOnlineNumberUpdated((int) eventData);
                                        break;
                                    case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                        liveListeners.get(i).onLiveError(StarErrorCode.getErrorCode((String) eventData));
                                        break;
                                    case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                        try {
                                            JSONObject jsonObject = (JSONObject) eventData;
                                            byte[] data = (byte[]) jsonObject.get("data");
                                            int playerId = jsonObject.getInt("dataLength");
                                            String upId = jsonObject.getString("upId");
                                            if (data != null && playerId > 0 && data.length == playerId) {
                                                liveListeners.get(i).onRealtimeData(data, upId);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }


                        // Loop-test and preview resize routing, same as above.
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
                                                bigPlayers.get(playerId2).setVideoSize(width2, height2);
                                            }
                                        } else {
                                            if (chatRoomMap.containsKey(playerId2)
                                                    && chatRoomMap.get(playerId2) != null) {
                                                chatRoomMap.get(playerId2).setVideoSize(width2, height2);
                                            }
                                        }


                                    } else {
                                        if (liveUserMap.containsKey(playerId2)
                                                && liveUserMap.get(playerId2) != null) {
                                            for (StarLiveUserInfo info : liveUserMap.get(playerId2)) {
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

                        // Echo result passed on as in the posted branch.
                        if (echoCallback != null) {
                            switch (eventName) {
                                case "STAR_VOIP_ECHO_FIN":
                                    echoCallback.callback(true, "data", eventData.toString());
                                    break;
                            }
                        }

                        // Same colon-split chatroom payloads; a short payload throws on the
                        // missing part.
                        if (chatroomListeners != null) {
                            for (int i = 0; i < chatroomListeners.size(); i++) {
                                //CHATROOM
                                switch (eventName) {
                                    case "STAR_CHATROOM_EVENT_CREATE_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onChatroomCreated(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_JION_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onChatroomJoined(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                        chatroomListeners.get(i).onCreateFailed(eventData.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_JOIN_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onJoinFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_ERROR":
                                        chatroomListeners.get(i).onChatroomError(StarErrorCode.getErrorCode(eventData.toString()));
                                        break;
                                    case "STAR_CHATROOM_EVENT_STOP_OK":
                                        chatroomListeners.get(i).onChatroomStopped();
                                        break;
                                    case "STAR_CHATROOM_EVENT_DELETE_OK": {
                                        chatroomListeners.get(i).onChatroomDeleted(eventData.toString());
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_DELETE_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onDeleteFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_BAN_USER_OK": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onBanUserOk(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    // Three-part payload: user, time and error code.
                                    case "STAR_CHATROOM_EVENT_BAN_USER_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onBanUserFailed(tmp[0], Integer.parseInt(tmp[1]),
                                                StarErrorCode.getErrorCode(tmp[2]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                        chatroomListeners.get(i).onKickOutOk(eventData.toString());
                                        break;
                                    case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onKickOutFailed(tmp[0], StarErrorCode.getErrorCode(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                        chatroomListeners.get(i).onSelfBanned((int) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                        chatroomListeners.get(i).onSelfKicked();
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_MSG":
                                        chatroomListeners.get(i).onReceivedMessage((XHIMMessage) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                        chatroomListeners.get(i).onReceivedPrivateMessage((XHIMMessage) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER": {
                                        String[] tmp = eventData.toString().split(":");
                                        chatroomListeners.get(i).onOnlineNumber(tmp[0], Integer.parseInt(tmp[1]));
                                        break;
                                    }
                                    case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                        chatroomListeners.get(i).onSendMessageNoFee();
                                        break;
                                    case "STAR_CHATROOM_EVENT_SEND_MSG_OK":
                                        chatroomListeners.get(i).onStatus((Integer) eventData);
                                        break;
                                    case "STAR_CHATROOM_EVENT_SEND_MSG_FAILED":
                                        chatroomListeners.get(i).onCodeChanged((Integer) eventData);
                                        break;
                                }
                            }
                        }


                        // User status events; loggedIn changes only here, inside this listener's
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
                                // Online state is recorded before the listener is told.
                                case "SOCK_CONN_IS_ONLINE":
                                    loggedIn = true;
                                    userStatusListener.onConnectionOnline();
                                    break;
                                case "SOCK_CONN_IS_OFFLINE": {
                                    loggedIn = false;
                                    userStatusListener.onConnectionOffline();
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
