/*
 * Holds the app's SDK settings and hands each one to the shared core. Server URLs, the app id and
 * the push mode are mirrored in fields here and read back from them. Camera, media and stream
 * settings are read back from the core's static fields, so those getters show values set by any
 * path, including the core's own config load. Settings with a core setter go through it. The rest
 * are written to a core static field and saved with saveBoolean or saveInt under a fixed key. The
 * codec setters also keep the core's display name in step through the parallel name arrays in
 * XHConstants.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHConfigration;
import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * The app's settings. Each setter goes straight to the core, so the values are in place before
 * XHClient.initSDK starts the core, whose config load keeps values already set; settings the core
 * stores are persisted by the core. The URLs and the app id are kept here for initSDK.
 */
@KeepMe
public class XHCustomConfig implements IXHConfigration {
    /**
     * This is taken after appContext is set, so the core already has the application context when
     * it is first obtained here.
     */
    private SelroBexCore core;
    /**
     * This is null until setAppId is called, and initSDK reads it through getAppId and passes it
     * to the core.
     */
    private String appId;
    /**
     * This starts empty, which makes initSDK use the fixed server addresses, while any non-empty
     * value makes it log in through the login server instead. It must not be null, since initSDK
     * calls length() on it.
     */
    private String loginServerUrl = "";
    /**
     * Like the URL fields below it, this is only echoed back by its getter, and the core receives
     * each URL as it is set.
     */
    private String imScheduleUrl = "";
    private String liveSrcScheduleUrl = "";
    private String liveVdnScheduleUrl = "";
    private String chatroomScheduleUrl = "";
    private String voipServerUrl = "";
    private String chatroomServerUrl = "";
    private String imServerUrl = "";
    private String liveVdnServerUrl = "";
    private String liveSrcServerUrl = "";
    /**
     * This is null until setPushModeType is first called.
     */
    private XHConstants.PushModeType pushModeType;

    /**
     * The core's stored settings live in the app's preferences, so the Context comes first.
     */
    public XHCustomConfig(Context context) {
        // The application context is stored instead of the caller's, and it is set before
        // getInstance runs.
        SelroBexCore.appContext = context.getApplicationContext();
        core = SelroBexCore.getInstance();
    }

    @Override
    public void setLogDirPath(String dirPath) {
        core.setLogDirectory(dirPath);
    }

    @Override
    public void setLogEnable(boolean enable) {
        core.setLogEnabled(enable);
    }

    @Override
    public void uploadLogs() {
        core.uploadLogs();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        // The app id is kept only here, and the core receives it at initSDK.
        this.appId = appId;
    }

    @Override
    public String getLoginServerUrl() {
        return loginServerUrl;
    }

    @Override
    public void setLoginServerUrl(String serverUrl) {
        // initSDK checks this field, and the core gets the same value for its login.
        loginServerUrl = serverUrl;
        core.setStarLoginUrl(serverUrl);
    }

    @Override
    public String getImScheduleUrl() {
        return imScheduleUrl;
    }

    @Override
    public void setImScheduleUrl(String serverUrl) {
        imScheduleUrl = serverUrl;
        core.setImScheduleUrl(serverUrl);
    }

    @Override
    public String getLiveSrcScheduleUrl() {
        return liveSrcScheduleUrl;
    }

    @Override
    public void setLiveSrcScheduleUrl(String serverUrl) {
        liveSrcScheduleUrl = serverUrl;
        core.setLiveSrcScheduleUrl(serverUrl);
    }

    @Override
    public String getLiveVdnScheduleUrl() {
        return liveVdnScheduleUrl;
    }

    @Override
    public void setLiveVdnScheduleUrl(String serverUrl) {
        liveVdnScheduleUrl = serverUrl;
        core.setLiveVdnScheduleUrl(serverUrl);
    }

    @Override
    public String getChatroomScheduleUrl() {
        return chatroomScheduleUrl;
    }

    @Override
    public void setChatroomScheduleUrl(String serverUrl) {
        chatroomScheduleUrl = serverUrl;
        core.setChatRoomScheduleUrl(serverUrl);
    }

    @Override
    public String getVoipServerUrl() {
        return voipServerUrl;
    }

    @Override
    public void setVoipServerUrl(String serverUrl) {
        voipServerUrl = serverUrl;
        core.setVoipServerUrl(serverUrl);
    }

    @Override
    public String getChatroomServerUrl() {
        return chatroomServerUrl;
    }

