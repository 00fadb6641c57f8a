package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.PostHttpFile;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelroBexCore {
    private String logTag = "SelroBexCore";
    public static Context appContext;
    private static SelroBexCore instance;
    private String appId;
    private String userId;
    private String loginToken;
    private final int invalidId = -1;
    private boolean loggedIn = false;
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
    private ArrayList liveListeners;
    private ArrayList chatroomListeners;
    private StarSocket socket;
    private StarScheduleInfo scheduleInfo;
    private static boolean hardEncodeSupported = true;
    @KeepMe
    public static boolean ctrlFps = true;
    @KeepMe
    public static boolean hardDecode = false;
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
    @KeepMe
    public static boolean audioProcessEnable = true;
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
    public static String audioCodecTypeName;
    @KeepMe
    public static XHConstants.XHVideoCodecConfigEnum videoCodecType;
    @KeepMe
    public static String videoCodecTypeName;
    @KeepMe
    public static XHConstants.XHAudioSourceEnum audioSource;
    @KeepMe
    public static String audioSourceName;
    @KeepMe
    public static XHConstants.XHAudioStreamTypeEnum audioStreamType;
    @KeepMe
    public static String audioStreamTypeName;
    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;
    @KeepMe
    public static String mediaCodecEncoderType = MediaCodecEncoderType.DEFAULT;
    @KeepMe
    public static int mediaCodecColorFormat = 21;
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
    @KeepMe
    public static IXHErrorCallback gloableErrorCallback;
    @KeepMe
    public static byte[] spsPortrait;
    @KeepMe
    public static byte[] ppsPortrait;
    @KeepMe
    public static byte[] spsLandscape;
    @KeepMe
    public static byte[] ppsLandscape;
    @KeepMe
    public static int gopBig = 2;
    @KeepMe
    public static int gopSmall = 2;
    @KeepMe
    public static int bigVideoW = 0;
    @KeepMe
    public static int bigVideoH = 0;
    @KeepMe
    public static int fpsBig = -1;
    @KeepMe
    public static int bitRateBig = -1;
    @KeepMe
    public static int smallVideoW = 0;
    @KeepMe
    public static int smallVideoH = 0;
    @KeepMe
    public static int fpsSmall = -1;
    @KeepMe
    public static int bitRateSmall = -1;
    @KeepMe
    public static int cameraPreviewW;
    @KeepMe
    public static int cameraPreviewH;
    @KeepMe
    public static int cameraPreviewFramrate = 30000;
    @KeepMe
    public static Boolean isIotDevice;
    @KeepMe
    public static Boolean isCamera2Enable;
    @KeepMe
    public static int defaultCameraIndex = -1;
    @KeepMe
    public static int defaultCameraMirror = -1;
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
    @KeepMe
    public static int customVideoEnable = 1;
    @KeepMe
    public static int customAudioEnable = 1;
    @KeepMe
    private long audioDataIndex = 0L;
    @KeepMe
    private static List previewSizes;
    private static AtomicBoolean voipActive = new AtomicBoolean(false);
    private AtomicBoolean liveAudioOnly = new AtomicBoolean(false);
    private String currentStreamId = "";
    private StarVideoPusher livePusher;
    private StarVideoPusher bigPusher;
    private StarVideoPusher backupPusher;
    private StarVideoPusher smallPusher;
    private ArrayList pendingData = new ArrayList<>();
    private Map pusherMap;
    private Map bigPlayers;
    private Map chatRoomMap;
    private Map playerMap;
    private Map callStateMap;
    private Map smallPlayers;
    private Map audioMap;
    private IStarCallback echoCallback;
    private String logDirectory = null;
    public static Boolean cropOverride = false;
    private Handler callbackHandler;
    private Timer p2pTimer;
    private TimerTask p2pTimerTask;
    private String p2pTargetId;
    private boolean paused = false;
    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    public static String encodeMode = "硬编";
    public static int callState = 0;
    public static int frameCounter = 0;
    /**
     * LinkedBlockingQueue with no capacity given, so producers are never blocked by a full queue.
     */
    public static BlockingQueue eventQueue = new LinkedBlockingQueue();
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;
    private static final int DEFAULT_TIMEOUT_MS = 8000;

    // A color format of 0 means the encoder offers no usable one.
    @KeepMe
    private static boolean isSporrtHardEncode() {
        // When hardEncodeSupported is false the encoder is never queried and mediaCodecColorFormat
        // is left untouched.
        if (hardEncodeSupported) {
            // Overwrites the shared color format on every probe, so a probe that finds nothing
            // leaves it at 0 for every later reader.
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
     * Clears the traffic counters and re-seeds the "current" video figures from the configured
     * targets, so stats start from the configured values rather than zero. For example, after a
     * load with nothing stored, currentFPS becomes 15 and currentBitRate 500. Before any load they
     * become -1. currentNetIQInterval restarts at 1 here, not at its declared 0.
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
     * No duplicate check is made here, so adding the same pusher twice stores it twice, and
     * removePusher takes out one copy per call.
     */
    private void addPusher(StarVideoPusher pusher) {
        pendingData.add(pusher);
    }

    private void removePusher(StarVideoPusher pusher) {
        // Removing from the list inside a for-each would break the iterator on its next step, so
        // the loop stops right after the first identity match. A pusher that is not in the list is
        // neither stopped nor removed.
        for (StarVideoPusher pr : (ArrayList<StarVideoPusher>) pendingData) {
            if (pusher == pr) {
                pusher.stop();
                pendingData.remove(pusher);
                break;
            }
        }
    }

    /**
     * Private, so the only instance is the one getInstance creates. All maps start empty.
     */
    private SelroBexCore() {
        socket = new StarSocket(new StarSocketCallback());
        pusherMap = new HashMap<>();
        bigPlayers = new HashMap<>();
        chatRoomMap = new HashMap<>();
        playerMap = new HashMap<>();
        callStateMap = new HashMap<>();
        smallPlayers = new HashMap<>();
        audioMap = new HashMap<>();
    }

    @KeepMe
    public static SelroBexCore getInstance() {
        if (instance == null) {
            instance = new SelroBexCore();
        }
        return instance;
    }

    public void uploadLogs() {
        if (this.logDirectory == null || this.logDirectory.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(logDirectory + "/star.rtc");
                if (f.exists()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("fileName", userId + "@" + f.getName());
                    try {
                        StarLog.d("UploadLogs", userId + "@" + f.getName());
                        boolean ret = PostHttpFile.postFile("http://api.vendor.example/public/upload_log.php?userid=" + userId, f);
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
     * uploadLogs reads this path later, so it must be set before any upload.
     */
    public void setLogDirectory(String path) {
        logDirectory = path;
        socket.setLogPath(path);
    }

    /**
     * Release builds get socket log level 3, and all others get 0.
     */
    public void setLogEnabled(boolean isFinalRelease) {
        if (isFinalRelease) {
            socket.setLogLevel(3);
        } else {
            socket.setLogLevel(0);
        }
    }

    public void setServerAddress(String address) {
        socket.setServerAddress(address);
    }

    public void setSocketUrl(String address) {
        socket.setSocketUrl(address);
    }

    public void setSessionKey(String address) {
        socket.setSessionKey(address);
    }

    /**
     * loadConfig fills isIotDevice, isCamera2Enable and cropTypeEnum only while they are null, so
     * the values given here win. hardEncode, openGLESEnable and audioEnable are reassigned from
     * stored config on every loadConfig, so for those the values given here last only until the
     * next load. cropOverride is set to true here and never set back to false in this class.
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
     * Does nothing unless cropTypeEnum is already STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE, so the
     * crop type must be set first, through applyDefaultSettings or loadConfig. In that mode the
     * small-stream current figures are zeroed, while gopSmall and the configured small sizes are
     * left as they are.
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
     * Also refreshes the cached preview sizes, which needs appContext to be assigned first.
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
     * Only the static field changes. loadConfig reassigns it from the stored "HardEncode" value.
     */
    public void setHardEncode(boolean isHard) {
        SelroBexCore.hardEncode = isHard;
    }

    /**
     * Persisted as 1 or 0 under "AudioEnable". Without this, the next loadConfig would bring back
     * the stored value, which defaults to 1.
     */
    public void setAudioEnabled(boolean isAudioEnable) {
        audioEnable = isAudioEnable;
        if (audioEnable) {
            putConfigInt("AudioEnable", 1);
        } else {
            putConfigInt("AudioEnable", 0);
        }
    }

    /**
     * Persisted as 1 or 0 under "VideoEnable" for the same reason.
     */
    public void setVideoEnabled(boolean isVideoEnable) {
        videoEnable = isVideoEnable;
        if (videoEnable) {
            putConfigInt("VideoEnable", 1);
        } else {
            putConfigInt("VideoEnable", 0);
        }
    }

    /**
     * Only the static field changes. loadConfig reassigns it from the stored "OpenglEnable" value.
     */
    public void setOpenGLESEnabled(boolean isEnable) {
        openGLESEnable = isEnable;
    }

    /**
     * The error callback is static, so it is shared across the process and replaced on every call.
     */
    private void setUserCredentials(String app_id, String user_id, IXHErrorCallback errorCallback) {
        appId = app_id;
        userId = user_id;
        gloableErrorCallback = errorCallback;
    }

    private void resetState() {
        detectAecSupport();
        detectAgcSupport();
        detectNsSupport();
    }

    /**
     * Values that are already set are kept: non-null enums and Booleans, and -1 markers that have
     * been replaced. This lets earlier calls such as applyDefaultSettings or setCameraAndBigVideo
     * take precedence over stored config. The plain boolean flags below are always reloaded. Most
     * of them default to off, while rnn and the audio-processing switches default to on.
     */
    private void loadConfig() {
        if (isIotDevice == null) {
            isIotDevice = false;
        }
        if (isCamera2Enable == null) {
            // When not set, Camera2 defaults to on for system version 23 and above.
            isCamera2Enable = DeviceUtils.getSystemVersion() >= 23;
        }
        if (getConfigInt("HardEncode", 0) == 1) {
            hardEncode = true;
        } else {
            hardEncode = false;
        }
        if (getConfigInt("OpenglEnable", 0) == 1) {
            openGLESEnable = true;
        } else {
            openGLESEnable = false;
        }
        if (getConfigInt("OpenslEnable", 0) == 1) {
            openSLESEnable = true;
        } else {
            openSLESEnable = false;
        }
        if (getConfigInt("DynamicBitrateAndFpsEnable", 0) == 1) {
            dynamicBitrateAndFpsEnable = true;
        } else {
            dynamicBitrateAndFpsEnable = false;
        }
        if (getConfigInt("VoipP2PEnable", 0) == 1) {
            voipP2PEnable = true;
        } else {
            voipP2PEnable = false;
        }
        if (getConfigInt("RnnEnable", 1) == 1) {
            rnnEnable = true;
        } else {
            rnnEnable = false;
        }
        if (getConfigInt("AudioProcessAECEnable", 1) == 1) {
            audioProcessAECEnable = true;
        } else {
            audioProcessAECEnable = false;
        }

        if (getConfigInt("AudioProcessAGCEnable", 1) == 1) {
            audioProcessAGCEnable = true;
        } else {
            audioProcessAGCEnable = false;
        }

        if (getConfigInt("AudioProcessNSEnable", 1) == 1) {
            audioProcessNSEnable = true;
        } else {
            audioProcessNSEnable = false;
        }


        if (getConfigInt("AudioProcessEnable", 1) == 1) {
            audioProcessEnable = true;
        } else {
            audioProcessEnable = false;
        }
        // -1 means unset, so the stored value is read only once and a value set beforehand is
        // kept.
        if (audioProcessQulity == -1) {
            audioProcessQulity = getConfigInt("AECConfigQulity", 1);
        }
        if (cropTypeEnum == null) {
            cropTypeEnum = getSavedCropType();
        }
        // -1 marks "not set". bitRateBig is loaded only together with fpsBig, so when fpsBig was
        // already set, bitRateBig keeps its own value too. With nothing stored this gives 15 fps
        // and 500.
        if (fpsBig == -1) {
            fpsBig = getConfigInt("FpsBig", 15);
            bitRateBig = getConfigInt("BitrateBig", 500);
        }
        // Same -1 rule for the small stream, and the fps and bitrate again load as a pair. With
        // nothing stored this gives 5 and 100.
        if (fpsSmall == -1) {
            fpsSmall = getConfigInt("FpsBig", 5);
            bitRateSmall = getConfigInt("BitrateSmall", 100);
        }
        // Always reloaded, with 1 as the default. These are the keys written by setVideoEnabled
        // and setAudioEnabled, so their last values carry over to the next load.
        videoEnable = (getConfigInt("VideoEnable", 1) == 1);
        audioEnable = (getConfigInt("AudioEnable", 1) == 1);

        // The stored int is matched against enum ordinals, so reordering the enum changes what
        // saved values mean. The name array is indexed by the same ordinal and must stay parallel
        // to the enum. If nothing matches, the type and its name stay null and the lookup runs
        // again on the next load.
        if (audioCodecType == null) {
            int audioCodec = getConfigInt("AudioCodecType", XHConstants.default_AudioCodecType);
            for (XHConstants.XHAudioCodecConfigEnum acce : XHConstants.XHAudioCodecConfigEnum.values()) {
                if (acce.ordinal() == audioCodec) {
                    audioCodecType = acce;
                    audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[acce.ordinal()];
                }
            }
        }
        if (videoCodecType == null) {
            int videoCodec = getConfigInt("VideoCodecType", XHConstants.default_VideoCodecType);
            for (XHConstants.XHVideoCodecConfigEnum vcce : XHConstants.XHVideoCodecConfigEnum.values()) {
                if (vcce.ordinal() == videoCodec) {
                    videoCodecType = vcce;
                    videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[vcce.ordinal()];
                    break;
                }
            }
            // Hard encoding survives only if setVideoCodec accepts the chosen codec, and otherwise
            // falls back to false. This check runs only when videoCodecType was still null on
            // entry.
            if (SelroBexCore.hardEncode) {
                SelroBexCore.hardEncode = setVideoCodec(videoCodecType);
            }
        }
        if (audioSource == null) {
            int audioS = getConfigInt("AudioSource", 1);
            for (XHConstants.XHAudioSourceEnum ase : XHConstants.XHAudioSourceEnum.values()) {
                if (ase.ordinal() == audioS) {
                    audioSource = ase;
                    audioSourceName = XHConstants.XHAudioSourceEnumName[ase.ordinal()];
                    break;
                }
            }
        }
        if (audioStreamType == null) {
            int audioST = getConfigInt("AudioStreamType", 1);
            for (XHConstants.XHAudioStreamTypeEnum astet : XHConstants.XHAudioStreamTypeEnum.values()) {
                if (astet.ordinal() == audioST) {
                    audioStreamType = astet;
                    audioStreamTypeName = XHConstants.XHAudioStreamTypeEnumName[astet.ordinal()];
                    break;
                }
            }
        }
        // Called on every load, even when the stream type was not re-read. If no ordinal matched,
        // this receives null.
        setAudioStreamType(audioStreamType);
        mediaCodecEncoderType = getMediaCodecEncoderType();

        // Reads preview sizes through appContext, so appContext must be assigned before the first
        // load.
        previewSizes = StarCameraManager.getPreviewSizes(SelroBexCore.appContext);
    }

    /**
     * Only logs the state. The sps and pps arrays print as object references, not their bytes.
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

}
