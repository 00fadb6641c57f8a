/*
 * Holds SDK settings as getter and setter pairs. They cover logging, the app id and the schedule
 * and server URLs, camera and media defaults, codec and audio-processing choices, and the big and
 * small stream fps and bitrate. Most setters are named setDefConfig and are matched by a get
 * method. Several enum settings also have a get...Name method that returns a String.
 * setDefaultConfig and setCustomEncoderConfig set a group of values in one call.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;

@KeepMe
public interface IXHConfigration {

    /**
     * setLogDirPath, setLogEnable and uploadLogs form the logging controls; none of them takes a
     * callback.
     */
    void setLogDirPath(String dirPath);

    void setLogEnable(boolean enable);

    void uploadLogs();

    /**
     * The app id and each URL below are plain Strings with a matching getter and setter.
     */
    String getAppId();

    void setAppId(String appId);

    String getLoginServerUrl();

    void setLoginServerUrl(String serverUrl);

    String getImScheduleUrl();

    void setImScheduleUrl(String serverUrl);

    String getLiveSrcScheduleUrl();

    void setLiveSrcScheduleUrl(String serverUrl);

    String getLiveVdnScheduleUrl();

    void setLiveVdnScheduleUrl(String serverUrl);

    String getChatroomScheduleUrl();

    void setChatroomScheduleUrl(String serverUrl);

    String getVoipServerUrl();

    void setVoipServerUrl(String serverUrl);

    String getChatroomServerUrl();

    void setChatroomServerUrl(String serverUrl);

    String getImServereUrl();

    void setImServerUrl(String serverUrl);

    String getLiveVdnServerUrl();

    void setLiveVdnServerUrl(String serverUrl);

    String getLiveSrcServerUrl();

    void setLiveSrcServerUrl(String serverUrl);

    /**
     * Takes in one call the same eight values that setDefConfigIsIotDevice,
     * setDefConfigCamera2Enable, setDefConfigCameraId, setDefConfigCameraMirror,
     * setDefConfigHardwareEnable, setDefConfigAudioEnable, setDefConfigVideoEnable and
     * setDefConfigVideoSize take one at a time.
     */
    void setDefaultConfig(boolean isIotDevice,
                          boolean isCamera2,
                          int defaultCameraId,
                          int defaultCameraMirror,
                          boolean isHardwareEnable,
                          boolean isAudioEnable,
                          boolean isVideoEnable,
                          XHConstants.XHCropTypeEnum defaultVideoType);

    /**
     * Sets fps and bitrate for the big and the small stream, as the two setDefConfig...VideoConfig
     * methods do, and adds width w, height h and interval.
     */
    void setCustomEncoderConfig(int bigfps, int bigbitrate, int smallfps, int smallbitrate, int w, int h, int interval);

    /**
     * The push mode is an XHConstants.PushModeType enum and is read back with getPushModeType.
     */
    void setPushModeType(XHConstants.PushModeType pt);

    XHConstants.PushModeType getPushModeType();

    void setDefConfigIsIotDevice(boolean is);

    boolean getIsIotDevice();

    void setDefConfigCamera2Enable(boolean is);

    boolean getCamera2Enable();

    /**
     * The camera id and mirror are ints, unlike the boolean enable settings around them.
     */
    void setDefConfigCameraId(int id);

    int getCameraIdConfig();

    void setDefConfigCameraMirror(int mirror);

    int getCameraMirrorConfig();

    /**
     * There are two hardware setters. This one returns nothing, while setHardwareEnable below
     * returns a boolean; both are read back through getHardwareEnable.
     */
    void setDefConfigHardwareEnable(boolean is);

    boolean setHardwareEnable(boolean isEnable);

    boolean getHardwareEnable();

    void setDefConfigAudioEnable(boolean is);

    boolean getAudioEnable();

    void setDefConfigVideoEnable(boolean is);

    boolean getVideoEnable();

    void setDefConfigOpenGLESEnable(boolean is);

    boolean getOpenGLESEnable();

    void setDefConfigOpenSLESEnable(boolean is);

    boolean getOpenSLESEnable();

    void setDefConfigDynamicBitrateAndFpsEnable(boolean is);

    boolean getDynamicBitrateAndFpsEnable();

    void setDefConfigVoipP2PEnable(boolean is);

    boolean getVoipP2PEnable();

    void setDefConfigRnnEnable(boolean is);

    boolean getRnnEnable();


    /**
     * The codec choices are enums, and getAudioCodecTypeName and getVideoCodecTypeName return them
     * as Strings.
     */
    void setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum type);

    XHConstants.XHAudioCodecConfigEnum getAudioCodecType();

    String getAudioCodecTypeName();

    String getVideoCodecTypeName();

    void setDefConfigVideoCodecType(XHConstants.XHVideoCodecConfigEnum type);

    XHConstants.XHVideoCodecConfigEnum getVideoCodecType();

    /**
     * The general audio-processing switch sits beside separate AEC, AGC and NS switches, and AEC
     * also has a quality level set through setDefConfigAECConfigQulity.
     */
    void setDefConfigAudioProcessEnable(boolean is);

    boolean getAudioProcessEnable();

    void setDefConfigAudioProcessAECEnable(boolean is);

    boolean getAudioProcessAECEnable();

    void setDefConfigAudioProcessAGCEnable(boolean is);

    boolean getAudioProcessAGCEnable();

    void setDefConfigAudioProcessNSEnable(boolean is);

    boolean getAudioProcessNSEnable();

    void setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum type);

    XHConstants.XHAudioAECQulityEnum getAECConfigQulity();

    /**
     * Unlike the other setDefConfig methods, this one returns a value, and it is a boxed Boolean
     * rather than a primitive.
     */
    Boolean setDefConfigVideoSize(XHConstants.XHCropTypeEnum type);

    XHConstants.XHCropTypeEnum getVideoSize();

    String getVideoSizeName();

    /**
     * The big-stream getters are getBigVideoFPS and getBigVideoBitrate; the small-stream getters
     * come further down as getSmallVideoFPS and getSmallVideoBitrate.
     */
    void setDefConfigBigVideoConfig(int fps, int bitrate);

    int getBigVideoFPS();

    int getBigVideoBitrate();

    void setDefConfigSmallVideoConfig(int fps, int bitrate);

    /**
     * The audio source and stream type are enums, and each has a get...Name method that returns it
     * as a String.
     */
    XHConstants.XHAudioSourceEnum getAudioSource();

    void setDefConfigAudioSource(XHConstants.XHAudioSourceEnum source);

    String getAudioSourceName();

    XHConstants.XHAudioStreamTypeEnum getAudioStreamType();

    void setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum streamType);

    String getAudioStreamTypeName();

    int getSmallVideoFPS();

    int getSmallVideoBitrate();

    /**
     * Starts the direct link, which stopStarDircetLink below stops; neither method takes a
     * callback.
     */
    void initStarDirectLink();

    void stopStarDircetLink();
}