    @Override
    public void setChatroomServerUrl(String serverUrl) {
        chatroomServerUrl = serverUrl;
        core.setChatRoomServerUrl(serverUrl);
    }

    @Override
    public String getImServereUrl() {
        return imServerUrl;
    }

    @Override
    public void setImServerUrl(String serverUrl) {
        imServerUrl = serverUrl;
        core.setImServerUrl(serverUrl);
    }

    @Override
    public String getLiveVdnServerUrl() {
        return liveVdnServerUrl;
    }

    @Override
    public void setLiveVdnServerUrl(String serverUrl) {
        liveVdnServerUrl = serverUrl;
        core.setLiveVdnServerUrl(serverUrl);
    }

    @Override
    public String getLiveSrcServerUrl() {
        return liveSrcServerUrl;
    }

    @Override
    public void setLiveSrcServerUrl(String serverUrl) {
        liveSrcServerUrl = serverUrl;
        core.setLiveSrcServerUrl(serverUrl);
    }

    /**
     * The core's seventh flag is OpenGL, not video, so video goes to its own setter and OpenGL
     * keeps its current value.
     */
    @Override
    public void setDefaultConfig(boolean isIotDevice, boolean isCamera2, int defaultCameraId, int defaultCameraMirror,
                                 boolean isHardwareEnable, boolean isAudioEnable, boolean isVideoEnable,
                                 XHConstants.XHCropTypeEnum defaultVideoType) {
        core.applyDefaultSettings(isIotDevice, isCamera2, defaultCameraId, defaultCameraMirror, isHardwareEnable,
                isAudioEnable, SelroBexCore.openGLESEnable, defaultVideoType);
        // This runs after applyDefaultSettings, so the video flag given here is the last one
        // applied.
        core.setVideoEnabled(isVideoEnable);
    }

    @Override
    public void setCustomEncoderConfig(int bigfps, int bigbitrate, int smallfps, int smallbitrate, int w, int h, int interval) {
        // Both stream settings go in first. The core's current camera preview size is passed back
        // unchanged, and w, h and interval reach the core only through the last call here.
        core.setBigStreamParams(bigfps, bigbitrate);
        core.setSmallStreamParams(smallfps, smallbitrate);
        core.setCameraAndBigVideo(SelroBexCore.cameraPreviewW, SelroBexCore.cameraPreviewH, w, h, bigfps, bigbitrate, interval);
    }

    /**
     * The core does not report the mode back, so the last one set is kept here.
     */
    @Override
    public void setPushModeType(XHConstants.PushModeType pt) {
        pushModeType = pt;
        core.setPushMode(pt);
    }

    @Override
    public XHConstants.PushModeType getPushModeType() {
        return pushModeType;
    }

    @Override
    public void setDefConfigIsIotDevice(boolean is) {
        core.setIotDevice(is);
    }

    @Override
    public boolean getIsIotDevice() {
        // The core's flag is a Boolean that can be null, and null reads as false here.
        return SelroBexCore.isIotDevice != null && SelroBexCore.isIotDevice;
    }

    @Override
    public void setDefConfigCamera2Enable(boolean is) {
        core.setCamera2Enabled(is);
    }

    @Override
    public boolean getCamera2Enable() {
        // This reads null as false, in the same way as getIsIotDevice.
        return SelroBexCore.isCamera2Enable != null && SelroBexCore.isCamera2Enable;
    }

    @Override
    public void setDefConfigCameraId(int id) {
        core.setDefaultCameraIndex(id);
    }

    @Override
    public int getCameraIdConfig() {
        return SelroBexCore.defaultCameraIndex;
    }

    @Override
    public void setDefConfigCameraMirror(int mirror) {
        core.setDefaultCameraMirror(mirror);
    }

    @Override
    public int getCameraMirrorConfig() {
        return SelroBexCore.defaultCameraMirror;
    }

    /**
     * Stored too, because the core's config load reads the flag back from storage.
     */
    @Override
    public void setDefConfigHardwareEnable(boolean is) {
        core.setHardEncode(is);
        SelroBexCore.saveBoolean("HardEncode", is);
    }

    @Override
    public boolean setHardwareEnable(boolean isEnable) {
        // This returns the core's answer unchanged, and unlike setDefConfigHardwareEnable, this
        // method itself stores nothing.
        return SelroBexCore.applyHardEncode(isEnable);
    }

    @Override
    public boolean getHardwareEnable() {
        // Unlike most getters here, this reads through a core method instead of a field.
        return SelroBexCore.isHardEncode();
    }

