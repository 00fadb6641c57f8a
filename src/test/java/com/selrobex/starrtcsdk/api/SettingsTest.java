/*
 * Checks that XHCustomConfig's default settings survive a restart, are clamped, and are refused or
 * replaced when they cannot be used. reload acts as a new process: it clears SelroBexCore's
 * in-memory copies and runs initSDK again, so a getter that still returns the set value must have
 * got it from storage. SelroBexCore's fields are static and outlive a test, so the After hook sets
 * cropOverride back to false after each test, because cropTypeRules ends with the crop type locked
 * by setDefaultConfig.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.core.SelroBexCore;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class SettingsTest extends SdkTestSupport {

    @After
    public void unlockCropType() {
        SelroBexCore.cropOverride = false;
    }

    /** What a new process holds before its first load: nothing in memory, only what was stored. */
    private void reload() {
        // Only the in-memory copies are cleared and the stored values stay, so the assertions
        // after reload pass only on what initSDK loads back.
        SelroBexCore.fpsBig = -1;
        SelroBexCore.fpsSmall = -1;
        SelroBexCore.audioProcessQulity = -1;
        SelroBexCore.cropTypeEnum = null;
        SelroBexCore.audioCodecType = null;
        SelroBexCore.videoCodecType = null;
        SelroBexCore.audioSource = null;
        SelroBexCore.audioStreamType = null;
        XHClient.getInstance().initSDK(context, config, me, null, new Handler(Looper.getMainLooper()));
    }

    @Test
    public void settingsPersistAcrossReload() {
        config.setDefConfigBigVideoConfig(20, 800);
        config.setDefConfigSmallVideoConfig(10, 150);
        config.setDefConfigAudioCodecType(XHConstants.XHAudioCodecConfigEnum.STREAM_AUDIO_CODEC_AAC);
        config.setDefConfigAudioSource(XHConstants.XHAudioSourceEnum.MIC);
        config.setDefConfigAudioStreamType(XHConstants.XHAudioStreamTypeEnum.STREAM_VOICE_CALL);
        config.setDefConfigAECConfigQulity(XHConstants.XHAudioAECQulityEnum.AEC_QULITY_HIGH);
        config.setDefConfigVideoSize(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH);
        config.setDefConfigOpenSLESEnable(true);
        config.setDefConfigRnnEnable(false);
        config.setDefConfigAudioProcessNSEnable(false);
        config.setDefConfigVideoEnable(false);
        reload();
        assertEquals(20, config.getBigVideoFPS());
        assertEquals(800, config.getBigVideoBitrate());
        assertEquals(10, config.getSmallVideoFPS());
        assertEquals(150, config.getSmallVideoBitrate());
        assertEquals(XHConstants.XHAudioCodecConfigEnum.STREAM_AUDIO_CODEC_AAC, config.getAudioCodecType());
        // The stored codec also gives its display name, "AAC".
        assertEquals("AAC", config.getAudioCodecTypeName());
        assertEquals(XHConstants.XHAudioSourceEnum.MIC, config.getAudioSource());
        assertEquals(XHConstants.XHAudioStreamTypeEnum.STREAM_VOICE_CALL, config.getAudioStreamType());
        assertEquals(XHConstants.XHAudioAECQulityEnum.AEC_QULITY_HIGH, config.getAECConfigQulity());
        assertEquals(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH, config.getVideoSize());
        // The crop type's sizes reach the core's static widths as well: after the reload the
        // 720×1280 / 360×640 type gives 720 for the big image and 360 for the small one.
        assertEquals(720, SelroBexCore.bigVideoW);
        assertEquals(360, SelroBexCore.smallVideoW);
        assertTrue(config.getOpenSLESEnable());
        assertFalse(config.getRnnEnable());
        assertFalse(config.getAudioProcessNSEnable());
        assertFalse(config.getVideoEnable());
        // The two switches turned above are set back, so later tests do not start with video off
        // and OpenSL ES on.
        config.setDefConfigVideoEnable(true);
        config.setDefConfigOpenSLESEnable(false);
    }

    @Test
    public void streamSettingsAreClamped() {
        // Out-of-range values are pulled back, not refused. For the big stream 45 fps becomes 30
        // and a bitrate of 5000 becomes 2000. For the small stream 0 fps becomes 1 and 300 becomes
        // 200.
        config.setDefConfigBigVideoConfig(45, 5000);
        config.setDefConfigSmallVideoConfig(0, 300);
        assertEquals(30, config.getBigVideoFPS());
        assertEquals(2000, config.getBigVideoBitrate());
        assertEquals(1, config.getSmallVideoFPS());
        assertEquals(200, config.getSmallVideoBitrate());
    }

    @Test
    public void cropTypeRules() {
        // The return value says whether the crop type was taken.
        // STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE is refused. The 480×480 type with no small image
        // is accepted, is named big 480*480 and small none, and sets the small width to 0.
        assertFalse(config.setDefConfigVideoSize(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE));
        assertTrue(config.setDefConfigVideoSize(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE));
        assertEquals("大图：480*480 | 小图：无", config.getVideoSizeName());
        assertEquals(0, SelroBexCore.smallVideoW);
        // The app's default config locks the crop type to its own.
        boolean gl = config.getOpenGLESEnable();
        // The OpenGL ES switch read just before lets the test check that this call leaves it
        // unchanged while turning video off.
        config.setDefaultConfig(false, false, 0, 0, false, true, false,
                XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE);
        assertFalse(config.getVideoEnable());
        assertEquals(gl, config.getOpenGLESEnable());
        // From here on only the default config's own 640×640 type is accepted; 480×480, accepted
        // above, is now refused.
        assertFalse(config.setDefConfigVideoSize(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE));
        assertTrue(config.setDefConfigVideoSize(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE));
        config.setDefConfigVideoEnable(true);
    }

    @Test
    public void unknownStoredCropTypeFallsBackToDefault() {
        // A crop-type name that matches no enum value is written straight into the SDK's
        // preferences, under the key initSDK reads.
        context.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE).edit().putString("CropTypeEnum", "GONE").commit();
        reload();
        // The fallback is the 360×640 / 180×320 type, whose small width of 180 reaches the core.
        assertEquals(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH, config.getVideoSize());
        assertEquals(180, SelroBexCore.smallVideoW);
    }

    @Test
    public void hardEncodingFallsBackWithoutAnEncoder() {
        // Hardware encoding is stored as on. The test expects it off after reload and
        // setHardwareEnable(true) refused, because the Robolectric runtime lists no hardware
        // encoder.
        config.setDefConfigHardwareEnable(true);
        reload();
        assertFalse(config.getHardwareEnable());
        assertFalse(config.setHardwareEnable(true));
    }
}
