/*
 * Wraps the android.hardware.Camera API as a single shared instance that feeds preview frames to
 * registered EncodeShareObject consumers. initSDK or resumeCamera opens the device for the first
 * consumer, and pauseCamera or stopCamera releases it when the last one leaves. onPreviewFrame
 * stores each frame in lastFrame, and pushFrame hands it to every consumer. It does this either
 * straight from the callback or from frameTimer when timer driven, and timer mode also lets a
 * stalled camera be reopened. openCamera and configureCamera choose the camera, preview size,
 * frame rate, focus mode and buffer size, and record the rotation that getCameraRotation reports.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.Size;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 摄像头
 */
public class StarCamera implements Camera.PreviewCallback, IStarCamera {
    public String logTag = "StarCamera";
    /**
     * True from the arrival of a first consumer until releaseCamera; openCamera and pushFrame do
     * nothing while it is false, and isOpened reports it.
     */
    private Boolean running = false;
    private Context context;
    private StarCameraConfig config;
    /**
     * Holds the requested preview size, because setPreviewSize overwrites config.width and
     * config.height with the size it picked; configureCamera requests from this copy.
     */
    private StarCameraConfig savedConfig;
    public Camera camera = null;
    public Camera.Parameters parameters;
    public int cameraCount = 0;
    public int cameraIndex = 0;
    public int rotation = 0;
    /**
     * Byte length of one preview frame, set by configureCamera from the size and format the camera
     * accepted, and used to size frameBuffer.
     */
    public int frameSize = 0;
    private int previewFormat = ImageFormat.NV21;
    private static StarCamera instance;
    /**
     * Consumers of frames; copy-on-write so pushFrame can iterate from the timer thread while
     * entries are added or removed.
     */
    private List<EncodeShareObject> shareObjects = new CopyOnWriteArrayList<>();
    private boolean timerDriven = false;

    /**
     * Static switch read when a camera is opened and released: true uses one reusable callback
     * buffer, false lets the camera supply a new array for each frame.
     */
    private static AtomicBoolean frameBufferEnabled = new AtomicBoolean(true);
    private byte[] frameBuffer;

    private AtomicBoolean sendEnabled = new AtomicBoolean(true);
    /**
     * Blocks a second switch request until openCamera reaches its open attempt or rejects the
     * index, or the camera is released.
     */
    private boolean switching = false;
    /**
     * Last result of getAllPreviewSizes: one entry per camera index, holding a list of Size sorted
     * by area, or null when that camera could not be read.
     */
    private static List previewSizesList;
    private Timer previewCheckTimer;
    /**
     * Both counters are zeroed each second by previewCheckTimer after it logs them;
     * cameraFrameCount also drives the stall check in pushFrame.
     */
    private int cameraFrameCount = 0;
    private int uploadFrameCount = 0;

