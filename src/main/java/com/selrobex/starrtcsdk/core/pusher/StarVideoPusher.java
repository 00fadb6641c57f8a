package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.beauty.XHBeautyDataCallback;
import com.selrobex.starrtcsdk.core.beauty.XHBeautyManager;
import com.selrobex.starrtcsdk.core.camera.StarCameraConfig;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.core.videosrc.StarAudioData;
import com.selrobex.starrtcsdk.core.videosrc.StarVideoData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pushes the media of one business (preview, loop test, call, live upload). A capture thread takes
 * the recorder's frames from the EncodeShareObject, rotates and crops them to the big NV12 stream,
 * passes that through the video source and beauty hooks, crops the small stream from it when one
 * is configured, shows both as preview and sends them raw or through StarHardEncoder (one output
 * thread per encoder). An audio thread records 16-bit PCM when the media type has audio and neither
 * the engine (OpenSL ES) nor the socket (calls, loop test) records it.
 */
public class StarVideoPusher {
    private static final String TAG = "StarVideoPusher";

    private final Context context;
    private final StarAudioConfig audioConfig;
    private final XHConstants.XHCropTypeEnum cropTypeEnum;
    private final String pusherType;
    private final XHConstants.XHRtcMediaTypeEnum mediaType;
    private final int businessIndex;
    private final boolean video;
    private final EncodeShareObject shareObject = new EncodeShareObject();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private IXHRecorder recorder;
    private StarHardEncoder hardEncoder;
    private StarHardEncoder hardEncoderSmall;

    public StarVideoPusher(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropTypeEnum, String pusherType, XHConstants.XHRtcMediaTypeEnum mediaType, int businessIndex) {
        StarLog.d(TAG, "init:" + cropTypeEnum + "|" + pusherType + "|" + mediaType + "|" + businessIndex);
        this.context = context;
        this.audioConfig = audioConfig;
        this.cropTypeEnum = cropTypeEnum;
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        this.businessIndex = businessIndex;
        this.video = mediaType != XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY;
    }

    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    public int getBusinessIndex() {
        return businessIndex;
    }

    /**
     * The socket keys this pusher's stream by its business index.
     */
    public int getChannelId() {
        return businessIndex;
    }

