/*
 * Checks camera preview and the push pipeline through XHSDKHelper, using Robolectric cameras.
 * Frames fed into the shadow camera must reach the socket stub, rotated and mirrored per camera
 * and setting, and changed by the video-source and beauty hooks. The preview must also survive a
 * bad camera id. addCameras saves the global camera settings, forces the Camera1 path and
 * registers a back and a front camera, and removeCameras restores them and waits for pusher
 * threads to end. startPreview must run before feedFrame or sendFrame, since those act on the
 * camera that the preview opened.
 */
package com.selrobex.starrtcsdk.api;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.beauty.XHBeautyDataCallback;
import com.selrobex.starrtcsdk.core.beauty.XHBeautyManager;
import com.selrobex.starrtcsdk.core.camera.StarCamera;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.videosrc.StarAudioData;
import com.selrobex.starrtcsdk.core.videosrc.StarVideoData;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;
import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceManager;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SDKHelperTest extends SdkTestSupport {
    private final XHSDKHelper helper = new XHSDKHelper();
    /**
     * Settings saved before each test and restored after it.
     */
    private Boolean camera2;
    private int cameraId, mirror;
    private TextureVideoView view;

    @Before
    public void addCameras() {
        // The global settings are saved before this method changes them.
        camera2 = SelroBexCore.isCamera2Enable;
        cameraId = config.getCameraIdConfig();
        mirror = config.getCameraMirrorConfig();
        // Robolectric delivers no Camera2 frames; the first preview of a process fixes the backend.
        config.setDefConfigCamera2Enable(false);
        // The camera id and mirroring are set to -1 for the test, and removeCameras restores the
        // saved values.
        config.setDefConfigCameraId(-1);
        config.setDefConfigCameraMirror(-1);
        // Clearing the static delegate lets the camera manager be set up afresh under the settings
        // above.
        ReflectionHelpers.setStaticField(StarCameraManager.class, "delegate", null);
        // Back camera 0 is mounted at 90 degrees and front camera 1 at 270 degrees; the rotation
        // test relies on these values.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void removeCameras() {
        // The preview is stopped first, then rotation, camera id, mirroring, the Camera2 flag and
        // both hooks are restored for the next test.
        helper.stopPerview();
        helper.setVideoRotation(0);
        helper.setDefaultCameraId(cameraId);
        config.setDefConfigCameraMirror(mirror);
        SelroBexCore.isCamera2Enable = camera2;
        ReflectionHelpers.setStaticField(StarCameraManager.class, "delegate", null);
        ShadowCamera.clearCameraInfo();
        XHBeautyManager.getInstance().setBeautyDataCallback(null);
        XHVideoSourceManager.getInstance().setVideoSourceCallback(new XHVideoSourceCallback());
        if (view != null) {
            // The surface made by startPreview is destroyed here by hand.
            view.onSurfaceTextureDestroyed(view.getSurfaceTexture());
        }
        // Waits for pusher threads to end so that none carry over into the next test.
        waitFor(() -> !pusherThreadsAlive());
    }

    /** A camera that offers the preview size the SDK asks for. */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to add the SDK's preview size to its parameters, and is then
        // released.
        Camera camera = Camera.open(id);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(SelroBexCore.cameraPreviewW, SelroBexCore.cameraPreviewH);
        camera.release();
    }

    /** Starts the preview and makes its view's surface, which Robolectric never does. */
    private void startPreview() {
        StarPlayer player = new StarPlayer(context);
        helper.startPerview(context, player);
        view = (TextureVideoView) player.videoView;
        // A new SurfaceTexture is set on the view and announced as available at 360x640.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 360, 640);
    }

    /** One camera frame, as the camera hands it over. */
    private static void feedFrame() {
        // The buffer is sized as a YUV 4:2:0 frame of w*h*3/2 bytes; a 640x480 preview, for
        // example, gives 460800 bytes.
        byte[] frame = new byte[SelroBexCore.cameraPreviewW * SelroBexCore.cameraPreviewH * 3 / 2];
        shadowOf(StarCamera.getInstance().camera).invokePreviewCallback(frame);
    }

    /** Feeds frames, as a running camera does, until the pusher has sent one more big frame. */
    private static void sendFrame() {
        // The sends counted so far; frames keep being fed until the count grows, since one frame
        // alone may not lead to a send.
        int before = ShadowStarSocket.sent("sendRawData/true");
        waitFor(() -> {
            feedFrame();
            return ShadowStarSocket.sent("sendRawData/true") > before;
        });
    }

    /** The rotation and the mirroring the pusher last converted a frame with. */
    private static Object[] rotation() {
        // The first two arguments of the last conversion call are the rotation and the mirror
        // flag.
        Object[] args = ShadowStarSocket.lastSent("interface_rotateAndCropVideoRawToNV12");
        return new Object[]{args[0], args[1]};
    }

    private static boolean pusherThreadsAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("StarVideoPusher") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void previewSendsCameraFramesUntilStopped() {
        startPreview();
        sendFrame();
        Object[] sent = ShadowStarSocket.lastSent("sendRawData/true");
        // The sent length is the big video size in YUV 4:2:0 (w*h*3/2), not the camera preview
        // size.
        assertEquals(SelroBexCore.bigVideoW * SelroBexCore.bigVideoH * 3 / 2, sent[2]);
        Camera camera = StarCamera.getInstance().camera;
        helper.stopPerview();
        // Stopping the preview releases the camera that the preview had opened.
        assertTrue(shadowOf(camera).isReleased());
        waitFor(() -> !pusherThreadsAlive());
    }

    @Test
    public void rotationAndSwitchApplyToTheFrames() {
        // The rotation is set before the preview, so the first converted frame already uses it.
        helper.setVideoRotation(180);
        startPreview();
        sendFrame();
        // the front camera 1 at 270 degrees, plus 180, mirrored
        assertArrayEquals(new Object[]{90, 1}, rotation());
        helper.switchCamera();
        // Switching away from front camera 1 selects camera 0.
        assertEquals(0, StarCameraManager.getInstance().getCameraId());
        // the back camera 0 at 90 degrees, plus 180, not mirrored
        waitFor(() -> {
            feedFrame();
            // Frames already in flight may still carry the old rotation, so feeding goes on until
            // 90 + 180 = 270 shows up.
            return rotation()[0].equals(270);
        });
        assertArrayEquals(new Object[]{270, 0}, rotation());
    }

    @Test
    public void badCameraIdKeepsThePreviewAndLaterSwitchesWork() {
        helper.setDefaultCameraId(0);
        startPreview();
        assertEquals(0, StarCameraManager.getInstance().getCameraId());
        Camera camera = StarCamera.getInstance().camera;
        // Camera 5 does not exist, so the same Camera object stays open and keeps previewing.
        helper.switchCamera(5);
        assertSame(camera, StarCamera.getInstance().camera);
        assertTrue(shadowOf(camera).isPreviewing());
        // A valid switch afterwards still works, and frames are sent again.
        helper.switchCamera(1);
        assertEquals(1, StarCameraManager.getInstance().getCameraId());
        sendFrame();
    }

    @Test
    public void hooksAlterTheFrameThatIsSent() {
        XHVideoSourceManager.getInstance().setVideoSourceCallback(new XHVideoSourceCallback() {
            @Override
            public StarVideoData onVideoFrame(StarVideoData frame) {
                // The hook marks a copy of the frame, leaving the buffer the camera handed over
                // untouched.
                frame.data = frame.data.clone();
                frame.data[0] = 1;
                return frame;
            }
        });
        XHBeautyManager.getInstance().setBeautyDataCallback(new XHBeautyDataCallback() {
            @Override
            public void onFrame(com.selrobex.starrtcsdk.core.beauty.StarVideoData frame) {
                // sees what the video source handed back
                frame.data = frame.data.clone();
                frame.data[1] = 2;
                // backfillData hands the changed frame back to the pipeline.
                backfillData(frame);
            }
        });
        startPreview();
        sendFrame();
        byte[] sent = (byte[]) ShadowStarSocket.lastSent("sendRawData/true")[1];
        // Both marks in the sent frame show that the source hook ran and the beauty hook then
        // worked on its output.
        assertEquals(1, sent[0]);
        assertEquals(2, sent[1]);
    }

    @Test
    public void audioSourceHandsBackWhatIsSent() {
        final byte[] replaced = {1, 2, 3, 4};
        XHVideoSourceManager.getInstance().setVideoSourceCallback(new XHVideoSourceCallback() {
            @Override
            public StarAudioData onAudioFrame(StarAudioData audio) {
                audio.data = replaced;
                audio.length = replaced.length;
                return audio;
            }
        });
        // An audio-only pusher is built and started directly, without any preview.
        StarVideoPusher pusher = new StarVideoPusher(context, new StarAudioConfig(), SelroBexCore.cropTypeEnum,
                "PUSHER_TYPE_LIVE", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY, 0);
        pusher.start();
        waitFor(() -> ShadowStarSocket.sent("sendBytes") > 0);
        pusher.stop();
        // assertSame shows that the array returned by the callback is the same object that was
        // passed to sendBytes.
        assertSame(replaced, ShadowStarSocket.lastSent("sendBytes")[0]);
        // The pusher's threads must end before the next test starts.
        waitFor(() -> !pusherThreadsAlive());
    }
}
