package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Enums and defaults of the public API. Ordinals of the codec, audio and room-type enums are
 * stored or sent to the engine and the server, and each name array is indexed by the ordinal of
 * its enum, so new constants go at the end and every array stays parallel to its enum.
 */
@KeepMe
public class XHConstants {

    /**
     * BW/BH give the big stream size and SW/SH the small stream size; SMALL_NONE has no small
     * stream. Stored by name, so the names must not change.
     */
    public enum XHCropTypeEnum {
        STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH,
        STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH,
        STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH,
        STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH,
        STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH,
        STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH,
        STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH,
        STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH,
        STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE
    }

    public static final String[] XHCropTypeEnumName = {
            "大图：176*320 | 小图：无",
            "大图：176*320 | 小图：88*160",
            "大图：240*320 | 小图：无",
            "大图：240*320 | 小图：120*160",
            "大图：480*480 | 小图：无",
            "大图：480*480 | 小图：120*120",
            "大图：480*480 | 小图：240*240",
            "大图：360*640 | 小图：无",
            "大图：360*640 | 小图：90*160",
            "大图：360*640 | 小图：180*320",
            "大图：480*640 | 小图：无",
            "大图：480*640 | 小图：120*160",
            "大图：480*640 | 小图：240*320",
            "大图：640*640 | 小图：无",
            "大图：640*640 | 小图：160*160",
            "大图：640*640 | 小图：320*320",
            "大图：720*1280 | 小图：无",
            "大图：720*1280 | 小图：90*160",
            "大图：720*1280 | 小图：180*320",
            "大图：720*1280 | 小图：360*640",
            "大图：1080*1920 | 小图：无",
            "大图：1080*1920 | 小图：135*240",
            "大图：1080*1920 | 小图：270*480",
            "大图：1080*1920 | 小图：540*960",
            "大图：不裁剪 | 小图：无"
    };

    public enum XHVideoCodecConfigEnum {
        STREAM_VIDEO_CODEC_H264,
        STREAM_VIDEO_CODEC_H265
    }

    public static final String[] XHVideoCodecConfigEnumName = {"H264", "H265"};

    public static final int default_VideoCodecType = 0;

    public enum XHAudioCodecConfigEnum {
        STREAM_AUDIO_CODEC_AAC,
        STREAM_AUDIO_CODEC_OPUS
    }

    public static final String[] XHAudioCodecConfigEnumName = {"AAC", "OPUS"};

    public static final int default_AudioCodecType = 1;

    /**
     * Ordinal 1 is the default when nothing is stored.
     */
    public enum XHAudioSourceEnum {
        MIC,
        CAMCORDER,
        VOICE_COMMUNICATION
    }

    public static final String[] XHAudioSourceEnumName = {"MIC", "CAMCORDER", "VOICE_COMMUNICATION"};

    /**
     * Ordinal 1 is the default when nothing is stored.
     */
    public enum XHAudioStreamTypeEnum {
        STREAM_VOICE_CALL,
        STREAM_MUSIC
    }

    public static final String[] XHAudioStreamTypeEnumName = {"STREAM_VOICE_CALL", "STREAM_MUSIC"};

    /**
     * The ordinal is the AEC quality sent to the engine; ordinal 1 is the stored default.
     */
    public enum XHAudioAECQulityEnum {
        AEC_QULITY_LOW,
        AEC_QULITY_MIDDLE,
        AEC_QULITY_HIGH
    }

    public enum XHRtcMediaTypeEnum {
        STAR_RTC_MEDIA_TYPE_VIDEO_ONLY,
        STAR_RTC_MEDIA_TYPE_AUDIO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO
    }

    /**
     * The room types below go to the server as ordinals.
     */
    public enum XHLiveType {
        XH_LIVE_TYPE_PUBLIC,
        XH_LIVE_TYPE_PRIVATE
    }

    public enum XHMeetingType {
        XH_MEETING_TYPE_PUBLIC,
        XH_MEETING_TYPE_PRIVATE
    }

    public enum XHSuperRoomType {
        XH_SUPER_ROOM_TYPE_PUBLIC,
        XH_SUPER_ROOM_TYPE_PRIVATE
    }

    public enum XHChatroomType {
        XH_CHATROOM_TYPE_PUBLIC,
        XH_CHATROOM_TYPE_PRIVATE
    }

    public enum XHLiveJoinResult {
        XHLiveJoinResult_accept,
        XHLiveJoinResult_refuse
    }

    public enum XHSDKConnectionState {
        SDKConnectionStateReconnect,
        SDKConnectionStateDisconnect
    }

    /**
     * The names are what the socket receives as the push mode.
     */
    public enum PushModeType {
        PUSH_MODE_ALL,
        PUSH_MODE_NONE
    }
}