    /**
     * Runs once; later calls, and calls after stop, do nothing.
     */
    public synchronized void start() {
        if (stopped.get() || !started.compareAndSet(false, true)) {
            return;
        }
        StarLog.d(TAG, "start " + pusherType + "|" + businessIndex);
        // Opens the stream in the engine: the SPS/PPS SelroBexCore probed for hard encoding
        // (portrait, then landscape), the pusher type, the business index and the media type.
        int ret = SelroBexCore.getInstance().sendAudioFrame(audioConfig,
                SelroBexCore.spsPortrait, length(SelroBexCore.spsPortrait), SelroBexCore.ppsPortrait, length(SelroBexCore.ppsPortrait),
                SelroBexCore.spsLandscape, length(SelroBexCore.spsLandscape), SelroBexCore.ppsLandscape, length(SelroBexCore.ppsLandscape),
                pusherType, businessIndex, mediaType.ordinal());
        if (ret == -1) {
            StarLog.e(TAG, "engine refused stream " + pusherType + "|" + businessIndex);
        }
        if (video) {
            if (SelroBexCore.hardEncode) {
                hardEncoder = createEncoder(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH, SelroBexCore.fpsBig, SelroBexCore.bitRateBig, SelroBexCore.gopBig, true);
                if (SelroBexCore.smallVideoW != 0 && SelroBexCore.smallVideoH != 0) {
                    hardEncoderSmall = createEncoder(SelroBexCore.smallVideoW, SelroBexCore.smallVideoH, SelroBexCore.fpsSmall, SelroBexCore.bitRateSmall, SelroBexCore.gopSmall, false);
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            }, TAG + "Capture").start();
            recorder.start(context, shareObject);
        }
        // The socket records the sound of calls and of the loop test itself.
        if (mediaType != XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY && !SelroBexCore.openSLESEnable
                && !"PUSHER_TYPE_VOIP".equals(pusherType) && !"PUSHER_TYPE_LOOP".equals(pusherType)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recordAudio();
                }
            }, TAG + "Audio").start();
        }
    }

    /**
     * Safe to call more than once, and before start. Ends the capture thread (through the share
     * object), the camera, the encoders with their output threads, and the audio thread.
     */
    public synchronized void stop() {
        if (!stopped.compareAndSet(false, true)) {
            return;
        }
        StarLog.d(TAG, "stop " + pusherType + "|" + businessIndex);
        shareObject.stop();
        if (video && started.get()) {
            recorder.stop();
        }
        if (hardEncoder != null) {
            hardEncoder.stop();
            hardEncoder = null;
        }
        if (hardEncoderSmall != null) {
            hardEncoderSmall.stop();
            hardEncoderSmall = null;
        }
    }

    /**
     * Lowers the upload to bitrate (kbps) and fps, as the engine asks: the camera's frame rate and
     * the big hard encoder, whose constructor values stay the ceiling. 0 and 0 pause the encoded
     * output.
     */
    public void encodeLevelDown(int bitrate, int fps) {
        StarLog.d(TAG, "encodeLevelDown " + bitrate + "|" + fps);
        StarCameraManager.getInstance().resetFPS(fps);
        StarHardEncoder encoder = hardEncoder;
        if (encoder != null) {
            encoder.resetEncodeConfig(bitrate * 1000, fps);
        }
    }

    private StarHardEncoder createEncoder(int width, int height, int fps, int bitrate, int gop, final boolean isBig) {
        try {
            final StarHardEncoder encoder = new StarHardEncoder(width, height, fps, bitrate * 1000, gop);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        byte[] frame = encoder.takeEncodedFrame();
                        if (frame == null) {
                            continue;
                        }
                        // An empty frame means the encoder was stopped.
                        if (frame.length == 0) {
                            return;
                        }
                        Integer frameIndex = encoder.inputIndexQueue.poll();
                        SelroBexCore.getInstance().sendRawData(isBig, frame, frame.length, frameIndex == null ? 0 : frameIndex);
                    }
                }
            }, TAG + "Output").start();
            return encoder;
        } catch (Exception e) {
            StarLog.e(TAG, "hard encoder " + width + "x" + height + " failed, sending raw frames: " + e.getMessage());
            return null;
        }
    }

    private void capture() {
        SelroBexCore core = SelroBexCore.getInstance();
        StarHardEncoder bigEncoder = hardEncoder;
        StarHardEncoder smallEncoder = hardEncoderSmall;
        int bigW = SelroBexCore.bigVideoW;
        int bigH = SelroBexCore.bigVideoH;
        int smallW = SelroBexCore.smallVideoW;
        int smallH = SelroBexCore.smallVideoH;
        byte[] big = new byte[bigW * bigH * 3 / 2];
        byte[] small = smallW != 0 && smallH != 0 ? new byte[smallW * smallH * 3 / 2] : null;
        int frameIndex = 0;
        while (true) {
            EncodeShareObject.WaitRotationData frame = shareObject.takeWaitRotationData();
            if (frame == null) {
                continue;
            }
            if (frame.y == null) {
                StarLog.d(TAG, "capture thread stop");
                return;
            }
            // Rotation and mirroring are read per frame, so a camera switch or a turned display
            // applies from the next frame.
            StarCameraConfig camera = StarCameraManager.getInstance().getConfig();
            int rotation = StarCameraManager.getInstance().getCameraRotation(context);
            int mirror = StarCameraManager.getInstance().isFrontCamera();
            boolean turned = rotation % 180 != 0;
            int[] crop = cropWindow(turned ? camera.height : camera.width, turned ? camera.width : camera.height, bigW, bigH);
            if (frame.u == null) {
                // camera1: one NV21 frame, the VU rows after the Y rows.
                core.rotateAndCropRawToNV12(rotation, mirror, null, frame.y, camera.width, null, camera.width, null, camera.width, big, bigW, crop[0], crop[1], crop[2]);
            } else {
                // camera2: Y, U and V planes; the cameras pass no strides, so rows are taken as
                // wide as the frame.
                core.rotateAndCropToNV12(rotation, mirror, frame.y, camera.width, frame.v, camera.width, frame.u, camera.width, big, bigW, crop[0], crop[1], crop[2]);
            }

            // What the hooks hand back is what gets shown and sent; null drops the frame.
            byte[] data = big;
            int width = bigW;
            int height = bigH;
            XHVideoSourceCallback source = XHVideoSourceManager.getInstance().getVideoSourceCallback();
            if (SelroBexCore.customVideoEnable == 1 && source != null) {
                StarVideoData videoData = new StarVideoData();
                videoData.data = data;
                videoData.width = width;
                videoData.height = height;
                videoData = source.onVideoFrame(videoData);
                if (videoData == null) {
                    continue;
                }
                data = videoData.data;
                width = videoData.width;
                height = videoData.height;
            }
            XHBeautyDataCallback beauty = XHBeautyManager.getInstance().getBeautyDataCallback();
            if (beauty != null) {
                com.selrobex.starrtcsdk.core.beauty.StarVideoData beautyData = new com.selrobex.starrtcsdk.core.beauty.StarVideoData();
                beautyData.data = data;
                beautyData.width = width;
                beautyData.height = height;
                beauty.onFrame(beautyData);
                beautyData = beauty.takeVideoData();
                if (beautyData == null) {
                    continue;
                }
                data = beautyData.data;
                width = beautyData.width;
                height = beautyData.height;
            }

            // Preview frames go as (1 big / 0 small, width, height, NV12, length).
            core.sendFrameData(1, width, height, data, data.length);
            sendVideo(bigEncoder, true, data, frameIndex);
            if (small != null) {
                // (source, its width and height, target, its width and height, crop type)
                core.cropSmall(data, width, height, small, smallW, smallH, cropTypeEnum.ordinal());
                core.sendFrameData(0, smallW, smallH, small, small.length);
                sendVideo(smallEncoder, false, small, frameIndex);
            }
            SelroBexCore.frameCounter++;
            frameIndex++;
        }
    }

    /**
     * The encoder's output thread sends the encoded frame; without an encoder the raw NV12 frame
     * goes to the engine's encoder.
     */
    private void sendVideo(StarHardEncoder encoder, boolean isBig, byte[] frame, int frameIndex) {
        if (encoder != null) {
            encoder.encodeFrame(frame, frameIndex);
        } else {
            SelroBexCore.getInstance().sendRawData(isBig, frame, frame.length, frameIndex);
        }
    }

    private void recordAudio() {
        int size = Math.max(AudioRecord.getMinBufferSize(audioConfig.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        try {
            record.startRecording();
            while (!stopped.get()) {
                int read = record.read(buffer, 0, size);
                if (read < 0) {
                    StarLog.e(TAG, "audio read failed: " + read);
                    return;
                }
                StarAudioData audioData = new StarAudioData();
                audioData.data = buffer;
                audioData.length = read;
                XHVideoSourceCallback source = XHVideoSourceManager.getInstance().getVideoSourceCallback();
                if (SelroBexCore.customAudioEnable == 1 && source != null) {
                    audioData = source.onAudioFrame(audioData);
                }
                if (audioData != null) {
                    SelroBexCore.getInstance().sendBytes(audioData.data, audioData.length);
                }
            }
        } catch (Exception e) {
            StarLog.e(TAG, "audio record failed: " + e.getMessage());
        } finally {
            record.release();
        }
    }

    /**
     * The centred window of the target's aspect ratio inside a w x h picture: x, y and width.
     */
    private static int[] cropWindow(int w, int h, int targetW, int targetH) {
        int cropW = w;
        int cropH = h;
        if (w * targetH > h * targetW) {
            cropW = h * targetW / targetH;
        } else {
            cropH = w * targetH / targetW;
        }
        return new int[]{(w - cropW) / 2, (h - cropH) / 2, cropW};
    }

    private static int length(byte[] data) {
        return data == null ? 0 : data.length;
    }
}