    @Override
    public void setDefConfigAudioEnable(boolean is) {
        core.setAudioEnabled(is);
    }

    @Override
    public boolean getAudioEnable() {
        return SelroBexCore.audioEnable;
    }

    @Override
    public void setDefConfigVideoEnable(boolean is) {
        core.setVideoEnabled(is);
    }

    @Override
    public boolean getVideoEnable() {
        // This reads the core's field, so it reflects setDefaultConfig as well as
        // setDefConfigVideoEnable.
        return SelroBexCore.videoEnable;
    }

    @Override
    public void setDefConfigOpenGLESEnable(boolean is) {
        core.setOpenGLESEnable(is);
    }

    @Override
    public boolean getOpenGLESEnable() {
        // setDefaultConfig also passes this value back to the core unchanged.
        return SelroBexCore.openGLESEnable;
    }

    @Override
    public void setDefConfigOpenSLESEnable(boolean is) {
        core.setOpenSLESEnable(is);
    }

    @Override
    public boolean getOpenSLESEnable() {
        return SelroBexCore.openSLESEnable;
    }

    /**
     * The flags below have no core setter: the field is set and stored under the key the core's
     * config load reads.
     */
    @Override
    public void setDefConfigDynamicBitrateAndFpsEnable(boolean is) {
        // The field is set first so the value holds for this session without a reload, and the
        // stored copy is what the next config load restores.
        SelroBexCore.dynamicBitrateAndFpsEnable = is;
        SelroBexCore.saveBoolean("DynamicBitrateAndFpsEnable", is);
    }

    @Override
    public boolean getDynamicBitrateAndFpsEnable() {
        return SelroBexCore.dynamicBitrateAndFpsEnable;
    }

    @Override
    public void setDefConfigVoipP2PEnable(boolean is) {
        SelroBexCore.voipP2PEnable = is;
        SelroBexCore.saveBoolean("VoipP2PEnable", is);
    }

    @Override
    public boolean getVoipP2PEnable() {
        return SelroBexCore.voipP2PEnable;
    }

    @Override
    public void setDefConfigRnnEnable(boolean is) {
        SelroBexCore.rnnEnable = is;
        SelroBexCore.saveBoolean("RnnEnable", is);
    }

    @Override
    public boolean getRnnEnable() {
        return SelroBexCore.rnnEnable;
    }

