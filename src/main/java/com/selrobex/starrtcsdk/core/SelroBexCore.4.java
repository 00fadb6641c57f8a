package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SelroBexCore {
    private String logTag = "SelroBexCore";
    private static SelroBexCore instance;

    /**
     * When true, setCropType and checkCropTypeAllowed accept only the current cropTypeEnum.
     */
    public static Boolean cropOverride = false;

    private StarScheduleInfo scheduleInfo;

    private String userId;
    private String appId;

    private ArrayList liveListeners;
    private ArrayList chatroomListeners;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarUserStatusListener userStatusListener;
    private IXHResultCallback aliveUserNumCallback;
    private IXHResultCallback aliveUserListCallback;
    private IXHResultCallback deleteFromListCallback;

    private static boolean hardEncodeSupported = true;

    public static Context appContext;
    @KeepMe
    public static boolean hardEncode = false;
    @KeepMe
    public static boolean openGLESEnable = true;
    @KeepMe
    public static boolean openSLESEnable = false;
    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;
    @KeepMe
    public static String mediaCodecEncoderType = MediaCodecEncoderType.H264;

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
     * Stays 0 until a crop type is applied.
     */
    @KeepMe
    public static int bigVideoW = 0;
    @KeepMe
    public static int bigVideoH = 0;
    /**
     * Stays -1 until setBigStreamParams runs, and that method never stores a value below 1.
     */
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
    public static int cameraPreviewW = 0;
    @KeepMe
    public static int cameraPreviewH = 0;
    @KeepMe
    public static int customVideoEnable = 1;

    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    public static String encodeMode = "硬编";

    public static BlockingQueue eventQueue = new LinkedBlockingQueue<>();
    public static int callState = 0;

    private StarSocket socket;

    private StarVideoPusher videoPusher;

    @KeepMe
    private static List previewSizes;

    /**
     * Requires appContext to be set. A missing or unknown stored name falls back to the 360*640
     * big, 180*320 small configuration. Only a matched name refreshes videoSizeDesc; the fallback
     * leaves it unchanged.
     */
    private static XHConstants.XHCropTypeEnum getSavedCropType(){
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        String cropName = sp.getString("CropTypeEnum", XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH.toString());
        for(XHConstants.XHCropTypeEnum typeEnum:XHConstants.XHCropTypeEnum.values()){
            if(typeEnum.toString().equals(cropName)){
                // XHCropTypeEnumName is indexed by ordinal, so its entries must stay in enum
                // declaration order.
                videoSizeDesc = XHConstants.XHCropTypeEnumName[typeEnum.ordinal()];
                return typeEnum;
            }
        }
        return XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH;
    }
    /**
     * This refreshes videoSizeDesc before persisting. commit() writes synchronously, and its
     * result is ignored.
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
    public static String getMediaCodecEncoderType(){
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        // When nothing has been stored yet, the current in-memory encoder type is returned.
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
        // These are the same guards setCropType applies. With cropOverride set, only the current
        // cropTypeEnum passes. Otherwise only no-crop is refused.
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
        // An empty type name, or no supported color format for the encoder, rejects the codec
        // before anything is stored.
        if(mediaCodecEncoderType.length()==0
                || StarHardEncoder.findSupportedColorFormat(mediaCodecEncoderType)==0){
            return false;
        }
        // The class name is needed because the local variable shadows the static field.
        SelroBexCore.mediaCodecEncoderType = mediaCodecEncoderType;
        saveMediaCodecEncoderType(SelroBexCore.mediaCodecEncoderType);
        // This reapplies the current crop type so its settings are rebuilt for the new codec. The
        // result is ignored. cropTypeEnum must be non-null here, because switching on a null enum
        // throws NullPointerException.
        setCropType(cropTypeEnum);
        return true;
    }

    public static Boolean setCropType(XHConstants.XHCropTypeEnum cropType) {
        // With cropOverride on, the crop type is locked: any value other than the current one is
        // refused and nothing changes.
        if (cropOverride) {
            if (cropType != cropTypeEnum) {
                return false;
            }
        } else {
            if (cropType == XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE) {
                return false;
            }
        }
        int camPreviewW = 0;
        int camPreviewH = 0;
        // Cases that are not listed, such as the default, leave the required preview at 0*0, so
        // the size check below can never warn for them.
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
            // No-crop checks against whatever preview size is currently stored rather than a fixed
            // one.
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                camPreviewW = cameraPreviewW;
                camPreviewH = cameraPreviewH;
                break;
            default:
                break;
        }
        // warn when a camera's last listed preview size is smaller than the required one
        if (previewSizes != null && previewSizes.size() > 0) {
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
        // setHardEncode2(false) then forces soft encoding and persists that choice.
        SelroBexCore.cropTypeEnum = cropType;
        saveCropType(cropTypeEnum);
        // This is evaluated per crop change, so a later setHardEncode2 call uses the value
        // computed here.
        hardEncodeSupported = isSporrtHardEncode();
        applyCropDimensions(cropType);
        configureHardEncode(hardEncode);
        if (!hardEncodeSupported) {
            setHardEncode2(false);
        }
        return true;
    }

    /**
     * Every path stores the resulting HardEncode flag. It returns true only when hard encoding is
     * supported and configureHardEncode accepts the request, including a request to turn it off.
     */
    public static boolean setHardEncode2(boolean openhardEncode) {
        if(hardEncodeSupported){
            if( configureHardEncode(openhardEncode) ){
                // Crop dimensions are reapplied only after the encoder configuration succeeds.
                applyCropDimensions(cropTypeEnum);
                if(openhardEncode){
                    encodeMode = "硬编";
                    hardEncode = true;
                }else {
                    encodeMode = "软编";
                    hardEncode = false;
                }
                saveBooleanConfig("HardEncode", hardEncode);
                return true;
            }else{
                encodeMode = "软编";
                hardEncode = false;
                saveBooleanConfig("HardEncode", hardEncode);
                return false;
            }
        }else {
            encodeMode = "软编";
            hardEncode = false;
            saveBooleanConfig("HardEncode", hardEncode);
            return false;
        }
    }


    /**
     * This clamps fps to 1..30 and bitrate to 1..2000 before persisting. For example, (0, 5000) is
     * stored as (1, 2000).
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
        saveIntConfig("FpsBig", SelroBexCore.fpsBig);
        SelroBexCore.bitRateBig = bitrate;
        saveIntConfig("BitrateBig", SelroBexCore.bitRateBig);
    }

    /**
     * The small stream is clamped more tightly, with bitrate limited to 1..200. For example, (45,
     * 300) is stored as (30, 200).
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
        saveIntConfig("FpsSmall", SelroBexCore.fpsSmall);
        SelroBexCore.bitRateSmall = bitrate;
        saveIntConfig("BitrateSmall", SelroBexCore.bitRateSmall);
    }

    public boolean setOpenGLESEnable(boolean glesEnable) {
        openGLESEnable = glesEnable;
        saveBooleanConfig("OpenglEnable", openGLESEnable);
        return true;
    }

    public boolean setOpenSLESEnable(boolean slesEnable) {
        openSLESEnable = slesEnable;
        saveBooleanConfig("OpenslEnable", openSLESEnable);
        return true;
    }

    /**
     * The flag is stored as an int, with 1 for enabled and 0 for disabled.
     */
    public void setCustomVideoEnable(boolean videoEnable) {
        if (videoEnable) {
            customVideoEnable = 1;
            saveIntConfig("VideoEnable", customVideoEnable);
        } else {
            customVideoEnable = 0;
            saveIntConfig("VideoEnable", customVideoEnable);
        }
    }

    /**
     * Unlike the video settings, the URL setters only change the in-memory value and do not
     * persist anything.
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
    /**
     * This writes the same field as setVoipServerUrl, so whichever of the two is called last wins.
     */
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
     * Camera preview sizes are landscape (width greater than height), while the big and small
     * streams are portrait. A small size of 0*0 marks a configuration without a small stream.
     * Unlisted values leave every field unchanged.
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
            // No-crop keeps the camera preview size that the previous configuration left behind
            // and swaps it into portrait. For example, a 1280*720 preview gives a big stream of
            // 720*1280.
            case STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                bigVideoW = SelroBexCore.cameraPreviewH;
                bigVideoH = SelroBexCore.cameraPreviewW;
                break;
            default:
                break;
        }
    }
}