    /**
     * Opens each camera in turn only to read its supported preview sizes, then releases it again.
     * While a camera is already held open, Camera.open throws and that entry becomes null, so list
     * positions stay equal to camera indexes.
     */
    public static List getAllPreviewSizes() {
        previewSizesList = new ArrayList();
        try {
            int count = Camera.getNumberOfCameras();
            if (count > 0) {
                for (int cameraIndex = 0; cameraIndex < count; cameraIndex++) {
                    try {
                        Camera camera = Camera.open(cameraIndex);
                        if (camera != null) {
                            Camera.Parameters parameters = camera.getParameters();
                            List<Camera.Size> previewSizesListTemp = parameters.getSupportedPreviewSizes();
                            SortList sort = new SortList();
                            sort.sortBySize(previewSizesListTemp);
                            List previewSizes = new ArrayList();
                            for (int i = 0; i < previewSizesListTemp.size(); i++) {
                                Size itemSize = new Size(previewSizesListTemp.get(i).width, previewSizesListTemp.get(i).height);
                                previewSizes.add(itemSize);
                                StarLog.d("StarCamera", "Camera index " + cameraIndex + " Preview Size:" + itemSize.width + "x" + itemSize.height);
                            }
                            previewSizesList.add(previewSizes);
                        }
                        camera.release();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        previewSizesList.add(null);
                    }
                }
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return previewSizesList;
    }

    private StarCamera() {
    }

    /**
     * Created lazily on the first call and then shared by every caller.
     */
    public static StarCamera getInstance() {
        if (instance == null) {
            instance = new StarCamera();
        }
        return instance;
    }

    /**
     * Only the first consumer opens the camera; later calls just join shareObjects, and their
     * context, config and timerDriven arguments are ignored. When the device has no camera,
     * nothing is registered. Without a default index set in SelroBexCore, index 1 is chosen when
     * there are two or more cameras, else 0.
     */
    @Override
    public void initSDK(Context context, EncodeShareObject shareObj, StarCameraConfig config, boolean timerDriven) {
        if (shareObjects.size() == 0) {
            try {
                StarLog.d("StarCamera", "initSDK camera:" + config.width + "|" + config.height + "|" + previewFormat);
                StarLog.d("StarCamera", "initSDK camera: frameBufferEnabel " + frameBufferEnabled.get());

                if (hasCamera(context)) {
                    running = true;
                    this.timerDriven = timerDriven;
                    // Gives the camera an offscreen preview target, since startPreview needs one
                    // to deliver frames.
                    previewTexture = new SurfaceTexture(10);
                    this.context = context;
                    shareObjects.add(shareObj);
                    this.config = config;
                    savedConfig = new StarCameraConfig();
                    savedConfig.height = this.config.height;
                    savedConfig.width = this.config.width;

                    lastFrame = null;
                    cameraCount = Camera.getNumberOfCameras();
                    if (SelroBexCore.defaultCameraIndex == -1) {
                        if (cameraCount > 1) {
                            cameraIndex = 1;
                        } else {
                            cameraIndex = 0;
                        }
                    } else {
                        cameraIndex = SelroBexCore.defaultCameraIndex;
                    }
                    openCamera(true, cameraIndex);
                    if (timerDriven) {
                        startFrameTimer();
                    }
                }
            } catch (Exception e) {
                StarLog.e("StarCamera", e.getMessage());
            }
        } else {
            shareObjects.add(shareObj);
        }

    }

    /**
     * A rate below 1 is clamped to 1 and stops forwarding frames while the camera keeps running;
     * any rate of 1 or more turns forwarding back on. Only in timer mode does the rate change
     * anything else: 15 gives an interval of 1000/15 = 66 ms, and the timer is restarted with it.
     */
    @Override
    public void resetFPS(int fps) {
        StarLog.d("StarCamera", "resetFPS:" + fps);
        if (fps < 1) {
            fps = 1;
            sendEnabled.set(false);
        } else {
            sendEnabled.set(true);
        }

        if (timerDriven) {
            config.frameInterval = 1000 / fps;
            startFrameTimer();
        }
    }

    /**
     * Takes effect at the next openCamera; releaseCamera also reads it to decide which callback to
     * clear.
     */
    @KeepMe
    public static void setFrameBufferEnable(boolean enable) {

        frameBufferEnabled.set(enable);

    }

    private Timer frameTimer;

    /**
     * Cancels any running timer before scheduling a new one so only one pushes frames; the first
     * push runs at once and then every config.frameInterval ms.
     */
    private void startFrameTimer() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
            frameTimer = new Timer();
        } else {
            frameTimer = new Timer();
        }

        frameTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pushFrame();
            }
        }, 0, config.frameInterval);
    }

    /**
     * Runs once per timer tick, or once per camera frame when not timer driven. If
     * cameraFrameCount has not moved since the last call, it counts a stale tick. On the tenth in
     * a row it reopens the current camera when StarCameraManager reports one available; at a 66 ms
     * interval that is about 0.66 s without frames. Otherwise it hands the same lastFrame array to
     * every consumer and advances frameSeq once per consumer, so with two consumers each frame
     * raises it by 2.
     */
    private void pushFrame() {
        uploadFrameCount++;
        try {
            if (running) {
                if (lastFrameCount == cameraFrameCount) {
                    ++staleCount;
                    if (staleCount == 10) {
                        StarLog.d("StarCamera", "Check Camera enable!");
                        if (StarCameraManager.isCameraAvailable()) {
                            StarLog.d("StarCamera", "Check Camera enable! true");
                            openCamera(true, cameraIndex);
                        } else {
                            StarLog.d("StarCamera", "Check Camera enable! false");
                        }
                        staleCount = 0;
                    }
                } else {
                    staleCount = 0;
                    lastFrameCount = cameraFrameCount;
                    EncodeShareObject shareObj;
                    if (lastFrame != null) {
                        Iterator<EncodeShareObject> iterator = shareObjects.iterator();

                        while (iterator.hasNext()) {
                            shareObj = iterator.next();
                            // With sending disabled by resetFPS, the stall check still runs but no
                            // frame is queued.
                            if (shareObj != null && sendEnabled.get()) {
                                shareObj.addWaitRotationData(shareObj.new WaitRotationData(lastFrame, null, null));
                                shareObj.setFrameIndex(frameSeq++);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e(logTag, e.getMessage());
        }
    }


    private SurfaceTexture previewTexture;
    /**
     * lastFrame is null until the first frame after an open or a switch, and pushFrame queues
     * nothing while it is null. lastFrameCount starts at -1 so the first comparison with
     * cameraFrameCount never counts as stale.
     */
    private byte[] lastFrame;
    private int frameSeq = 0;
    private int lastFrameCount = -1;
    private int staleCount = 0;

    /**
     * Counts the frame for the stall check and the per-second log. In buffer mode it hands
     * frameBuffer back to the camera, which drops frames while it has no buffer queued. The data
     * array is kept as lastFrame and is pushed at once only when not timer driven.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        cameraFrameCount++;
        if (frameBufferEnabled.get()) {
            camera.addCallbackBuffer(frameBuffer);
        }

        lastFrame = data;
        if (!timerDriven) {
            pushFrame();
        }
    }

    /**
     * Toggles between cameras 0 and 1; ignored while an earlier switch is still pending.
     */
    @Override
    public void switchCamera() {
        StarLog.d("StarCamera", "switchCamera()");
        if (switching) {
            return;
        }
        switching = true;
        openCamera(false, -1);
    }

    /**
     * Opens the camera at the given index; an index past the last camera is ignored, as is a call
     * made while a switch is pending.
     */
    @Override
    public void switchCamera(int cameraIndex) {
        StarLog.d("StarCamera", "switchCamera(" + cameraIndex + ")");
        if (switching) {
            return;
        }
        switching = true;
        openCamera(false, cameraIndex);
    }

    /**
     * Removes the first entry that is this same object, by identity, and releases the camera once
     * no consumer remains; stopCamera behaves the same. Removing inside the loop is allowed
     * because the copy-on-write iterator walks a snapshot. If the list is already empty, the
     * release still runs.
     */
    @Override
    public void pauseCamera(EncodeShareObject shareObj) {
        StarLog.d("StarCamera", "pauseCamera()");
        Iterator<EncodeShareObject> iterator = shareObjects.iterator();

        while (iterator.hasNext()) {
            EncodeShareObject tempShareObj = iterator.next();
            if (tempShareObj == shareObj) {
                shareObjects.remove(tempShareObj);
                break;
            }
        }

        if (shareObjects.size() == 0) {
            releaseCamera();
        }
    }

    /**
     * Cancels both timers before touching the camera so no new push or check is scheduled, then
     * stops preview, clears whichever callback frameBufferEnabled selects and releases the device.
     * The finally block clears running and switching even when a step throws, so later switches
     * and opens are not blocked.
     */
    private void releaseCamera() {
        try {
            StarLog.d("StarCamera", "stopCamera(0)");
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
                StarLog.d("StarCamera", "stopCamera(1)");
            }

            if (previewCheckTimer != null) {
                previewCheckTimer.cancel();
                previewCheckTimer = null;
            }
            if (camera != null) {
                if (previewTexture != null) {
                    previewTexture = null;
                }
                camera.stopPreview();
                if (frameBufferEnabled.get()) {
                    camera.setPreviewCallbackWithBuffer(null);
                    frameBuffer = null;
                } else {
                    camera.setPreviewCallback(null);
                }
                camera.release();
                camera = null;
                StarLog.d("StarCamera", "stopCamera(2)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        } finally {
            running = false;
            switching = false;
        }
    }

    /**
     * Registers the consumer and reopens the camera only when it is the first one, reusing the
     * context, config and timer mode from initSDK. savedConfig is copied from config, which by now
     * holds the size chosen at the last open, so that size becomes the request.
     */
    @Override
    public void resumeCamera(EncodeShareObject shareObj) {
        StarLog.d("StarCamera", "resumeCamera()");
        shareObjects.add(shareObj);
        if (shareObjects.size() == 1) {
            try {
                running = true;
                previewTexture = new SurfaceTexture(10);
                savedConfig = new StarCameraConfig();
                savedConfig.height = config.height;
                savedConfig.width = config.width;
                lastFrame = null;
                cameraCount = Camera.getNumberOfCameras();
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraCount > 1) {
                        cameraIndex = 1;
                    } else {
                        cameraIndex = 0;
                    }
                } else {
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }
                openCamera(true, cameraIndex);
                if (timerDriven) {
                    startFrameTimer();
                }
            } catch (Exception e) {
                StarLog.e("StarCamera", e.getMessage());
            }
        }
    }

    @Override
    public void stopCamera(EncodeShareObject shareObj) {
        StarLog.d(logTag, "stopCamera()");

        Iterator<EncodeShareObject> iterator = shareObjects.iterator();

        while (iterator.hasNext()) {
            EncodeShareObject tempShareObj = iterator.next();
            if (tempShareObj == shareObj) {
                shareObjects.remove(tempShareObj);
                break;
            }
        }

        if (shareObjects.size() == 0) {
            releaseCamera();
        }

    }

    /**
     * Returns the value last stored by updateRotation or computeCameraRotation; the context
     * argument is unused.
     */
    @Override
    public int getCameraRotation(Context context) {
        return rotation;
    }

    /**
     * Uses the camera that is open, or else sets cameraIndex to the default choice. For
     * example, a front camera with orientation 270 and the device at 90 gives (270+90)%360 = 0. A
     * back camera with orientation 90 and the device at 90 gives (90-90+360)%360 = 0. On failure
     * it returns 0 and leaves rotation unchanged.
     */
    @Override
    public int updateRotation(Context context) {
        try {
            cameraCount = Camera.getNumberOfCameras();
            if (camera == null) {
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraCount > 1) {
                        cameraIndex = 1;
                    } else {
                        cameraIndex = 0;
                    }
                } else {
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, info);
            // Uses the context passed in rather than the stored one, so this works before initSDK.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int deviceRotation = wm.getDefaultDisplay().getRotation();
            int degrees = 0;

            switch (deviceRotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                // Any other value leaves degrees at 0.
                case Surface.ROTATION_270:
                    degrees = 270;
            }

            int cameraRotation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraRotation = (info.orientation + degrees) % 360;
            } else {
                cameraRotation = (info.orientation - degrees + 360) % 360;
            }

            rotation = cameraRotation;
            StarLog.d(this.logTag, " cameraID=" + this.cameraIndex + "| deviceRotation=" + deviceRotation + "|cameraRotation = " + this.rotation);
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
            return 0;
        }
        return rotation;
    }

    @Override
    public int getCameraId() {
        return cameraIndex;
    }

    /**
     * Reports 1 only for camera index 1, judged by index rather than by the facing the camera
     * reports; every other index gives 0.
     */
    @Override
    public int isFrontCamera() {
        int result = 0;

        try {
            if (getCameraId() == 1) {
                result = 1;
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return result;
    }

    /**
     * Reads parameters, so it needs a camera opened by configureCamera first; before that, the
     * exception is logged and false returned. After sorting by area, it scans from the end with
     * the smaller width and takes the first size at least as wide and as tall as requested,
     * writing it into config. For example, with 320x240, 640x480 and 1280x720 supported, a request
     * of 640x360 picks 640x480. False means no size is large enough in both directions.
     */
    @Override
    public boolean setPreviewSize(int resWidth, int resHeight) {
        try {
            List<Camera.Size> previewSizes = this.parameters.getSupportedPreviewSizes();
            SortList sort = new SortList();
            sort.sortBySize(previewSizes);
            for (int i = 0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                StarLog.d(logTag, "Preview Size:" + size.width + "x" + size.height);
            }
            if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {
                for (int i = previewSizes.size() - 1; i >= 0; i--) {
                    Camera.Size size = previewSizes.get(i);
                    if (size.width >= resWidth && size.height >= resHeight) {
                        this.config.width = size.width;
                        this.config.height = size.height;
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < previewSizes.size(); i++) {
                    Camera.Size size = previewSizes.get(i);
                    if (size.width >= resWidth && size.height >= resHeight) {
                        this.config.width = size.width;
                        this.config.height = size.height;
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return false;
    }

    /**
     * With reset, the camera at cameraIndex is reopened. Otherwise a non-negative index selects
     * that camera and is ignored when out of range, while -1 toggles between 0 and 1 and needs at
     * least two cameras. The old camera is released before the new one is opened, because a camera
     * allows only one open client.
     */
    private void openCamera(Boolean reset, int absCameraIndex) {
        try {
            if (!running) {
                return;
            }
            if (!this.hasCamera(this.context)) {
                return;
            }
            this.cameraCount = Camera.getNumberOfCameras();
            if (!reset) {
                if (absCameraIndex >= 0) {
                    if (absCameraIndex > this.cameraCount - 1) {
                        switching = false;
                        return;
                    }

                    this.cameraIndex = absCameraIndex;
                } else {
                    if (this.cameraCount <= 1) {
                        switching = false;
                        return;
                    }
                    // Drops the frame from the old camera so pushFrame does not send it after the
                    // switch.
                    this.lastFrame = null;
                    if (this.cameraIndex == 1) {
                        this.cameraIndex = 0;
                    } else {
                        this.cameraIndex = 1;
                    }
                    this.lastFrame = null;
                }
            }
            if (this.camera != null) {
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }

            try {
                this.camera = Camera.open(this.cameraIndex);
                if (this.camera != null) {
                    this.configureCamera(this.camera);
                    if (previewTexture != null) {
                        this.camera.setPreviewTexture(previewTexture);
                    }
                    if (frameBufferEnabled.get()) {
                        // Sized from the preview size the camera accepted, on every open.
                        frameBuffer = new byte[frameSize];
                        this.camera.setPreviewCallbackWithBuffer(this);
                        this.camera.addCallbackBuffer(frameBuffer);
                    } else {
                        this.camera.setPreviewCallback(this);
                    }
                    this.camera.startPreview();

                    // Restarts the once-per-second monitor for the new camera: each tick logs the
                    // frame counters and zeroes them. A tick that finds running false cancels the
                    // timer, though that tick still logs and zeroes.
                    if (previewCheckTimer != null) {
                        previewCheckTimer.cancel();
                        previewCheckTimer = null;
                    }
                    previewCheckTimer = new Timer();
                    previewCheckTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!running) {
                                if (previewCheckTimer != null) {
                                    previewCheckTimer.cancel();
                                    previewCheckTimer = null;
                                }
                            }
                            StarLog.v("big_pkt", "cameraGotFrame " + cameraFrameCount + " uploadFrame " + uploadFrameCount);
                            cameraFrameCount = 0;
                            uploadFrameCount = 0;
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                StarLog.d(this.logTag, "CameraChanged_error");
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            } finally {
                switching = false;
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }

    }

    /**
     * Picks the preview size from savedConfig, then sets format, frame rate range and focus mode
     * and applies them. On camera 0 the frame rate range is the first listed one that encloses
     * config.fps, else the first listed; other cameras keep their default range. If no preview
     * size fits, it reports the error through SelroBexCore.gloableErrorCallback and releases the
     * camera.
     */
    private void configureCamera(Camera camera) {
        this.parameters = camera.getParameters();
        if (this.setPreviewSize(this.savedConfig.width, this.savedConfig.height)) {
            this.parameters.setPreviewFormat(this.previewFormat);
            this.parameters.setPreviewSize(this.config.width, this.config.height);
            List<int[]> supportedFPS = camera.getParameters().getSupportedPreviewFpsRange();
            if (this.cameraIndex == 0 && supportedFPS.size() > 0) {
                boolean fpsSetTemp = false;

                for (int i = 0; i < supportedFPS.size(); ++i) {
                    if (supportedFPS.get(i)[0] <= this.config.fps && supportedFPS.get(i)[1] >= this.config.fps) {
                        this.parameters.setPreviewFpsRange(supportedFPS.get(i)[0], supportedFPS.get(i)[1]);
                        StarLog.d(this.logTag, "setting:" + supportedFPS.get(i)[0] + "|" + supportedFPS.get(i)[1]);
                        fpsSetTemp = true;
                        break;
                    }
                }
                if (!fpsSetTemp) {
                    this.parameters.setPreviewFpsRange(supportedFPS.get(0)[0], supportedFPS.get(0)[1]);
                    StarLog.d(this.logTag, "setting:" + supportedFPS.get(0)[0] + "|" + supportedFPS.get(0)[1]);
                }
            }

            // Joins the supported modes into one string and matches by substring, preferring
            // continuous-video, then infinity, then the first mode listed.
            List<String> supportModes = camera.getParameters().getSupportedFocusModes();
            String temp = "";

            for (int i = 0; i < supportModes.size(); ++i) {
                temp = temp + supportModes.get(i) + "|";
            }

            StarLog.d(this.logTag, temp);
            if (supportModes.size() > 0) {
                if (temp.indexOf("continuous-video") != -1) {
                    this.parameters.setFocusMode("continuous-video");
                    StarLog.d(this.logTag, "seting:continuous-video");
                } else if (temp.indexOf("infinity") != -1) {
                    this.parameters.setFocusMode("infinity");
                    StarLog.d(this.logTag, "seting:infinity");
                } else {
                    this.parameters.setFocusMode(supportModes.get(0));
                    StarLog.d(this.logTag, "seting:" + supportModes.get(0));
                }
            }

            // A rejected parameter set is only printed; the parameters are read back afterwards so
            // the frame size reflects what the camera actually uses.
            try {
                camera.setParameters(this.parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.parameters = camera.getParameters();
            int width = this.parameters.getPreviewSize().width;
            int height = this.parameters.getPreviewSize().height;
            // Bytes per frame from width, height and bits per pixel; 640x480 in NV21, which has 12
            // bits per pixel, gives 640*480*12/8 = 460800.
            this.frameSize = width * height * ImageFormat.getBitsPerPixel(this.parameters.getPreviewFormat()) / 8;
            StarLog.d(this.logTag, "frame_size = " + this.frameSize + ", w = " + width + ", h = " + height);
            this.computeCameraRotation(this.cameraIndex);
        } else {
            String err = "camera " + this.cameraIndex + " can not suport the preview size " + this.config.width + "x" + this.config.height;
            StarLog.e(this.logTag, err);
            SelroBexCore.gloableErrorCallback.error(err, null);
            this.releaseCamera();
        }

    }

    /**
     * Same rotation formula as updateRotation, but for the given index and using the context
     * stored by initSDK. For example, a back camera with orientation 90 and the device at 0 gives
     * (90-0+360)%360 = 90.
     */
    @SuppressLint({"NewApi"})
    private void computeCameraRotation(int cameraIndex) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int deviceRotation = wm.getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int cameraRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotation = (info.orientation + degrees) % 360;
        } else {
            cameraRotation = (info.orientation - degrees + 360) % 360;
        }
        rotation = cameraRotation;
        StarLog.d(this.logTag, " cameraID=" + cameraIndex + "| deviceRotation=" + deviceRotation + "|cameraRotation = " + rotation);
    }

    /**
     * True when at least one camera exists; false when there is none or when the count query
     * throws.
     */
    private boolean hasCamera(Context context) {
        boolean result = false;

        try {
            int count = Camera.getNumberOfCameras();
            if (count > 0) {
                result = true;
            } else {
                StarLog.e(this.logTag, "no camera on this device");
            }
        } catch (Exception e) {
            StarLog.e("StarCamera", e.getMessage());
        }
        return result;
    }

    @Override
    public boolean isOpened() {
        return running;
    }

    @Override
    public StarCameraConfig getConfig() {
        return this.config;
    }

    /**
     * Sorts camera sizes in place by ascending area, for example 640x480 (307200) before 1280x720
     * (921600).
     */
    static class SortList {
        SortList() {
        }

        public void sortBySize(List<Camera.Size> list) {
            Collections.sort(list, new Comparator() {
                public int compareArea(Camera.Size lhs, Camera.Size rhs) {
                    return lhs.width * lhs.height - rhs.width * rhs.height;
                }

                @Override
                public int compare(Object first, Object second) {
                    return this.compareArea((Camera.Size) first, (Camera.Size) second);
                }
            });
        }
    }
}