    @Override
    public void setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum type) {
        // type must not be null, since its ordinal both indexes the name array and is the stored
        // value.
        SelroBexCore.audioCodecType = type;
        // For example, STREAM_AUDIO_CODEC_OPUS has ordinal 1, which gives the name OPUS and a
        // stored 1.
        SelroBexCore.audioCodecTypeName = XHConstants.XHAudioCodecConfigEnumName[type.ordinal()];
        SelroBexCore.saveInt("AudioCodecType", type.ordinal());
    }

    @Override
    public XHConstants.XHAudioCodecConfigEnum getAudioCodecType() {
        // This and the name getter read the core, so they show a codec loaded from storage as well
        // as one set here.
        return SelroBexCore.audioCodecType;
    }

    @Override
    public String getAudioCodecTypeName() {
        return SelroBexCore.audioCodecTypeName;
    }

    @Override
    public String getVideoCodecTypeName() {
        return SelroBexCore.videoCodecTypeName;
    }

    /**
     * The core checks the encoder for the codec only while hard encoding is on.
     */
    @Override
    public void setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum type) {
        if (SelroBexCore.hardEncode) {
            SelroBexCore.setVideoCodec(type);
        }
        // The field, the name and the stored ordinal are updated whether or not hard encoding is
        // on, and only the core's codec call is skipped.
        SelroBexCore.videoCodecType = type;
        // STREAM_VIDEO_CODEC_H265 has ordinal 1, which gives the name H265 and a stored 1.
        SelroBexCore.videoCodecTypeName = XHConstants.XHVideoCodecConfigEnumName[type.ordinal()];
        SelroBexCore.saveInt("VideoCodecType", type.ordinal());
    }

    @Override
    public XHConstants.XHVideoCodecConfigEnum getVideoCodecType() {
        return SelroBexCore.videoCodecType;
    }

    @Override
    public void setDefConfigAudioProcessEnable(boolean is) {
        SelroBexCore.audioProcessEnable = is;
        SelroBexCore.saveBoolean("AudioProcessEnable", is);
    }

    @Override
    public boolean getAudioProcessEnable() {
        return SelroBexCore.audioProcessEnable;
    }

    @Override
    public void setDefConfigAudioProcessAECEnable(boolean is) {
        SelroBexCore.audioProcessAECEnable = is;
        SelroBexCore.saveBoolean("AudioProcessAECEnable", is);
    }

    @Override
    public boolean getAudioProcessAECEnable() {
        return SelroBexCore.audioProcessAECEnable;
    }

    @Override
    public void setDefConfigAudioProcessAGCEnable(boolean is) {
        SelroBexCore.audioProcessAGCEnable = is;
        SelroBexCore.saveBoolean("AudioProcessAGCEnable", is);
    }

    @Override
    public boolean getAudioProcessAGCEnable() {
        return SelroBexCore.audioProcessAGCEnable;
    }

    @Override
    public void setDefConfigAudioProcessNSEnable(boolean is) {
        SelroBexCore.audioProcessNSEnable = is;
        SelroBexCore.saveBoolean("AudioProcessNSEnable", is);
    }

    @Override
    public boolean getAudioProcessNSEnable() {
        return SelroBexCore.audioProcessNSEnable;
    }

    @Override
    public void setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum type) {
        // The ordinal is both the live value and the stored one, so AEC_QULITY_HIGH becomes 2.
        SelroBexCore.audioProcessQulity = type.ordinal();
        SelroBexCore.saveInt("AECConfigQulity", type.ordinal());
    }

    /**
     * Null until a quality is set or loaded.
     */
    @Override
    public XHConstants.XHAudioAECQulityEnum getAECConfigQulity() {
        int quality = SelroBexCore.audioProcessQulity;
        XHConstants.XHAudioAECQulityEnum[] values = XHConstants.XHAudioAECQulityEnum.values();
        // Any value out of range maps to null, so 1 gives AEC_QULITY_MIDDLE while -1 or 3 gives
        // null.
        return quality >= 0 && quality < values.length ? values[quality] : null;
    }

    @Override
    public Boolean setDefConfigVideoSize(XHConstants.XHCropTypeEnum type) {
        // This returns the core's Boolean as it is. getVideoSize and getVideoSizeName read
        // cropTypeEnum and videoSizeDesc, which this method does not set itself.
        return SelroBexCore.setCropType(type);
    }

    @Override
    public XHConstants.XHCropTypeEnum getVideoSize() {
        return SelroBexCore.cropTypeEnum;
    }

    @Override
    public String getVideoSizeName() {
        return SelroBexCore.videoSizeDesc;
    }

    @Override
    public void setDefConfigBigVideoConfig(int fps, int bitrate) {
        // This is the same core call that setCustomEncoderConfig makes, and getBigVideoFPS and
        // getBigVideoBitrate read the core's fields back.
        core.setBigStreamParams(fps, bitrate);
    }

    @Override
    public int getBigVideoFPS() {
        return SelroBexCore.fpsBig;
    }

    @Override
    public int getBigVideoBitrate() {
        return SelroBexCore.bitRateBig;
    }

    @Override
    public void setDefConfigSmallVideoConfig(int fps, int bitrate) {
        // This pairs with getSmallVideoFPS and getSmallVideoBitrate, which read the core's fields.
        core.setSmallStreamParams(fps, bitrate);
    }

    @Override
    public XHConstants.XHAudioSourceEnum getAudioSource() {
        return SelroBexCore.audioSource;
    }

    @Override
    public void setDefConfigAudioSource(XHConstants.XHAudioSourceEnum source) {
        // getAudioSourceName reads audioSourceName from the core, so the name is whatever the core
        // keeps with the source.
        core.setAudioSource(source);
    }

    @Override
    public String getAudioSourceName() {
        return SelroBexCore.audioSourceName;
    }

    @Override
    public XHConstants.XHAudioStreamTypeEnum getAudioStreamType() {
        return SelroBexCore.audioStreamType;
    }

    @Override
    public void setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType) {
        core.setAudioStreamType(streamType);
    }

    @Override
    public String getAudioStreamTypeName() {
        return SelroBexCore.audioStreamTypeName;
    }

    @Override
    public int getSmallVideoFPS() {
        return SelroBexCore.fpsSmall;
    }

    @Override
    public int getSmallVideoBitrate() {
        return SelroBexCore.bitRateSmall;
    }

    @Override
    public void initStarDirectLink() {
        // This starts the core's VoIP direct link, and stopStarDircetLink below stops it.
        core.startVoipDirectLink();
    }

    @Override
    public void stopStarDircetLink() {
        core.stopVoipDirectLink();
    }
}
