/*
 * Central singleton for a real-time media SDK. Static fields hold the video encoding setup: a crop
 * choice fixes the big and small stream sizes, and a hardware probe opens a throwaway encoder for
 * each hardware stream to capture its SPS/PPS, falling back to software codecs when the probe
 * fails. Static helpers keep echo-cancellation settings in Android SharedPreferences and sync them
 * with an HTTP endpoint on worker threads. The instance forwards messaging, group, chatroom, VoIP,
 * live and loop-test requests to one StarSocket, and its inner StarSocketCallback routes socket
 * events back to the single listener registered for each kind. init(context) has to run before the
 * preference helpers and audio calls because they read the stored context and audio manager, and
 * login must come before sending because the stored user id becomes each message's sender.
 */
package com.selrobex.starrtcsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrobex.starrtcsdk.audio.StarAudioManager;
import com.selrobex.starrtcsdk.camera.StarCamera;
import com.selrobex.starrtcsdk.hard_codec.HardCodecUtil;
import com.selrobex.starrtcsdk.hard_codec.MediaCodecEncoderType;
import com.selrobex.starrtcsdk.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.hard_codec.StarHardEncoderConfigEnum;
import com.selrobex.starrtcsdk.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.im.callback.IStarVideoCallback;
import com.selrobex.starrtcsdk.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.im.listener.IStarIMErrorListener;
import com.selrobex.starrtcsdk.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.im.message.StarIMMessage;
import com.selrobex.starrtcsdk.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.im.message.StarIMMessageType;
import com.selrobex.starrtcsdk.live.StarLiveConfig;
import com.selrobex.starrtcsdk.live.StarLiveType;
import com.selrobex.starrtcsdk.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.live.StarLiveVideoSizeConfigType;
import com.selrobex.starrtcsdk.player.StarPlayer;
import com.selrobex.starrtcsdk.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.pusher.ScreenRecorder;
import com.selrobex.starrtcsdk.pusher.StarCodecTypeEnum;
import com.selrobex.starrtcsdk.pusher.StarCropTypeEnum;
import com.selrobex.starrtcsdk.pusher.StarMediaEcodeConfigEnum;
import com.selrobex.starrtcsdk.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;
import com.selrobex.starrtcsdk.utils.DeviceUtils;
import com.selrobex.starrtcsdk.utils.StarLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class StarManager {
    /**
     * Log tag for the instance-side calls; the static helpers log under their own literal tags
     * instead.
     */
    private String TAG_TEXT = "StarManager";
    /**
     * Application context stored by init. The AEC preference helpers call getSharedPreferences on
     * it, so they throw NullPointerException until init has run. The upload helpers also pass it
     * to the device-id lookup.
     */
    public static Context theContext;

    /**
     * Created lazily by getInstance on its first call and reused afterwards; every add*Listener
     * method returns it for chaining.
     */
    private static StarManager instance;
    /**
     * Credentials kept by login. userId is passed as the sender to every StarIMMessageBuilder call
     * here, so messages built before login receive a null sender id.
     */
    private String agentId;
    private String userId;
    private String userToken;
    private static String version = "v1.0.1";
    /**
     * Single socket, created in the constructor with a StarSocketCallback. Every IM, VoIP, live
     * and native media request of the instance goes through it, and its events come back through
     * that callback.
     */
    private StarSocket starSocket;
    /**
     * Filled when STAR_EVENT_VOIP_SCHEDULE_OK arrives. The CALLING_ACK and CALLING_FAIL branches
     * of dispatch read its target id and send it as the call payload, so those events rely on the
     * schedule event having come first.
     */
    private StarScheduleInfo scheduleInfo;

    /**
     * Each listener slot holds one listener: an add call replaces the previous one, a remove call
     * clears the slot, and logout clears all seven. dispatch and the message callbacks skip any
     * event whose slot is empty.
     */
    private IStarIMC2CListener c2cMsgListener;
    private IStarIMGroupListener groupMsgListener;
    private IStarVoipListener voipMsgListener;
    private IStarLiveListener liveMsgListener;
    private IStarUserStatusListener userStatusListener;
    private IStarIMErrorListener errorListener;
    private IStarIMChatroomListener chatroomListener;
    /**
     * Returns the fixed SDK version string held in the static field.
     */
    public static String version(){
        return version;
    }

    /**
     * Recomputed from hardEncode() by setVideoSizeConfig. While it is false, setHardEncodeConfig
     * refuses every change and returns false.
     */
    private static boolean hardEncodeEnabled = true;  // 是否允许硬编码（默认允许，如果芯片不支持会自动置否），硬编码开关
    public static boolean hardDecode = false;  // 是否允许硬解码，播放端开关，外部设置
    /**
     * Decides which of the two streams use the hardware encoder. configHardEncodeSetting resets it
     * to ALL_SF when the first probe fails, and setHardEncodEnable(false) pins it there.
     */
    public static StarHardEncoderConfigEnum hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW; // 硬编码设置
    public static boolean openGLESEnable = true;  // 是否使用 OpenGL ES 视图渲染
    public static boolean openSLESEnable = true; // 播放端是否使用OpenSL播放
    public static boolean ctrlFps = true;  // 编码丢帧率，是否执行

    /**
     * Also read directly by configHardEncodeSetting, which switches on this field rather than on a
     * parameter. It is passed to every StarVideoPusher built here.
     */
    public static StarCropTypeEnum  cropTypeEnum = StarCropTypeEnum.STAR_VIDEO_CROP_CONFIG_368BW_640BH_80SW_160SH; // 大小路长款，外部设置
    public static StarMediaEcodeConfigEnum mediaEncodeConfigEnum = StarMediaEcodeConfigEnum.STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H264_OPUS; //视频编码器，外部设置
    /**
     * Written only by setMediaEncodeConfig, after the device reports support for the new MIME
     * type; hardEncode() checks support for the value held here.
     */
    public static String mediaCodecEncoderType = MediaCodecEncoderType.AMIME_VIDEO_AVC; //视频编码器 ， 内部来定

    // 当前配置是否使用硬编码，且芯片支持所选编码类型
    public static boolean hardEncode(){
        // Starts true unless the split is ALL_SF, then drops to false when HardCodecUtil reports
        // no encoder for mediaCodecEncoderType. Example: SMALL_SF_BIG_HW with AVC supported gives
        // true; the same split with HEVC selected on a chip without an HEVC encoder gives false.
        boolean encode = hardEncoderConfigEnum != StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF;
        if(encode){
            if(HardCodecUtil.SupportVideoEncodeType(mediaCodecEncoderType)){

            }else{
                encode = false;
            }
        }
        return encode;
    }

    /**
     * Small stream size from configVideoSizeSetting; 0 by 0 means the crop type has no small
     * stream. The big size and the camera preview size are set in the same method.
     */
    public static int smallVideoW = 0,smallVideoH = 0,bigVideoW = 0,bigVideoH = 0; // 大小路宽高
    // 编码配置
    public static byte[] spsBig,ppsBig,spsSmall,ppsSmall; // 硬编大小路sps,pps
    /**
     * Committed copies of the locals computed in configHardEncodeSetting. Bit rates are in
     * kilobits and are multiplied by 1000 only when a probe encoder is built, so 500 here becomes
     * 500000 bits per second.
     */
    public static int encodeWidthBig = 0,encodeHeightBig = 0,fpsBig = 0,bitRateBig = 0; // 大路编码配置
    public static int encodeWidthSmall = 0,encodeHeightSmall = 0,fpsSmall = 0,bitRateSmall = 0; // 小路编码配置
    /**
     * Both stay null until the first configHardEncodeSetting commit. That both-null state is how
     * the method tells a first setup from a switch.
     */
    public static StarCodecTypeEnum bigCodecTypeEnum, smallCodecTypeEnum; // 编解码类型

    /**
     * The preview size is landscape while the big encode size is portrait: 640 by 480 for a 368 by
     * 640 big stream, and 1280 by 720 for 720 by 1280. Both are set in configVideoSizeSetting.
     */
    public static int cameraPreviewW, cameraPreviewH, cameraPreviewFramrate = 20000, cameraUploadInterval = 66; // 上传间隔(ms)：15帧 66, 20帧 50, 30帧 33

    /**
     * Maps a combined video/audio choice to a video MIME type only; the audio half does not affect
     * the result. Returns false and changes nothing when the choice matches no case or the device
     * lacks a hardware encoder for it. Otherwise it stores the type and reruns the whole size and
     * probe setup. Example: H265_OPUS selects HEVC; on a device whose HardCodecUtil check fails
     * for HEVC the call returns false and AVC stays in place.
     */
    public static boolean setMediaEncodeConfig(StarMediaEcodeConfigEnum config){
        String type = "";
        switch (config){
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H264_AAC:
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H264_OPUS:
                type = MediaCodecEncoderType.AMIME_VIDEO_AVC;
                break;
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H265_AAC:
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H265_OPUS:
                type = MediaCodecEncoderType.AMIME_VIDEO_HEVC;
                break;
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_VP9_AAC:
            case STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_VP9_OPUS:
                type = MediaCodecEncoderType.AMIME_VIDEO_VP9;
                break;
        }
        // The empty string remains only when the switch matched no case; the support check then
        // guards the stored type.
        if( type.length()==0 || !HardCodecUtil.SupportVideoEncodeType(type)){
            return false;
        }
        // The type is stored before setVideoSizeConfig because that call re-evaluates
        // hardEncode(), which checks support for this field.
        mediaCodecEncoderType = type;
        setVideoSizeConfig(cropTypeEnum);
        return true;
    }

    /**
     * Applies a crop type in a fixed order: store it, work out whether hardware encoding is
     * possible, set the sizes, then probe encoders with the current hardware split. When hardware
     * encoding is not possible, the last step switches to software for good through
     * setHardEncodEnable(false).
     */
    public static void setVideoSizeConfig(StarCropTypeEnum cropType){
        // Must be stored first, because configHardEncodeSetting switches on the static field and
        // not on the argument.
        cropTypeEnum = cropType;
        hardEncodeEnabled = hardEncode();
        configVideoSizeSetting(cropType);
        // On the first run, a failed probe rewrites the codec choice to software and
        // hardEncoderConfigEnum to ALL_SF. On later runs, a failed probe keeps the previous codec
        // state.
        configHardEncodeSetting(hardEncoderConfigEnum);
        if(!hardEncodeEnabled){
            setHardEncodEnable(false);
        }
    }

    /**
     * Re-probes with a new hardware split. Only when every hardware stream yields SPS and PPS does
     * it reapply the sizes of the current crop type. Returns false without probing while hardware
     * encoding is disabled. The new split reaches shared state through the codec enums and
     * parameter sets the probe commits; hardEncoderConfigEnum is not assigned here.
     */
    public static boolean setHardEncodeConfig(StarHardEncoderConfigEnum config){
        if(hardEncodeEnabled){
            if(configHardEncodeSetting(config)){
                configVideoSizeSetting(cropTypeEnum);
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Disabling first runs an ALL_SF probe while the flag still holds its old value, because
     * setHardEncodeConfig refuses when the flag is false. That probe builds no encoder and
     * succeeds, committing software codec types; then the label and split are pinned to software.
     * If the flag is already false, as when setVideoSizeConfig calls this, the probe is skipped
     * and only the pinning happens. Enabling only sets the flag.
     */
    public static void setHardEncodEnable(boolean b){
        if(!b){
            StarManager.setHardEncodeConfig(StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF);
            keepWatch_hardEncoderSetting = "软编";
            hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF;
        }
        hardEncodeEnabled = b;
    }

    /**
     * Fills sizes from the crop type in two passes: the first picks the small stream size, the
     * second the big size and the camera preview size. A crop value outside both lists zeroes the
     * small size but leaves the big and preview sizes as they were.
     */
    private static void configVideoSizeSetting(StarCropTypeEnum cropTypeEnum){
        switch (cropTypeEnum){
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_SMALL_NONE:  // 368 * 640 大路编码； 小路编码 ： 不使用
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_SMALL_NONE:
                smallVideoW = 0;
                smallVideoH = 0;
                break;

            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_80SW_160SH:   // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_80SW_160SH:  // 720 * 1280
                smallVideoW = 80;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_112SW_160SH:  // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_112SW_160SH: // 720 * 1280
                smallVideoW = 112;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_160SW_160SH:  // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_160SW_160SH: // 720 * 1280
                smallVideoW = 160;
                smallVideoH = 160;
                break;
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_176SW_320SH:  // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_176SW_320SH: // 720 * 1280
                smallVideoW = 176;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_240SW_320SH:  // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_240SW_320SH: // 720 * 1280
                smallVideoW = 240;
                smallVideoH = 320;
                break;
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_320SW_320SH:  // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_320SW_320SH: // 720 * 1280
                smallVideoW = 320;
                smallVideoH = 320;
                break;
            default:
                smallVideoW = 0;
                smallVideoH = 0;
                break;
        }
        // The second pass splits the crop types into the 368 by 640 family and the 720 by 1280
        // family, each with its own preview resolution.
        switch (cropTypeEnum){
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_SMALL_NONE: // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_80SW_160SH: // 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_112SW_160SH:// 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_160SW_160SH:// 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_176SW_320SH:// 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_240SW_320SH:// 368 * 640
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_320SW_320SH:// 368 * 640
                bigVideoW = 368;
                bigVideoH = 640;
                cameraPreviewW = 640;
                cameraPreviewH = 480;
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_SMALL_NONE:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_80SW_160SH:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_112SW_160SH:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_160SW_160SH:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_176SW_320SH:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_240SW_320SH:// 720 * 1280
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_320SW_320SH:// 720 * 1280
                bigVideoW = 720;
                bigVideoH = 1280;
                cameraPreviewW = 1280;
                cameraPreviewH = 720;
                break;
            default:
        }

    }

    /**
     * Builds candidate encode settings from cropTypeEnum and the given hardware split, probes a
     * hardware encoder for each stream the split marks as hardware, and commits the results to the
     * static fields. Returns true when every hardware stream produced both SPS and PPS, and true
     * without probing for ALL_SF. The first call, with both codec enums still null, commits sizes
     * in any case and falls back to software codecs on failure. Later calls commit everything on
     * success and nothing on failure.
     */
    private static boolean configHardEncodeSetting(StarHardEncoderConfigEnum config){

        // These locals shadow the static fields of the same names. The statics change only in the
        // commit step at the end, so a failed switch leaves the running setup intact.
        int encodeWidthBig = 0,encodeHeightBig = 0,fpsBig = 0,bitRateBig = 0; // 大路编码配置
        int encodeWidthSmall = 0,encodeHeightSmall = 0,fpsSmall = 0,bitRateSmall = 0; // 小路编码配置
        // Both start as NOT_USE, which is also what remains for a crop type or split that no case
        // below matches.
        StarCodecTypeEnum smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE,
                bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;

        // Each crop case fixes the size, frame rate and bit rate of both streams. The inner switch
        // then picks the soft or hard variant of each stream's codec type from the split. With no
        // small stream, the small type stays NOT_USE in every split.
        switch (cropTypeEnum){
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_SMALL_NONE:
                // Bit rates are in kilobits per second here; the probe multiplies them by 1000, so
                // 500 becomes 500000. Without a small stream the 368 by 640 big stream uses GOP15,
                // while the crop types that add a small stream pair it with GOP30.
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 0; encodeHeightSmall = 0; fpsSmall = 0; bitRateSmall = 0;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP15;
                        break;
                    // SMALL_HW_BIG_SF gives a soft big stream here, since this crop type has no
                    // small stream to encode.
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP15;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_SMALL_NONE:
                // The 720 by 1280 big stream runs at 800 kbps and keeps GOP15 whether or not a
                // small stream is present.
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 0; encodeHeightSmall = 0; fpsSmall = 0; bitRateSmall = 0;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;

            // Across these cases the small stream steps up from 80 by 160 at 50 kbps to 320 by 320
            // at 100 kbps, every one at 5 fps with GOP5. The big stream settings depend only on
            // the big family.
            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_80SW_160SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 80; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 50;
                // The four splits fill the two-by-two table of soft or hard for small and big. For
                // example, SMALL_HW_BIG_SF gives HW_80W_160H for the small stream and SF_368W_640H
                // with GOP30 for the big one.
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_80SW_160SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 80; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 50;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_80W_160H_FPS5_RATE50_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;


            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_112SW_160SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 112; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 60;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_112SW_160SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 112; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 60;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_112W_160H_FPS5_RATE60_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;


            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_160SW_160SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 160; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 70;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_160SW_160SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 160; encodeHeightSmall = 160; fpsSmall = 5; bitRateSmall = 70;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_160W_160H_FPS5_RATE70_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;


            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_176SW_320SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 176; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 80;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_176SW_320SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 176; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 80;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_176W_320H_FPS5_RATE80_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;


            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_240SW_320SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 240; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 90;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_240SW_320SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 240; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 90;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_240W_320H_FPS5_RATE90_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;

            case STAR_VIDEO_CROP_CONFIG_368BW_640BH_320SW_320SH:
                encodeWidthBig = 368; encodeHeightBig = 640; fpsBig = 15; bitRateBig = 500;
                encodeWidthSmall = 320; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 100;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    default:
                        break;
                }
                break;
            case STAR_VIDEO_CROP_CONFIG_720BW_1280BH_320SW_320SH:
                encodeWidthBig = 720; encodeHeightBig = 1280; fpsBig = 15; bitRateBig = 800;
                encodeWidthSmall = 320; encodeHeightSmall = 320; fpsSmall = 5; bitRateSmall = 100;
                switch (config){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_320W_320H_FPS5_RATE100_GOP5;
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    default:
                        break;
                }
                break;
        }

        // Probe stage: a StarHardEncoder is built only for the streams the split marks as
        // hardware, at the candidate size, frame rate and bit rate in bits per second. It is used
        // only to read its parameter sets.
        StarHardEncoder hardEncoderBig = null;
        StarHardEncoder hardEncoderSmall = null;
        // A constructor that throws leaves the variable null, because the assignment never
        // happens. The swallowed exception then shows up below as null SPS/PPS and a failed probe.
        try {
            switch (config){
                case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                    // Example: for 80 by 160 at 5 fps and 50 kbps the encoder is asked for 50000
                    // bits per second. The callback only logs what the encoder reports.
                    hardEncoderSmall = new StarHardEncoder(encodeWidthSmall,encodeHeightSmall,fpsSmall,bitRateSmall * 1000,new IStarCallback() {
                        @Override
                        public void callback(boolean reqSuccess, String statusCode, String data) {
                            StarLog.d("SPSPPS small","initVideoSize hardEncoderSmall callback reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                        }
                    });
                    break;
                case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                    hardEncoderSmall = new StarHardEncoder(encodeWidthSmall,encodeHeightSmall,fpsSmall,bitRateSmall * 1000,new IStarCallback() {
                        @Override
                        public void callback(boolean reqSuccess, String statusCode, String data) {
                            StarLog.d("SPSPPS big","initVideoSize hardEncoderSmall callback reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            if(hardEncoderSmall != null){
                hardEncoderSmall.close();
                hardEncoderSmall = null;
            }
        }

        // The big stream probe runs for the two splits with a hardware big stream, whether or not
        // the small probe succeeded.
        try {
            switch (config){
                case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                    hardEncoderBig = new StarHardEncoder(
                            encodeWidthBig,encodeHeightBig,fpsBig,bitRateBig * 1000,new IStarCallback() {
                        @Override
                        public void callback(boolean reqSuccess, String statusCode, String data) {
                            StarLog.d("StarManager","initVideoSize hardEncoderBig callback reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            if(hardEncoderBig != null){
                hardEncoderBig.close();
                hardEncoderBig = null;
            }
        }

        // Parameter sets are read and each probe encoder is closed at once, so no probe encoder
        // stays open after this method. A stream that was not probed keeps null arrays.
        byte[] spsSmall = null,ppsSmall = null,spsBig = null,ppsBig = null;

        if(hardEncoderSmall != null) {
            spsSmall = hardEncoderSmall.getSPS();
            ppsSmall = hardEncoderSmall.getPPS();
            hardEncoderSmall.close();
            hardEncoderSmall = null;
        }

        if(hardEncoderBig != null) {
            spsBig = hardEncoderBig.getSPS();
            ppsBig = hardEncoderBig.getPPS();
            hardEncoderBig.close();
            hardEncoderBig = null;
        }
        // Success needs both arrays of every hardware stream; ALL_SF has no case and stays true.
        // Example: SMALL_HW_BIG_HW where the big encoder gives SPS but no PPS fails as a whole,
        // even if the small pair is complete.
        boolean hardEnSuccess = true;
        switch (config){
            case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                if(spsSmall == null || ppsSmall == null){
                    hardEnSuccess = false;
                }
                break;
            case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                if(spsBig == null || ppsBig == null){
                    hardEnSuccess = false;
                }
                break;
            case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:

                if(spsSmall == null || ppsSmall == null){
                    hardEnSuccess = false;
                }
                if(spsBig == null || ppsBig == null){
                    hardEnSuccess = false;
                }
                break;
        }

        // First setup: the sizes are committed even when the probe fails, so the streams get
        // dimensions either way. On success the codec types and parameter sets are taken as
        // computed.
        if(StarManager.smallCodecTypeEnum == null && StarManager.bigCodecTypeEnum == null ){ // 初次进入 ， 必须要填写结果
            StarManager.encodeWidthBig = encodeWidthBig; StarManager.encodeHeightBig = encodeHeightBig; StarManager.fpsBig = fpsBig; StarManager.bitRateBig = bitRateBig;
            StarManager.encodeWidthSmall = encodeWidthSmall; StarManager.encodeHeightSmall = encodeHeightSmall; StarManager.fpsSmall = fpsSmall; StarManager.bitRateSmall = bitRateSmall;
            if(hardEnSuccess){
                // 采用本次配置
                StarManager.smallCodecTypeEnum = smallCodecTypeEnum;
                StarManager.bigCodecTypeEnum = bigCodecTypeEnum;
                StarManager.spsBig = spsBig;
                StarManager.ppsBig = ppsBig;
                StarManager.spsSmall = spsSmall;
                StarManager.ppsSmall = ppsSmall;
            }else{
                // 硬编失败，切换成软编
                switch (smallCodecTypeEnum){
                    // The failure path maps each hardware small type to the software type with the
                    // same size, rate and GOP; soft types and NOT_USE fall through unchanged.
                    // Example: HW_112W_160H_FPS5_RATE60_GOP5 becomes
                    // SF_112W_160H_FPS5_RATE60_GOP5.
                    case STAR_VIDEO_ENC_CONFIG_HW_80W_160H_FPS5_RATE50_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_80W_160H_FPS5_RATE50_GOP5;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_112W_160H_FPS5_RATE60_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_112W_160H_FPS5_RATE60_GOP5;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_160W_160H_FPS5_RATE70_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_160W_160H_FPS5_RATE70_GOP5;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_176W_320H_FPS5_RATE80_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_176W_320H_FPS5_RATE80_GOP5;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_240W_320H_FPS5_RATE90_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_240W_320H_FPS5_RATE90_GOP5;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_320W_320H_FPS5_RATE100_GOP5:
                        smallCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_320W_320H_FPS5_RATE100_GOP5;
                        break;
                }
                // The same mapping for the big stream, covering both GOP variants of both big
                // sizes.
                switch (bigCodecTypeEnum){
                    case STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP15:
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP15;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_368W_640H_FPS15_RATE500_GOP30:
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_368W_640H_FPS15_RATE500_GOP30;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP15:
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP15;
                        break;
                    case STAR_VIDEO_ENC_CONFIG_HW_720W_1280H_FPS15_RATE800_GOP30:
                        bigCodecTypeEnum = StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_SF_720W_1280H_FPS15_RATE800_GOP30;
                        break;
                }
                // The parameter set statics are not written on this path, so they keep whatever
                // they held before.
                StarManager.smallCodecTypeEnum = smallCodecTypeEnum;
                StarManager.bigCodecTypeEnum = bigCodecTypeEnum;
                // Switching the global split to ALL_SF makes later hardEncode() calls return
                // false, so the next setVideoSizeConfig disables hardware encoding.
                hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF;
            }
        }else{ // 切换逻辑，编解码配置已经存在
            // Switching an existing setup: on success the sizes, codec types and parameter sets
            // are replaced together. On failure every static keeps the previous setup, and the
            // false result tells the caller.
            if(hardEnSuccess){
                // 采用本次配置
                StarManager.encodeWidthBig = encodeWidthBig; StarManager.encodeHeightBig = encodeHeightBig; StarManager.fpsBig = fpsBig; StarManager.bitRateBig = bitRateBig;
                StarManager.encodeWidthSmall = encodeWidthSmall; StarManager.encodeHeightSmall = encodeHeightSmall; StarManager.fpsSmall = fpsSmall; StarManager.bitRateSmall = bitRateSmall;

                StarManager.smallCodecTypeEnum = smallCodecTypeEnum;
                StarManager.bigCodecTypeEnum = bigCodecTypeEnum;
                StarManager.spsBig = spsBig;
                StarManager.ppsBig = ppsBig;
                StarManager.spsSmall = spsSmall;
                StarManager.ppsSmall = ppsSmall;
            }else{
                // 沿用上一次的配置
            }
        }

        // Concatenating byte arrays logs their type and identity hash, not their contents; that is
        // enough to tell null from set.
        StarLog.d("SPSPPS","initVideoSize sps="+StarManager.spsBig+"|pps="+StarManager.ppsBig+"|spsSmall="+StarManager.spsSmall+"|ppsSmall="+StarManager.ppsSmall);
        StarLog.d("SPSPPS","====================================================================================");
        return hardEnSuccess;
    }

    // -------------- 保持阅读变量

    public static String keepWatch_videoSize = "大图：368*640 | 小图：80*160";
    /**
     * Display labels for diagnostics. Within this class only keepWatch_hardEncoderSetting is
     * reassigned, by setHardEncodEnable.
     */
    public static String keepWatch_mediaEncodeConfig = "视频 H264 | 音频 OPUS";
    public static String keepWatch_hardEncoderSetting = "小图软编 | 大图硬编";
    /**
     * Upload id recorded by startKeepWatch for the current diagnostics run.
     */
    public static int keepWatch_upId = 0; // 观察上行
    /**
     * Frame counter sampled by the keep-watch timer. Each tick queues its value and resets it to
     * 0, so a queued number is the count for about the last second.
     */
    public static int keepWatch_FPS = 0;
    /**
     * Receives one count per second while watching, and -1 from stopKeepWatch as the end marker.
     * With no capacity given, LinkedBlockingQueue is bounded only by Integer.MAX_VALUE, so put
     * does not block in practice.
     */
    public static BlockingQueue fpsQueue = new LinkedBlockingQueue<>();
    private static Timer keepWatchTimer;
    private static TimerTask keepWatchTimerTask;

    /**
     * Restarts the once-per-second sampler. Any previous timer is cancelled first, so only one
     * sampler feeds fpsQueue. The first sample is taken 1000 ms after the call. Example: if 14
     * frames were counted during that second, 14 is queued and the counter restarts from 0.
     */
    public static void startKeepWatch(int upId) { // 开始保持观察日志
        keepWatch_upId = upId;

        if(keepWatchTimer != null) {
            keepWatchTimer.cancel();
            keepWatchTimerTask.cancel();
            keepWatchTimer = null;
            keepWatchTimerTask = null;
        }
        keepWatchTimer = new Timer();
        keepWatchTimerTask = new TimerTask() {
            @Override
            public void run() {
                try { // 放入队列帧率
                    fpsQueue.put(keepWatch_FPS);
                    keepWatch_FPS = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        keepWatchTimer.schedule(keepWatchTimerTask, 1000, 1000);
    }

    /**
     * Cancels the sampler and queues -1 even when no sampler was running, so a consumer blocked on
     * fpsQueue wakes up. Counts queued before the marker stay in the queue.
     */
    public static void stopKeepWatch() { // 停止保持观察日志
        if(keepWatchTimer != null) {
            keepWatchTimer.cancel();
            keepWatchTimerTask.cancel();
            keepWatchTimer = null;
            keepWatchTimerTask = null;
        }
        try { // 放入结束标记
            fpsQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ------- 在线获取延时的处理
    public static int getAECConfigMic(){
        // AEC settings live in one private SharedPreferences store under three integer keys. The
        // mic source defaults to the ordinal of AEC_CONFIG_MIC_NONE; the delay and the
        // native-support flag default to 0 until getDelayOnline or a setter stores a value.
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        return prefer.getInt("AEC_CONFIG_MIC", StarSocket.AEC_CONFIG_MIC.AEC_CONFIG_MIC_NONE.ordinal());
    }

    public static void setAECConfigMic(int configMic){
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("AEC_CONFIG_MIC", configMic);
        // commit writes synchronously on the calling thread; for getDelayOnline that is its worker
        // thread.
        editor.commit();
    }

    public static int getAECConfigDelay(){
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        return prefer.getInt("AEC_CONFIG_DELAY", 0);
    }

    public static void setAECConfigDelay(int configDelay){
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("AEC_CONFIG_DELAY", configDelay);
        editor.commit();
    }

    public static int getAECNativeSuport(){
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        return prefer.getInt("AEC_CONFIG_NATIVE_SUPORT", 0);
    }

    public static void setAECNativeSuport(int nsa){
        SharedPreferences prefer = theContext.getSharedPreferences("cn.starconnect.starav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("AEC_CONFIG_NATIVE_SUPORT", nsa);
        editor.commit();
    }

    /**
     * Fetches this device model's AEC settings on a new thread per call. A 200 reply whose JSON
     * status is 1 stores data.delay, data.source and data.native_aec_support and reports true with
     * the raw body. Any other status reports false with the body, a non-200 code reports false
     * with "responseCode", and an exception reports false with its class name. The callback runs
     * on the worker thread.
     */
    public static void getDelayOnline(final IStarCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter printWriter = null;
                BufferedReader bufferedReader = null;
                HttpURLConnection postConn = null;
                StringBuffer responseResult = new StringBuffer();
                // ProtocolException and MalformedURLException are subclasses of IOException, so
                // they are caught before it to get their own labels.
                try {
                    String serverUrl = "http://203.0.113.10/agent_api/se/aec/config.php";
                    // Model and brand are sent as a form-style body; the same string is appended
                    // to the URL only in the log line.
                    String postData = "model=" + DeviceUtils.getModel()+"&brand="+ DeviceUtils.getBrand();
                    StarLog.d("reportDelayOnline", "====== getDelayOnline url======" + serverUrl + "?" + postData);
                    URL getUrl = new URL(serverUrl);
                    postConn = (HttpURLConnection) getUrl.openConnection();
                    postConn.setRequestMethod("POST");
                    postConn.setDoOutput(true); //使用URL连接进行输出
                    postConn.setDoInput(true); //使用URL连接进行输入
                    // The body is written and flushed before getResponseCode, which completes the
                    // request and waits for the reply.
                    printWriter = new PrintWriter(postConn.getOutputStream());
                    //发送请求参数
                    printWriter.print(postData);
                    //flush输出流的缓冲
                    printWriter.flush();
                    int responseCode = postConn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        StarLog.d("reportDelayOnline", "====== getDelayOnline responseCode======" + responseCode);
                        callback.callback(false, "", "responseCode");
                    } else {
                        // Lines are joined without separators, which does not matter to the JSON
                        // parser.
                        bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            responseResult.append(line);
                        }
                        String retStr = responseResult.toString();
                        StarLog.d("reportDelayOnline", "======getDelayOnline  retStr======" + retStr);
                        JSONObject jsonObject = new JSONObject(retStr);
                        // getInt throws JSONException when a key is absent or not numeric, which
                        // leads to the JSONException branch. Example:
                        // {"status":1,"data":{"delay":120,"source":1,"native_aec_support":0}}
                        // stores delay 120, source 1 and support 0.
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int delay = data.getInt("delay");
                            int micSrc = data.getInt("source");
                            int nsa = data.getInt("native_aec_support");
                            // Preferences are written before the callback runs, so the callback
                            // can read the new values through the getters.
                            setAECConfigDelay(delay);
                            setAECConfigMic(micSrc);
                            setAECNativeSuport(nsa);
                            callback.callback(true, "", retStr);
                        } else {
                            callback.callback(false, "", retStr);
                        }
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "ProtocolException");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "MalformedURLException");
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "JSONException");
                }
            }
        }).start();
    }

    /**
     * Uploads a measured delay together with the device id, brand, model and system version on a
     * fire-and-forget thread. The reply or error is only logged, and nothing is stored locally.
     */
    public static void reportDelayOnline(final int delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter printWriter = null;
                BufferedReader bufferedReader = null;
                HttpURLConnection postConn = null;
                StringBuffer responseResult = new StringBuffer();
                try {
                    String serverUrl = "http://203.0.113.10/agent_api/se/aec/report.php";
                    String postData = "uuid=" + DeviceUtils.getDeviceID(theContext)+"&brand="+ DeviceUtils.getBrand()+
                            "&model=" + DeviceUtils.getModel()+"&version="+ DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+"&delay="+delay;
                    StarLog.d("reportDelayOnline", "====== url======" + serverUrl + "?" + postData);
                    URL getUrl = new URL(serverUrl);
                    postConn = (HttpURLConnection) getUrl.openConnection();
                    postConn.setRequestMethod("POST");
                    postConn.setDoOutput(true); //使用URL连接进行输出
                    postConn.setDoInput(true); //使用URL连接进行输入
                    printWriter = new PrintWriter(postConn.getOutputStream());
                    //发送请求参数
                    printWriter.print(postData);
                    //flush输出流的缓冲
                    printWriter.flush();
                    int responseCode = postConn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        StarLog.d("reportDelayOnline", "====== reportDelayOnline responseCode======" + responseCode);
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            responseResult.append(line);
                        }
                        String retStr = responseResult.toString();
                        StarLog.d("reportDelayOnline", "====== reportDelayOnline retStr======" + retStr);
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the full AEC record (delay, mic source, native support) for this device. Status 1 in
     * the reply calls back true, any other status calls back false, both with empty data. HTTP and
     * parse failures report false with a label, as in getDelayOnline. Local preferences are not
     * updated here.
     */
    public static void updateDelayOnline(final int delay, final int micSrc, final int nativeSupport, final IStarCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintWriter printWriter = null;
                BufferedReader bufferedReader = null;
                HttpURLConnection postConn = null;
                StringBuffer responseResult = new StringBuffer();
                try {
                    String serverUrl = "http://203.0.113.10/agent_api/se/aec/update.php";
                    String postData = "uuid=" + DeviceUtils.getDeviceID(theContext)+"&brand="+ DeviceUtils.getBrand()+
                            "&model=" + DeviceUtils.getModel()+"&version="+ DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+"&delay="+delay+"&source="+micSrc+
                            "&native_aec_support="+nativeSupport;
                    StarLog.d("reportDelayOnline", "====== url======" + serverUrl + "?" + postData);
                    URL getUrl = new URL(serverUrl);
                    postConn = (HttpURLConnection) getUrl.openConnection();
                    postConn.setRequestMethod("POST");
                    postConn.setDoOutput(true); //使用URL连接进行输出
                    postConn.setDoInput(true); //使用URL连接进行输入
                    printWriter = new PrintWriter(postConn.getOutputStream());
                    //发送请求参数
                    printWriter.print(postData);
                    //flush输出流的缓冲
                    printWriter.flush();
                    int responseCode = postConn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        StarLog.d("reportDelayOnline", "====== reportDelayOnline responseCode======" + responseCode);
                        callback.callback(false, "", "responseCode");
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            responseResult.append(line);
                        }
                        String retStr = responseResult.toString();
                        // Parsing happens before logging, so a body that is not JSON goes to the
                        // JSONException branch without being logged.
                        JSONObject jsonObject = new JSONObject(retStr);
                        int status = jsonObject.getInt("status");
                        StarLog.d("reportDelayOnline", "====== reportDelayOnline retStr======" + retStr);
                        if(status == 1){
                            callback.callback(true, "", "");
                        }else{
                            callback.callback(false, "", "");
                        }
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "ProtocolException");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "MalformedURLException");
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false, "", "JSONException");
                }
            }
        }).start();
    }

    /**
     * Last known headset state. setHeadSetState acts only on a change, so repeated reports of the
     * same state do not reach updateHeadSetState.
     */
    public static boolean headSetState = false;
    public static void setHeadSetState(boolean b){
        if(b != headSetState){
            headSetState = b;
            updateHeadSetState();
        }
    }
    /**
     * Logs whether an external playback device is attached and passes the same flag to
     * setSpeakerPhoneOn.
     */
    private static void updateHeadSetState(){
        if(headSetState){
            StarLog.d("StarManager@@"," 有 外接音频播放设备");
        }else{
            StarLog.d("StarManager@@"," 无 外接音频播放设备");
        }
        setSpeakerPhoneOn(headSetState);
    }

    public static void setSpeakerPhoneOn(boolean b){
    }

    /**
     * Call state: isVoipBusy together with voipTargetId marks the peer of the current call. While
     * it is set, getControlMessage answers calls from any other user with BUSY; the refuse, hangup
     * and busy paths reset both fields.
     */
    private boolean isVoipBusy = false;
    private String voipTargetId = "";

    /**
     * Pusher for VoIP and live sessions. It is created once the needed players exist, started on
     * the socket's ready events, and stopped and nulled on the end paths.
     */
    private StarVideoPusher videoPusher;
    /**
     * Pusher for the loop test, kept apart from videoPusher so stopLoopTest does not touch a call
     * or live session.
     */
    private StarVideoPusher loopPusher;
    private StarVideoPusher livePusher;

    /**
     * Participants with views: initLive adds the local user with upId -1, meetingAddUser adds
     * remote ones, meetingRemoveUser drops matching entries, and stopLive clears the list.
     */
    private List<StarLiveUserInfo> mcUserList;
    /**
     * One download-size byte per upload slot, seven slots in all, so any upId used as an index
     * must be 0 to 6. setBigVideo sends the array to the socket, and stopLive may rebuild it.
     */
    private byte[] videoSizeConfig ;

    /**
     * Created in init; startAudioManager and stopAudioManager throw NullPointerException before
     * then.
     */
    private StarAudioManager starAudioManager;

    /**
     * Wires the socket to the inner callback before anything else can send. Starts with an empty
     * participant list and all seven slots at 1.
     */
    private StarManager() {
        starSocket = new StarSocket(new StarSocketCallback());
        mcUserList = new ArrayList<>();
        videoSizeConfig = new byte[]{1,1,1,1,1,1,1};
    }

    /**
     * Creates the single instance on first use. The constructor builds the socket, so the first
     * getInstance call has that side effect.
     */
    public static StarManager getInstance() {
        if (instance == null) {
            instance = new StarManager();
        }
        return instance;
    }

    /**
     * Stores the context for the static helpers, builds the audio manager and applies the current
     * crop type. That last step runs the encoder probe, so codec types, sizes and SPS/PPS are
     * ready before any pusher is built.
     */
    public void init(Context context){
        theContext = context;
        starAudioManager = new StarAudioManager(context);
        setVideoSizeConfig(cropTypeEnum);
    }

    public void startAudioManager(){
        starAudioManager.start();
    }
    public void stopAudioManager(){
        starAudioManager.stop();
    }

    /**
     * Stops the socket's audio recorder without leaving the session; resumeAudioRecorder restarts
     * it.
     */
    public void pauseAudioRecorder(){
        starSocket.stopAudioRecorder();
    }

    public void resumeAudioRecorder(){
        starSocket.startAudioRecorder();
    }

    /**
     * The ids are stored before the socket login, so messages sent afterwards carry this uid. The
     * outcome arrives as SOCK_AGENT_LOGIN_SUCCESS or a failure event on the user status listener.
     */
    public void login(Context context,String agentId,String uid,String agentToken) {
        StarLog.d(TAG_TEXT, "login: " + agentId + "||" + uid);
        userId = uid;
        userToken = agentToken;
        this.agentId = agentId;
        starSocket.login(context,agentId,uid,agentToken);
    }
    /**
     * Clears every listener slot before logging out of the socket, so events raised during or
     * after logout reach no caller code.
     */
    public void logout(){
        StarLog.d(TAG_TEXT, "logout ");
        if (c2cMsgListener != null) {
            c2cMsgListener = null;
        }
        if (groupMsgListener != null) {
            groupMsgListener = null;
        }
        if (voipMsgListener != null) {
            voipMsgListener = null;
        }
        if (liveMsgListener != null) {
            liveMsgListener = null;
        }
        if (userStatusListener != null) {
            userStatusListener = null;
        }
        if (errorListener != null) {
            errorListener = null;
        }
        if (chatroomListener != null) {
            chatroomListener = null;
        }
        starSocket.logout();
    }

    /**
     * Replaces any registered C2C listener and returns the singleton so registrations can be
     * chained, e.g. getInstance().addC2CListener(a).addGroupListener(b).
     */
    public StarManager addC2CListener(IStarIMC2CListener listener) {
        StarLog.d(TAG_TEXT, "addC2CListener: " + listener);
        c2cMsgListener = listener;
        return getInstance();
    }

    /**
     * Clears the slot whatever listener is passed; the argument is used only in the log line. The
     * other remove methods behave the same way.
     */
    public void removeC2CListener(IStarIMC2CListener listener) {
        StarLog.d(TAG_TEXT, "removeC2CListener: " + listener);
        c2cMsgListener = null;
    }

    public StarManager addGroupListener(IStarIMGroupListener listener) {
        StarLog.d(TAG_TEXT, "addGroupListener: " + listener);
        groupMsgListener = listener;
        return getInstance();
    }

    public void removeGroupListener(IStarIMGroupListener listener) {
        StarLog.d(TAG_TEXT, "removeGroupListener: " + listener);
        groupMsgListener = null;
    }

    public StarManager addUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(TAG_TEXT, "addUserStatusListener: " + listener);
        userStatusListener = listener;
        return getInstance();
    }

    public void removeUserStatusListener(IStarUserStatusListener listener) {
        StarLog.d(TAG_TEXT, "removeUserStatusListener: " + listener);
        userStatusListener = null;
    }

    public StarManager addVoipMessageListener(IStarVoipListener listener) {
        StarLog.d(TAG_TEXT, "addVoipMessageListener: " + listener);
        voipMsgListener = listener;
        return getInstance();
    }

    public void removeVoipMessageListener(IStarVoipListener listener) {
        StarLog.d(TAG_TEXT, "removeVoipMessageListener: " + listener);
        voipMsgListener = null;
    }


    public StarManager addLiveMessageListener(IStarLiveListener listener) {
        StarLog.d(TAG_TEXT, "addLiveMessageListener: " + listener);
        liveMsgListener = listener;
        return getInstance();
    }

    public void removeLiveMessageListener(IStarLiveListener listener) {
        StarLog.d(TAG_TEXT, "removeLiveMessageListener: " + listener);
        liveMsgListener = null;
    }

    public StarManager addErrorListener(IStarIMErrorListener listener) {
        StarLog.d(TAG_TEXT, "addErrorListener: " + listener);
        errorListener = listener;
        return getInstance();
    }

    public void removeErrorListener(IStarIMErrorListener listener) {
        StarLog.d(TAG_TEXT, "removeErrorListener: " + listener);
        errorListener = null;
    }

    public StarManager addChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(TAG_TEXT, "addChatroomListener: " + listener);
        chatroomListener = listener;
        return getInstance();
    }

    public void removeChatroomListener(IStarIMChatroomListener listener) {
        StarLog.d(TAG_TEXT, "removeChatroomListener: " + listener);
        chatroomListener = null;
    }

    /**
     * Builds a C2C message with the logged-in user as sender and returns it to the caller.
     * Delivery results come back through dispatch as SOCK_SEND_MSG_SUCESS to the C2C listener.
     */
    public StarIMMessage sendMessage(String targetId, String data){
        StarIMMessage msg = StarIMMessageBuilder.getC2CMessage(userId,targetId,data);
        StarLog.d(TAG_TEXT, "sendMessage:"+msg.toJson());
        starSocket.sendMessage(msg);
        return msg;
    }
    /**
     * Builds the same message as sendMessage but hands it to the socket's online-send path, which
     * sendVoipMessage also uses for call control.
     */
    public StarIMMessage sendOnlineMessage(String targetId, String data){
        StarIMMessage msg = StarIMMessageBuilder.getC2CMessage(userId,targetId,data);
        StarLog.d(TAG_TEXT, "sendOnlineMessage:"+msg.toJson());
        starSocket.sendOnlineMessage(msg);
        return msg;
    }

    /**
     * Group requests return nothing. Each result arrives through dispatch as a SOCK_*_GROUP
     * success or failure event, with a string payload for the group listener.
     */
    public void createGroup(String desc){
        StarLog.d(TAG_TEXT, "createGroup:"+desc);
        starSocket.createGroup(desc);
    }
    public void deleteGroup(String groupId){
        StarLog.d(TAG_TEXT, "deleteGroup:"+groupId);
        starSocket.deleteGroup(groupId);
    }
    public void addUserToGroup(String groupId,String userIds){
        StarLog.d(TAG_TEXT, "addUserToGroup:"+groupId+" userIds:"+userIds);
        starSocket.addUserToGroup(groupId,userIds);
    }
    public void deleteUserFromGroup(String groupId,String userIds){
        StarLog.d(TAG_TEXT, "deleteUserFromGroup:"+groupId+" userIds:"+userIds);
        starSocket.deleteUserFromGroup(groupId,userIds);
    }
    public void groupPushIgnore(String groupId){
        StarLog.d(TAG_TEXT, "groupPushIgnore:"+groupId);
        starSocket.setGroupPushIgnore(groupId);
    }
    public void groupPushUnIgnore(String groupId){
        StarLog.d(TAG_TEXT, "groupPushIgnore:"+groupId);
        starSocket.unsetGroupPushIgnore(groupId);
    }

    /**
     * atUsers goes both into the message and to the socket as a separate argument. The send
     * outcome comes back as SOCK_SEND_GROUP_MSG_SUCESS or SOCK_SEND_GROUP_MSG_FAILED with an
     * Integer payload.
     */
    public StarIMMessage sendGroupMessage(String groupId, String atUsers, String data){
        StarIMMessage msg = StarIMMessageBuilder.getGroupMessage(userId,groupId,atUsers,data);
        StarLog.d(TAG_TEXT, "sendGroupMessage:"+atUsers+" msg:"+msg.toJson());
        starSocket.sendGroupMessage(atUsers, msg);
        return msg;
    }

    /**
     * Chatroom results come back as STAR_CHATROOM_EVENT_* events. Most carry colon-separated text,
     * which dispatch splits before calling the chatroom listener.
     */
    public void createChatroom(String roomDesc){
        StarLog.d(TAG_TEXT, "createChatRoom");
        starSocket.createChatRoom(roomDesc);
    }

    public void joinChatroom(String roomId){
        StarLog.d(TAG_TEXT, "joinChatRoom");
        starSocket.joinChatRoom(roomId);
    }
    public void exitChatroom(){
        StarLog.d(TAG_TEXT, "quitChatRoom");
        starSocket.exitChatroom();
    }
    public StarIMMessage sendChatroomMessage(String roomId, String data){
        StarIMMessage msg = StarIMMessageBuilder.getGhatRoomMessage(userId,roomId,data);
        StarLog.d(TAG_TEXT, "sendChatRoomMessage:"+msg.toJson());
        starSocket.sendChatRoomMessage(msg);
        return msg;
    }
    /**
     * Built like a room message; the recipient is given to the socket separately rather than
     * inside the message.
     */
    public StarIMMessage sendChatroomPrivateMessage(String targetId, String roomId, String data){
        StarIMMessage msg = StarIMMessageBuilder.getGhatRoomMessage(userId,roomId,data);
        StarLog.d(TAG_TEXT, "sendChatRoomMessage");
        starSocket.sendChatRoomPrivateMessage(targetId,msg);
        return msg;
    }
    /**
     * The parameter userId names the user to ban and hides the field of the same name inside this
     * method.
     */
    public void banToSendMessage(String userId,int banTime){
        StarLog.d(TAG_TEXT, "banToSendMessage:"+userId+" tims:"+banTime);
        starSocket.banToSendMsg(userId,banTime);
    }
    public void kickOutUser(String banUserId){
        StarLog.d(TAG_TEXT, "kickOutUser:"+banUserId);
        starSocket.kickOutUser(banUserId);
    }
    public void deleteChatRoom(){
        StarLog.d(TAG_TEXT, "deleteChatRoom");
        starSocket.deleteChatRoom();
    }
    public void queryRoomOnlineNumber(String roomId){
        StarLog.d(TAG_TEXT, "queryRoomOnlineNumber:"+roomId);
        starSocket.queryRoomOnlineNumber(roomId);
    }
    // --------------------------- voip ---------------------------
    private Context voipContext;
    /**
     * Saved by the public initVoip so the caller side can finish player and pusher setup later.
     * That happens when the schedule event arrives and dispatch passes these fields to the private
     * initVoip.
     */
    private StarLiveConfig voipLiveConfig;
    private StarPlayer voipTargetPlayer;
    private StarPlayer voipSelfPlayer;
    private IStarCallback voipCallCallback;
    private Boolean isVoipCaller;

    /**
     * Entry point for a call on both sides. The caller first asks the socket for a schedule, and
     * its players are wired only after STAR_EVENT_VOIP_SCHEDULE_OK; the callee wires them at once.
     * isCaller is a Boolean that is unboxed in the test, so null throws NullPointerException.
     */
    public void initVoip(Boolean isCaller,String targetId, Context context,
                         StarLiveConfig config,
                         StarPlayer targetPlayer, StarPlayer selfPlayer,
                         IStarCallback callback){
        isVoipBusy = true;
        voipContext = context;
        voipLiveConfig = config;
        voipTargetId = targetId;
        voipTargetPlayer = targetPlayer;
        voipSelfPlayer = selfPlayer;
        voipCallCallback = callback;
        isVoipCaller = isCaller;
        if(isVoipCaller){
            voipSchedule(targetId);
        }else{
            initVoip(voipContext,voipLiveConfig,voipTargetPlayer,voipSelfPlayer,voipCallCallback);
        }
    }

    /**
     * Registers one callback on both players. Once both surfaces exist, it binds the remote view
     * to slot 0 and the local preview as the big stream, then builds the VoIP pusher and forwards
     * the pusher's result to the caller's callback. Pushing starts later, on CALLING_OK or
     * RESPONSE_OK.
     */
    private void initVoip(final Context context,final StarLiveConfig liveConfig,
                          final StarPlayer targetPlayer, final StarPlayer selfPlayer,
                          final IStarCallback callback){
        IStarVideoCallback videoCallback = new IStarVideoCallback() {
            // The counter belongs to this callback object, which both players share. Example:
            // target created gives 1, self created gives 2 and triggers setup; a third onCreated
            // would not set up again.
            int createdCount = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + createdCount + " created!!!!!!!!!!!!!!!!!!!");
                createdCount++;
                if (createdCount == 2) {
                    setVideoView(0, targetPlayer);
                    setPreviewVideoView(1, selfPlayer);
                    videoPusher = new StarVideoPusher(
                            context,
                            liveConfig,
                            cropTypeEnum,
                            StarVideoPusher.PUSHER_TYPE_VOIP,
                            new IStarCallback() {
                                @Override
                                public void callback(boolean reqSuccess, String statusCode, String data) {
                                    if (!reqSuccess) {
                                        StarLog.d("", "StarVideoPusher Error!!!!!!!!!!!!!!!!!!!");
                                    }
                                    // The pusher's result is passed through unchanged; failures
                                    // are logged first.
                                    callback.callback(reqSuccess, statusCode, data);
                                }
                            }
                    );
                }
            }

            @Override
            public void onError(int code) {
                StarLog.d("", "StarPlayer " + createdCount + " Error!!!!!!!!!!!!!!!!!!!");
                // A player error tears down through stopLoopTest, which stops the loop pusher and
                // clears the socket's GL views.
                stopLoopTest();
            }
        };
        targetPlayer.addCallback(videoCallback);
        selfPlayer.addCallback(videoCallback);
    }

    /**
     * Marks the call busy before scheduling, so an incoming call from anyone else in the meantime
     * is answered with BUSY.
     */
    private void voipSchedule(String targetId){
        isVoipBusy = true;
        voipTargetId = targetId;
        starSocket.startVoipSchedule(userId, targetId);
    }

    /**
     * Control messages carry a code and a payload and go out through the online path; the
     * receiving side handles them in getControlMessage.
     */
    private void sendVoipMessage(String targetId,int code,Object data){
        StarIMMessage msg = StarIMMessageBuilder.getVoipMessage(userId,targetId,code,data);
        StarLog.d(TAG_TEXT, "sendVoipMessage:"+msg.toJson());
        starSocket.sendOnlineMessage(msg);
    }

    /**
     * Marks the call busy with this target and asks the socket to place the call.
     */
    public void voipCall(String targetId){
        isVoipBusy = true;
        voipTargetId = targetId;
        starSocket.doVoipCalling(targetId);
    }
    /**
     * Clears the call state, stops the socket session through voipStop and then sends REFUSE.
     * voipHangup runs the same steps but sends HANGUP before stopping.
     */
    public void voipRefuse(String targetId){
        isVoipBusy = false;
        voipTargetId = "";
        voipStop(true);
        sendVoipMessage(targetId, StarIMMessageType.CONTROL_CODE_VOIP_REFUSE,null);
        if(videoPusher != null){
            videoPusher.stop();
            videoPusher = null;
        }
    }
    public void voipHangup(String targetId){
        isVoipBusy = false;
        voipTargetId = "";
        sendVoipMessage(targetId, StarIMMessageType.CONTROL_CODE_VOIP_HANGUP,null);
        voipStop(true);
        if(videoPusher != null){
            videoPusher.stop();
            videoPusher = null;
        }
    }
    /**
     * Sends BUSY without touching local call state, so the current call goes on; getControlMessage
     * uses it for third-party calls.
     */
    public void voipBusy(String targetId){
        sendVoipMessage(targetId, StarIMMessageType.CONTROL_CODE_VOIP_BUSY,null);
    }
    /**
     * Answers through the socket first, then sends the caller a CONNECT message. Receiving it sets
     * the caller's busy state and target.
     */
    public void voipConnect(String targetId){
        starSocket.doVoipResponse(targetId);
        sendVoipMessage(targetId, StarIMMessageType.CONTROL_CODE_VOIP_CONNECT,null);
    }
    /**
     * maker is passed to the socket as 1 for true and 0 for false. The pusher is stopped and
     * dropped either way.
     */
    public void voipStop(boolean maker){
        starSocket.stopStarVoip(maker?1:0);
        if(videoPusher != null){
            videoPusher.stop();
            videoPusher = null;
        }
    }
    /**
     * Both share methods use videoPusher directly, so they throw NullPointerException before the
     * pusher exists or after the call has ended.
     */
    public void voipShareScreen(ScreenRecorder recorder){
        videoPusher.pushScreenView(recorder);
    }
    public void voipShareCamera(){
        videoPusher.pushCameraView();
    }

    // --------------------------- live ---------------------------
    public void applyStartLive(StarLiveConfig liveConfig, String liveId,String channelId) {
        // applyStartLive and applyStartMeeting make the identical socket request. The New variants
        // differ only in the StarLiveType they pass.
        starSocket.applyUploadVideo(liveConfig,liveId,channelId);
    }

    public void applyStartNewLive(StarLiveConfig liveConfig, String liveId,int maxUserNum) {
        starSocket.applyUploadNewVideo(liveConfig,liveId,maxUserNum, StarLiveType.chatRoom);
    }

    public void applyStartMeeting(StarLiveConfig liveConfig, String liveId,String channelId) {
        starSocket.applyUploadVideo(liveConfig,liveId,channelId);
    }

    public void applyStartNewMeeting(StarLiveConfig liveConfig, String liveId, int maxUserNum) {
        starSocket.applyUploadNewVideo(liveConfig,liveId,maxUserNum, StarLiveType.meetingRoom);
    }

    /**
     * The callback is handed to the socket, which reports the join result on it.
     */
    public void joinLive(String channelId,IStarCallback callback){
        starSocket.applyDownLoadVideo(channelId,callback);
    }

    public void startLive(Context context, MediaGLSurfaceView videoView, StarLiveConfig liveConfig, String liveId,String channelId, int maxUserNum){
    }

    /**
     * Adds the local user with upId -1. Once the player's surface exists, it builds a LIVE pusher
     * with a default StarLiveConfig and sends the pusher result to the live listener's
     * initComplete. Pushing itself starts when STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK arrives.
     */
    public void initLive(final Context context, final StarPlayer player){
        StarLiveUserInfo liveUserInfo = new StarLiveUserInfo();
        liveUserInfo.userId = userId;
        liveUserInfo.upId = -1;
        liveUserInfo.videoView = player;
        mcUserList.add(liveUserInfo);
        IStarVideoCallback videoCallback = new IStarVideoCallback() {
            int createdCount = 0;
            @Override
            public void onCreated() {
                StarLog.d("","StarPlayer "+createdCount+" created!!!!!!!!!!!!!!!!!!!");
                createdCount++;
                if(createdCount == 1){
                    videoPusher = new StarVideoPusher(
                            context,
                            new StarLiveConfig(),
                            cropTypeEnum,
                            StarVideoPusher.PUSHER_TYPE_LIVE,
                            new IStarCallback() {
                                @Override
                                public void callback(boolean reqSuccess, String statusCode, String data) {
                                    if(!reqSuccess){
                                        StarLog.d("","StarVideoPusher Error!!!!!!!!!!!!!!!!!!!");
                                    }
                                    if (liveMsgListener != null) {
                                        liveMsgListener.initComplete(reqSuccess,data);
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onError(int code) {
                // A player error stops the loop test and reports initComplete(false) with the
                // error code as text.
                StarLog.d("","StarPlayer "+createdCount+" Error!!!!!!!!!!!!!!!!!!!");
                stopLoopTest();
                if (liveMsgListener != null) {
                    liveMsgListener.initComplete(false,""+code);
                }
            }
        };
        player.addCallback(videoCallback);
    }

    /**
     * The list and slot reset happen only when a pusher existed; socket upload and download are
     * stopped in every case.
     */
    public void stopLive(){
        if(videoPusher != null){
            videoPusher.stop();
            videoPusher = null;
            mcUserList.clear();
            videoSizeConfig = new byte[]{1,1,1,1, 1,1,1};
        }
        starSocket.stopStarLivePush();
        starSocket.stopStarDownload();
    }

    /**
     * upId indexes videoSizeConfig, so it must be 0 to 6. The view is bound to that slot only when
     * its surface reports created, not right away.
     */
    public void meetingAddUser(StarPlayer videoView,String userId,int upId){
        StarLiveUserInfo liveUserInfo = new StarLiveUserInfo();
        liveUserInfo.userId = userId;
        liveUserInfo.upId = upId;
        liveUserInfo.videoView = videoView;
        mcUserList.add(liveUserInfo);
        // A new participant starts on the small stream until setBigVideo picks it.
        videoSizeConfig[upId] = StarLiveVideoSizeConfigType.LIVE_STREAM_CONFIG_SMALL_BYTE;
        videoView.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                setVideoView(upId,videoView);
            }

            @Override
            public void onError(int code) {

            }
        });
    }
    /**
     * Removes through the iterator so the list can change during the loop. An entry must match
     * both upId and userId; every match is removed and its slot goes back to small.
     */
    public void meetingRemoveUser(String userId,int upId){
        StarLog.d("","meetingRemoveUser:"+userId+":"+upId);
       if(mcUserList != null && mcUserList.size()>0){
           Iterator<StarLiveUserInfo> iterator = mcUserList.iterator();
           while (iterator.hasNext()){
               StarLiveUserInfo userInfo = iterator.next();
               if(userInfo.upId == upId && userInfo.userId.equals(userId)){
                   videoSizeConfig[userInfo.upId] = StarLiveVideoSizeConfigType.LIVE_STREAM_CONFIG_SMALL_BYTE;
                   iterator.remove();
               }
           }
       }
    }

    // 下行配置：选中的大图为 2，其余为 1
    public void setBigVideo(String userId,int upId){
        // Any current big slot is set back to small before the chosen one is set, so at most one
        // slot is big, and upId -1 leaves all of them small. Example: with slot 2 big,
        // setBigVideo(u, 4) makes slot 2 small and slot 4 big, then sends the whole array. The
        // socket confirms with STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_OK.
        StarLog.d("","setBigVideo:"+userId+":"+upId);
        for(int i=0;i<videoSizeConfig.length;i++){
            if(videoSizeConfig[i] == StarLiveVideoSizeConfigType.LIVE_STREAM_CONFIG_BIG_BYTE){
                videoSizeConfig[i] = StarLiveVideoSizeConfigType.LIVE_STREAM_CONFIG_SMALL_BYTE;
            }
        }
        if(upId != -1 ) {
            videoSizeConfig[upId] = StarLiveVideoSizeConfigType.LIVE_STREAM_CONFIG_BIG_BYTE;
        }
        starSocket.setPeerStreamDownloadConfig(videoSizeConfig,videoSizeConfig.length);
    }

    private boolean backGround = false;
    public void toBackground(){
    }
    public void toForground(){
        if(!backGround){
            return;
        }
    }

    /**
     * openGLESEnable picks the view class. player.videoView must be a MediaGLSurfaceView when it
     * is true and a TextureVideoView otherwise, or the cast throws ClassCastException.
     */
    public void setPreviewVideoView(int isBig,StarPlayer player){
        if(openGLESEnable){
            starSocket.setPreviewGLSurfaceView(isBig,(MediaGLSurfaceView)player.videoView);
        }else{
            starSocket.setPreviewSurfaceView(isBig,(TextureVideoView) player.videoView);
        }
    }

    /**
     * Binds a remote view to an upload slot, under the same view class rule as
     * setPreviewVideoView.
     */
    public void setVideoView(int upId, StarPlayer player) {
        if(openGLESEnable){
            starSocket.setGLSurfaceView(upId,(MediaGLSurfaceView)player.videoView);
        }else{
            starSocket.setSurfaceView(upId,(TextureVideoView) player.videoView);
        }
    }

    public void switchCamera(){
        StarCamera.getInstance().switchCamera();
    }

    /**
     * Level steps for the loop pusher: level 1 passes the level on and sets the camera to 15/1 =
     * 15 fps; level 2 sets 300 at 10 fps; level 3 sets 100 at 5 fps. Other levels leave the loop
     * pusher alone. The VoIP or live pusher, when present, gets the level unchanged.
     */
    public void encodeLevelDown(int level){
        if(loopPusher != null){
            if(level == 1){
                loopPusher.encodeLevelDown(level);
                StarCamera.getInstance().resetFPS(15/level);
            }else if(level == 2){
                loopPusher.encodeLevelDown(300,10);
                StarCamera.getInstance().resetFPS(10);
            }else if(level == 3){
                loopPusher.encodeLevelDown(100,5);
                StarCamera.getInstance().resetFPS(5);
            }

        }
        if(videoPusher != null){
            videoPusher.encodeLevelDown(level);
        }
    }
    /**
     * Applies one explicit bit rate and frame rate to whichever pushers exist, without touching
     * the camera frame rate.
     */
    public void encodeLevelDown(int bitrate, int fps){
        if(loopPusher != null){
            loopPusher.encodeLevelDown(bitrate,fps);
        }
        if(videoPusher != null){
            videoPusher.encodeLevelDown(bitrate,fps);
        }
    }

    /**
     * Two-view loop test. After both surfaces exist, the remote view is bound to targetUpid and
     * the local preview as the big stream, and the loop pusher starts pushing at once. The
     * socket's loop test starts only when the pusher reports success.
     */
    public void initLoopTest(Context context,StarPlayer targetPlayer,int targetUpid,StarPlayer selfPlayer,int selfUpid){
        targetPlayer.setKeepWatchId(targetUpid); // 播放日志
        selfPlayer.setKeepWatchId(selfUpid); // 上传日志
        StarLiveConfig config = new StarLiveConfig();
        IStarVideoCallback callback = new IStarVideoCallback() {
            int createdCount = 0;
            @Override
            public void onCreated() {
                StarLog.d("","StarPlayer "+createdCount+" created!!!!!!!!!!!!!!!!!!!");
                createdCount++;
                if(createdCount == 2){
                    setVideoView(targetUpid,targetPlayer);
                    setPreviewVideoView(1,selfPlayer);
                    loopPusher = new StarVideoPusher(
                            context,
                            config,
                            cropTypeEnum,
                            StarVideoPusher.PUSHER_TYPE_LOOP,
                            new IStarCallback() {
                                @Override
                                public void callback(boolean reqSuccess, String statusCode, String data) {
                                    if(reqSuccess){
                                        starSocket.startLoopTest();
                                    }else{
                                        StarLog.d("","StarVideoPusher Error!!!!!!!!!!!!!!!!!!!");
                                    }
                                }
                            }
                    );
                    // push is called right after construction, before the pusher's callback has
                    // reported; only the socket loop test waits for that callback.
                    loopPusher.push();
                }
            }

            @Override
            public void onError(int code) {
                StarLog.d("","StarPlayer "+createdCount+" Error!!!!!!!!!!!!!!!!!!!");
                stopLoopTest();
            }
        };
        targetPlayer.addCallback(callback);
        selfPlayer.addCallback(callback);
    }

    /**
     * Four-view loop test for big and small streams. Setup waits until all four surfaces exist,
     * binds both remote views to their upIds and the local big and small previews, and gives the
     * pusher both local upIds.
     */
    public void initLoopTest(Context context,StarPlayer targetPlayer,int targetUpid,StarPlayer targetSmallPlayer,int targetSmallUpid,
                             StarPlayer selfPlayer,int selfUpid,StarPlayer selfSmallPlayer,int selfSmallUpid){
        targetPlayer.setKeepWatchId(targetUpid); // 播放日志
        targetSmallPlayer.setKeepWatchId(targetSmallUpid); // 播放日志
        selfPlayer.setKeepWatchId(selfUpid); // 上传日志
        selfSmallPlayer.setKeepWatchId(selfSmallUpid); // 上传日志
        StarLiveConfig config = new StarLiveConfig();
        IStarVideoCallback callback = new IStarVideoCallback() {
            int createdCount = 0;
            @Override
            public void onCreated() {
                StarLog.d("","StarPlayer "+createdCount+" created!!!!!!!!!!!!!!!!!!!");
                createdCount++;
                // Four onCreated calls are needed, one per player, because the callback object is
                // shared.
                if(createdCount == 4){
                    setVideoView(targetUpid,targetPlayer);
                    setVideoView(targetSmallUpid,targetSmallPlayer);
                    setPreviewVideoView(1,selfPlayer);
                    setPreviewVideoView(0,selfSmallPlayer);
                    loopPusher = new StarVideoPusher(
                            context,
                            selfUpid,
                            selfSmallUpid,
                            config,
                            cropTypeEnum,
                            StarVideoPusher.PUSHER_TYPE_LOOP,
                            new IStarCallback() {
                                @Override
                                public void callback(boolean reqSuccess, String statusCode, String data) {
                                    if(reqSuccess){
                                        starSocket.startLoopTest();
                                    }else{
                                        StarLog.d("","StarVideoPusher Error!!!!!!!!!!!!!!!!!!!");
                                    }
                                }
                            }
                    );
                    loopPusher.push();
                }
            }

            @Override
            public void onError(int code) {
                StarLog.d("","StarPlayer "+createdCount+" Error!!!!!!!!!!!!!!!!!!!");
                stopLoopTest();
            }
        };
        targetPlayer.addCallback(callback);
        targetSmallPlayer.addCallback(callback);
        selfPlayer.addCallback(callback);
        selfSmallPlayer.addCallback(callback);
    }

    /**
     * Also the error path of the player callbacks here, including VoIP and live, so a player error
     * clears the socket's GL views even outside a loop test.
     */
    public void stopLoopTest(){
        if(loopPusher != null){
            loopPusher.stop();
            loopPusher = null;
        }
        starSocket.stopLoopTest();
        starSocket.clearGLSurfaceView();
    }

    /**
     * The test ends with a STAR_VOIP_ECHO_FIN event, which dispatch reports to the error listener
     * as code 10000 with the event data.
     */
    public void voipEchoTest(){
        starSocket.voipEchoTest();
    }

    // --------------------------- native ---------------------------
    public int getRelativeTime(){
        return starSocket.getRelativeTime();
    }

    /**
     * Takes SPS/PPS arrays with explicit lengths, the same kind the probe stores in the static
     * fields, and forwards them to the socket.
     */
    public int initEncoder(StarLiveConfig liveConfig,
                           byte[] spsBig,int spsLenBig, byte[] ppsBig,int ppsLenBig,
                           byte[] spsSmall,int spsLenSmall, byte[] ppsSmall,int ppsLenSmall,String pusherType) {
        return starSocket.initEncoder(liveConfig,spsBig,spsLenBig,ppsBig,ppsLenBig,spsSmall,spsLenSmall,ppsSmall,ppsLenSmall,pusherType);
    }
    public void clearGLSurfaceView(){
        starSocket.clearGLSurfaceView();
    }
    public int rotateAndCropVideoRawYV12toNV12(int w, int h,byte[] bigBytes,byte[] smallBytes,byte[] data,int dataLen, int yuvProcessPlan, int rotation, int needMirror,int orderindex){
        return starSocket.rotateAndCropVideoRawYV12toNV12(w,h,bigBytes,smallBytes,data,dataLen,yuvProcessPlan,rotation,needMirror,orderindex);
    }
    public void pushVideoRaw(StarCodecTypeEnum codecType,byte[] videoData,int dataLen,int frameIndex){
        starSocket.pushVideoRaw(codecType,videoData,dataLen, frameIndex);
    }
    public void pushVideoPreview(int isBig,int w, int h,byte[] nv12Data){
        starSocket.pushVideoPreview(isBig,w,h,nv12Data);
    }
    public void pushVideoNalu(StarCodecTypeEnum codecType,byte[] naluData, int frameIndex){
        starSocket.pushVideoNalu(codecType,naluData,frameIndex);
    }

    /**
     * Inner, non-static class, so it can read and change the manager's listener slots, call state
     * and pushers directly.
     */
    class StarSocketCallback implements IStarSocketCallback {
        /**
         * While a call is busy, messages from anyone but the current peer are ignored, except
         * CALL, which is answered with BUSY. Otherwise the message drives the call state: CALL and
         * CONNECT make the sender the peer, while REFUSE, HANGUP and BUSY clear the state and stop
         * the pusher. Example: in a call with A, a CALL from B sends BUSY to B and leaves the call
         * with A untouched.
         */
        @Override
        public void getControlMessage(final StarIMMessage msg) {
            StarLog.d(TAG_TEXT, "getControlMessage " + msg.toJson());
            if (isVoipBusy && !msg.fromId.equals(voipTargetId)) {
                if (isVoipBusy) {
                    switch (msg.code) {
                        case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                            voipBusy(msg.fromId);
                            break;
                    }
                }
            } else {
                switch (msg.code) {
                    // The caller's schedule data is given to the socket before the listener hears
                    // of the call, so it is set before the listener can answer.
                    case StarIMMessageType.CONTROL_CODE_VOIP_CALL:
                        isVoipBusy = true;
                        voipTargetId = msg.fromId;
                        starSocket.setScheduleConfig(msg.contentData);
                        if (voipMsgListener != null) voipMsgListener.onCalling(msg);
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_REFUSE:
                        isVoipBusy = false;
                        voipTargetId = "";
                        if (voipMsgListener != null) voipMsgListener.onRefused(msg);
                        if(videoPusher != null){
                            videoPusher.stop();
                            videoPusher = null;
                        }
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_HANGUP:
                        isVoipBusy = false;
                        voipTargetId = "";
                        if (voipMsgListener != null) voipMsgListener.onHangup(msg);
                        if(videoPusher != null){
                            videoPusher.stop();
                            videoPusher = null;
                        }
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_BUSY:
                        isVoipBusy = false;
                        voipTargetId = "";
                        if (voipMsgListener != null) voipMsgListener.onBusy(msg);
                        if(videoPusher != null){
                            videoPusher.stop();
                            videoPusher = null;
                        }
                        break;
                    case StarIMMessageType.CONTROL_CODE_VOIP_CONNECT:
                        isVoipBusy = true;
                        voipTargetId= msg.fromId;
                        if (voipMsgListener != null) voipMsgListener.onConnect(msg);
                        break;
                }
            }
        }

        /**
         * Incoming C2C messages go to the C2C listener; when none is set they are only logged.
         */
        @Override
        public void getC2CMessage(StarIMMessage msg) {
            StarLog.d(TAG_TEXT, "getC2CMessage " + msg.toJson());
            if (c2cMsgListener != null) {
                c2cMsgListener.onNewMessage(msg);
            }
        }

        @Override
        public void getGroupMessage(StarIMMessage msg) {
            StarLog.d(TAG_TEXT, "getGroupMessage " + msg.toJson());
            if (groupMsgListener != null) {
                groupMsgListener.onNewMessage(msg);
            }
        }
        /**
         * Socket error codes reach the error listener with an empty message.
         */
        @Override
        public void onError(int code) {
            StarLog.d(TAG_TEXT, "onError " + code);
            if(errorListener != null){
                errorListener.onError(code,"");
            }
        }
        /**
         * Event router: each listener kind is checked in its own block, so one event id may reach
         * several listeners, and an event for an empty slot is only logged. The payload type
         * depends on the event (Integer, String, JSONObject, StarScheduleInfo or StarIMMessage)
         * and is cast accordingly.
         */
        @Override
        public void dispatch(String eventID, Object data) {
            StarLog.d(TAG_TEXT, "socketCallback " + eventID+" data:"+data);
            if (c2cMsgListener != null) {
                switch (eventID) {
                    case "SOCK_SEND_MSG_SUCESS":
                        c2cMsgListener.onSendMessageSuccess((Integer) data);
                        break;
                }
            }
            if (groupMsgListener != null) {
                switch (eventID){
                    case "SOCK_CREATE_GROUP_SUCCESS":
                        groupMsgListener.onGroupCreateSuccess((String)data);
                        break;
                    case "SOCK_CREATE_GROUP_FAILED":
                        groupMsgListener.onGroupCreateFailed((String)data);
                        break;
                    case "SOCK_SET_PUSH_MODE_SUCCESS":
                        groupMsgListener.onGroupSetPushModeSuccess((String)data);
                        break;
                    case "SOCK_SET_PUSH_MODE_FAILED":
                        groupMsgListener.onGroupSetPushModeFailed((String)data);
                        break;
                    case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                        groupMsgListener.onGroupAddUserSuccess((String)data);
                        break;
                    case "SOCK_ADDUSER_TO_GROUP_FAILED":
                        groupMsgListener.onGroupAddUserFailed((String)data);
                        break;
                    case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                        groupMsgListener.onGroupDeleteUserSuccess((String)data);
                        break;
                    case "SOCK_DELUSER_TO_GROUP_FAILED":
                        groupMsgListener.onGroupDeleteUserFailed((String)data);
                        break;
                    case "SOCK_DELETE_GROUP_SUCCESS":
                        groupMsgListener.onGroupDeleteSuccess((String)data);
                        break;
                    case "SOCK_DELETE_GROUP_FAILED":
                        groupMsgListener.onGroupDeleteFailed((String)data);
                        break;
                    case "SOCK_SEND_GROUP_MSG_SUCESS":
                        groupMsgListener.onGroupSendMessageSuccess((Integer) data);
                        break;
                    case "SOCK_SEND_GROUP_MSG_FAILED":
                        groupMsgListener.onGroupSendMessageFailed((Integer) data);
                        break;
                }
            }
            if (voipMsgListener != null) {
                switch (eventID) {
                    case "STAR_EVENT_VOIP_SCHEDULE_OK":
                        // Caller side: the schedule result is saved, turned into JSON holding
                        // protocol type, server and port, and given to the socket. Then the
                        // players and pusher saved by the public initVoip are set up.
                        scheduleInfo = (StarScheduleInfo) data;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("VoIP_protocal_type",scheduleInfo.scheduleType);
                            json.put("VoIP_server_IP",scheduleInfo.scheduleServer);
                            json.put("VoIP_server_Port",scheduleInfo.schedulePort);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        starSocket.setScheduleConfig(json.toString());
                        initVoip(voipContext,voipLiveConfig,voipTargetPlayer,voipSelfPlayer,voipCallCallback);
                        break;
                    // Both the ack and the fail event send the CALL control message, with
                    // scheduleInfo as payload, to the scheduled target.
                    case "STAR_EVENT_VOIP_CALLING_ACK":
                        sendVoipMessage(scheduleInfo.scheduleTargetId,StarIMMessageType.CONTROL_CODE_VOIP_CALL,scheduleInfo);
                        break;
                    case "STAR_EVENT_VOIP_CALLING_FAIL":
                        sendVoipMessage(scheduleInfo.scheduleTargetId,StarIMMessageType.CONTROL_CODE_VOIP_CALL,scheduleInfo);
                        break;
                    // The payload is "width_height": for "368_640" the listener gets 368 and 640,
                    // then the pusher starts. A payload that does not parse is logged, and the
                    // push is skipped because it sits inside the same try.
                    case "STAR_EVENT_VOIP_CALLING_OK":
                    case "STAR_EVENT_VOIP_RESPONSE_OK"://被叫方 ， 初始化成功后
                        int w = 0;
                        int h = 0;
                        try {
                            String[] wh = data.toString().split("\\_");
                            w = Integer.parseInt(wh[0]);
                            h = Integer.parseInt(wh[1]);
                            voipMsgListener.onGotTargetViewSize(w,h);
                            if(videoPusher != null){
                                videoPusher.push();
                            }
                        }catch (Exception e){
                            StarLog.d("",eventID+" resizeVideo Error:"+data.toString());
                        }
                        break;
                    case "STAR_EVENT_VOIP_ERROR":
                        voipMsgListener.onError((String) data);
                        break;
                    case "STAR_EVENT_VOIP_STOP_OK":
                        voipMsgListener.onStop("");
                        break;
                }
            }

            if (liveMsgListener != null) {
                switch (eventID) {
                    case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                        liveMsgListener.onAddUploader((JSONObject)data);
                        break;
                    case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                        liveMsgListener.onRemoveUploader((JSONObject)data);
                        break;
                    case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                        liveMsgListener.onStopOK();
                        break;
                    // Confirmation of setBigVideo; the listener receives the manager's own array,
                    // not a copy.
                    case "STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_OK":
                        liveMsgListener.onResizeAllVideo(videoSizeConfig);
                        break;
                    // Upload approval starts the live pusher built by initLive, if it exists.
                    case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                        liveMsgListener.onJoinOK((String)data);
                        if(videoPusher != null){
                            videoPusher.push();
                        }
                        break;
                    // The pusher is stopped before the listener hears of the error, so a listener
                    // that restarts the live session begins with videoPusher null.
                    case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                        if(videoPusher != null){
                            videoPusher.stop();
                            videoPusher = null;
                        }
                        liveMsgListener.onError((String)data);
                        break;
                }
            }
            if(errorListener != null) {
                switch (eventID) {
                    case "STAR_VOIP_ECHO_FIN":
                        errorListener.onError(10000,data.toString());
                        break;
                }
            }

            if(chatroomListener != null) {
                switch (eventID) {
                    // Chatroom payloads are colon-separated text: "room1:25" gives the id room1
                    // and the number 25. A second part that is not a number throws
                    // NumberFormatException out of dispatch, and too few parts throw
                    // ArrayIndexOutOfBoundsException.
                    case "STAR_CHATROOM_EVENT_CREATE_OK":
                        String[] datas = data.toString().split(":");
                        chatroomListener.chatroomCreateOK(datas[0],Integer.parseInt(datas[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_JION_OK":
                        datas = data.toString().split(":");
                        chatroomListener.chatroomJoinOK(datas[0],Integer.parseInt(datas[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                        chatroomListener.chatroomCreateFailed(data.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_JOIN_FAILED":
                        datas = data.toString().split(":");
                        chatroomListener.chatroomJoinFailed(datas[0],datas[1]);
                        break;
                    case "STAR_CHATROOM_EVENT_ERROR":
                        chatroomListener.chatRoomErr(data.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_STOP_OK":
                        chatroomListener.chatroomStopOK();
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_OK":
                        chatroomListener.chatroomDeleteOK(data.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_DELETE_FAILED":
                        datas = data.toString().split(":");
                        chatroomListener.chatroomDeleteFailed(datas[0],datas[1]);
                        break;
                    case "STAR_CHATROOM_EVENT_BAN_USER_OK":
                        datas = data.toString().split(":");
                        chatroomListener.chatroomBanToSendMsgOK(datas[0],Integer.parseInt(datas[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_BAN_USER_FAILED":
                        datas = data.toString().split(":");
                        // Ban failure payloads have three parts, with the middle one parsed as an
                        // integer.
                        chatroomListener.chatroomBanToSendMsgFailed(datas[0],Integer.parseInt(datas[1]),datas[2]);
                        break;
                    case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                        chatroomListener.chatroomKickOutOK(data.toString());
                        break;
                    case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED":
                        datas = data.toString().split(":");
                        chatroomListener.chatroomKickOutFailed(datas[0],datas[1]);
                        break;
                    case "STAR_CHATROOM_EVENT_SELF_BANNED":
                        chatroomListener.chatroomSendMsgBanned((Integer)data);
                        break;
                    case "STAR_CHATROOM_EVENT_SELF_KICKED":
                        chatroomListener.chatroomKickedOut();
                        break;
                    case "STAR_CHATROOM_EVENT_REV_MSG":
                        chatroomListener.chatroomGetNewMsg((StarIMMessage) data);
                        break;
                    case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                        chatroomListener.chatroomGetNewPrivateMsg((StarIMMessage) data);
                        break;
                    case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER":
                        datas = data.toString().split(":");
                        chatroomListener.getRoomOnlineNumber(datas[0],Integer.parseInt(datas[1]));
                        break;
                    case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                        chatroomListener.chatroomSendMsgNoFee();
                        break;
                }
            }

            if (userStatusListener != null) {
                switch (eventID) {
                    // Login and connection events map one to one onto user status callbacks. A
                    // duplicate login is reported as userKickedOut, and an agent login failure as
                    // userTokenExpired.
                    case "SOCK_FATAL_ERROR":
                        userStatusListener.loginFailed();
                        break;
                    case "SOCK_DUPLICATE_LOGIN":
                        userStatusListener.userKickedOut();
                        break;
                    case "SOCK_AGENT_LOGIN_FAILED":
                        userStatusListener.userTokenExpired();
                        break;
                    case "SOCK_AGENT_LOGIN_SUCCESS":
                        userStatusListener.loginSuccess();
                        break;
                    case "SOCK_CONN_IS_ONLINE":
                        userStatusListener.userOnline();
                        break;
                    case "SOCK_CONN_IS_OFFLINE":
                        userStatusListener.userOffline();
                        break;
                }
            }
        }
    }
}
