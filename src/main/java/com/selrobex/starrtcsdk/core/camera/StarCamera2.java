/*
 * Captures camera frames through the Camera2 API and hands them as Y, U and V byte planes to every
 * registered EncodeShareObject. openCamera tears down any previous capture, picks a supported
 * size, starts a background HandlerThread and an ImageReader, then opens the device. The device
 * and session callbacks start a repeating preview request into the reader. Each image is copied
 * into reused plane arrays and pushed either right away or by a fixed-rate timer. The running and
 * switching flags and a one-permit semaphore are shared with those callbacks. initSDK must run
 * first, since it sets the context, config and CameraManager that every later call reads.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers reach the one shared instance through getInstance. The first registered consumer opens
 * the camera, and it is released when the last consumer leaves through pauseCamera or stopCamera.
 */
public class StarCamera2 implements IStarCamera {
    public String logTag = "StarCamera2";
    /**
     * Degrees in the range 0 to 359, written by computeCameraRotation and updateRotation and
     * returned by getCameraRotation.
     */
    public int cameraRotation = 0;
    /**
     * Position of the active camera in cameraIds, used by the switch paths, getCameraId and
     * isFrontCamera.
     */
    public int cameraIndex=0;
    private Context context;
    private String[] cameraIds;
    /**
     * Static, so a change through setImageFormat applies to every later size query and ImageReader
     * creation.
     */
    private static int imageFormat = ImageFormat.YUV_420_888;
    /**
     * One entry per camera from getPreviewSizes, with a null entry when that camera's
     * characteristics could not be read.
     */
    private static List<List<com.selrobex.starrtcsdk.core.utils.Size>> cameraSizes;
    private CameraDevice cameraDevice;
    private String cameraId;
    private CameraCaptureSession captureSession;
    private static StarCamera2 instance;
    private CameraManager cameraManager;
    /**
     * Copy-on-write, so sendFrame can iterate on the background or timer thread while pause, stop
     * and resume change the list.
     */
    private List<EncodeShareObject> shareObjects = new CopyOnWriteArrayList<>();
    private boolean useTimer =false;
    /**
     * Cleared by resetFPS when it is asked for less than 1 fps. sendFrame then pushes nothing,
     * although frames are still captured.
     */
    private AtomicBoolean sendEnabled =new AtomicBoolean(true);
    /**
     * Holds a single permit. openCamera takes it before opening a device, and onOpened,
     * onDisconnected, onError or a failed open call gives it back. releaseCamera takes and returns
     * it, so teardown waits until a pending open has reported back.
     */
    private final Semaphore cameraLock = new Semaphore(1);
    /**
     * Set by the switchCamera methods to drop repeat switch requests, and cleared when the device
     * reports back or openCamera rejects the target.
     */
    private boolean switching =false;
    /**
     * Read by openCamera, sendFrame, the reconnect loop and the stats timer. Once cleared, no
     * reopen or frame push happens until initSDK or resumeCamera sets it again.
     */
    private Boolean running = false;
    private ImageReader imageReader;
    private Handler backgroundHandler;
    private HandlerThread handlerThread;

    @SuppressLint({"NewApi", "LocalSuppress"})
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        // onOpened runs on backgroundHandler because openCamera passes that handler. It computes
        // the rotation, builds a preview request whose only target is the ImageReader surface, and
        // asks for a session. switching is cleared in the finally block whether or not the setup
        // throws.
        @Override
        public void onOpened(CameraDevice camera) {
            StarLog.d(logTag, "onOpened ");
            // Give the permit back before anything else, so a releaseCamera waiting on the lock can
            // go on even if session setup below throws.
            cameraLock.release();
            cameraDevice = camera;
            try {
                //开启预览模式
                computeCameraRotation(cameraId);
                // The builder is final so the session callback below can finish and submit it once
                // the session is configured.
                final CaptureRequest.Builder captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                final Surface surface = imageReader.getSurface();
                captureRequestBuilder.addTarget(surface);

                //设置摄像头CaptureSession监听
                List<Surface> surfaceList = Arrays.asList(surface);
                // With a null handler the session callbacks come on the calling thread's looper,
                // which here is the background thread.
                cameraDevice.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        // cameraDevice is null when releaseCamera or onError closed the device
                        // before configuration finished, so no request is started on a stale
                        // session.
                        if (null == cameraDevice) {
                            return;
                        }
                        // 摄像头已经准备好，开始预览
                        captureSession = session;
                        try {
                            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                            Integer hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                            StarLog.d(logTag, "hardwareLevel : " + hardwareLevel);

                            // Continuous-picture autofocus is requested only when the device is
                            // not flagged as IoT.
                            if (!SelroBexCore.isIotDevice) {
                                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            }
                            // The last range the device reports is used. For example, with ranges
                            // [15,15], [7,30] and [30,30] reported, the request gets [30,30].
                            Range<Integer>[] rangeRates = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, rangeRates[rangeRates.length-1]);
                            // 显示预览
                            CaptureRequest captureRequest = captureRequestBuilder.build();
                            // From here frames stream into the ImageReader, and their images are
                            // handled on backgroundHandler. No per-capture callback is needed.
                            captureSession.setRepeatingRequest(captureRequest, null, backgroundHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        // Only logs. switching was already cleared by onOpened's finally block,
                        // and no retry is made.
                        StarLog.e(logTag, "配置失败");
                    }
                }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }finally {
                switching=false;
            }
        }

        //由于申请到更高权限的摄相头占用导致当前摄相头终端如：电话，更高权限的APP等占用，应用需要释放摄相头资源。
        @SuppressLint({"NewApi", "LocalSuppress"})
        @Override
        public void onDisconnected(CameraDevice camera) {
            // Returns the permit and closes the device. It then starts a thread that checks
            // availability every 500 ms while running stays true, and reopens the same camera once
            // StarCameraManager reports it available.
            StarLog.d(logTag, "onDisconnected ");
            cameraLock.release();
            if (null != cameraDevice) {
                cameraDevice.close();
                switching=false;
                cameraDevice = null;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends without reopening once pause or stop clears running.
                    while (running) {
                        StarLog.d(logTag,"Check Camera enable!");
                        if (!StarCameraManager.isCameraAvailable()) {
                            StarLog.d(logTag,"Check Camera enable! false");
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        StarLog.d(logTag,"Check Camera enable! true");
                        // reset is true, so the current cameraIndex and cameraId are kept rather
                        // than switched.
                        openCamera(true,cameraIndex);
                        break;
                    }
                }
            }).start();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Returns the permit, clears the switch guard and closes the device. Unlike
            // onDisconnected, it makes no attempt to reopen.
            StarLog.e(logTag, "onError 发生错误 " + error);
            cameraLock.release();
            switching=false;
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

    };

    /**
     * Orders sizes by pixel count, smallest first. For example, 1280x720 (921600) sorts before
     * 1920x1080 (2073600). It is a raw Comparator, so both arguments are cast to Size.
     */
    static class AreaComparator implements Comparator {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareArea((Size) lhs, (Size) rhs);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public int compareArea(Size lhs, Size rhs)
        {
            return (lhs.getWidth() * lhs.getHeight()) - (rhs.getWidth() * rhs.getHeight());
        }
    }
    /**
     * Counts cameras with the legacy Camera API and queries Camera2 with the ids "0" up to count
     * minus one. It replaces the static cameraSizes and returns one ascending list per camera. Any
     * exception other than CameraAccessException ends the scan and returns the lists gathered so
     * far.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List getPreviewSizes(Context context) {

        cameraSizes = new ArrayList<>();
        try {
            int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
            CameraManager cameramanager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (numberOfCameras > 0) {
                for (int i = 0; i < numberOfCameras; i++) {
                    CameraCharacteristics characteristics=null;
                    try {
                        characteristics = cameramanager.getCameraCharacteristics(i + "");
                        StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        // The sizes listed depend on the current static imageFormat.
                        Size[] sizes = configurationMap.getOutputSizes(imageFormat);
                        Arrays.sort(sizes, new StarCamera2.AreaComparator());
                        List<com.selrobex.starrtcsdk.core.utils.Size> previewSizes = new ArrayList<>();
                        for (int j = 0; j < sizes.length; j++) {
                            Size sizeF = sizes[j];
                            com.selrobex.starrtcsdk.core.utils.Size s = new com.selrobex.starrtcsdk.core.utils.Size(sizeF.getWidth(), sizeF.getHeight());
                            previewSizes.add(s);
                            StarLog.d("StarCamera2", "Camera index " + i + " Preview Size:" + sizeF.getWidth() + "x" + sizeF.getHeight());
                        }
                        cameraSizes.add(previewSizes);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        // The null placeholder keeps each list at the same index as its camera.
                        cameraSizes.add(null);
                    }
                }
            }
        }catch(Exception ex){
            StarLog.e("StarCamera", ex.getMessage());
        }
        return cameraSizes;
    }

    /**
     * Creates the instance on the first call. The private constructor leaves this as the only way
     * to obtain one.
     */
    public static StarCamera2 getInstance(){
        if (instance==null){
            instance=new StarCamera2();
        }
        return instance;
    }
    private StarCamera2(){}

    /**
     * Affects later size queries and readers only. A reader that is already open keeps the format
     * it was created with.
     */
    public static void setImageFormat(int fmt){
        imageFormat = fmt;
    }

    /**
     * Holds the size actually captured. setPreviewSize overwrites width and height with the chosen
     * supported size, and resetFPS writes frameInterval.
     */
    private StarCameraConfig config;
    /**
     * Keeps the size first requested, so each reopen chooses from the request and not from an
     * earlier rounded-up value. For example, with a 640x480 request, a camera that forced 800x600
     * into config still lets the next camera be matched against 640x480.
     */
    private StarCameraConfig previewConfig;
    /**
     * Only the first consumer triggers setup. Later ones join the list and receive frames from the
     * camera that is already open.
     */
    @SuppressLint("NewApi")
    @Override
    public void initSDK(Context c, EncodeShareObject o, StarCameraConfig cfg, boolean isUseTimer) {
        if (shareObjects.size() == 0) {
            try {
                StarLog.d("StarCamera2", "initSDK camera:" + cfg.width + "|" + cfg.height + "|" + imageFormat);
                // running must be true before openCamera, which returns at once otherwise.
                running = true;
                useTimer = isUseTimer;
                context = c;
                shareObjects.add(o);
                config = cfg;
                previewConfig = new StarCameraConfig();
                previewConfig.width = config.width;
                previewConfig.height = config.height;

                // Cleared so the first image from the new reader allocates arrays of its own size.
                yPlane = null;
                uPlane = null;
                vPlane = null;
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // On failure cameraIds keeps its previous value, possibly null, and a null
                    // value leads to the no-camera branch.
                    cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                if (cameraIds != null && cameraIds.length > 0) {
                    StarLog.d(logTag, "camera ids count" + cameraIds.length);
                    // A value of -1 means automatic selection: the second id when there are
                    // several, otherwise the first. For example, ids "0","1","2" give cameraId "1"
                    // and cameraIndex 1. A non-numeric id makes parseInt throw, which the outer
                    // catch logs.
                    if (SelroBexCore.defaultCameraIndex == -1) {
                        if (cameraIds.length > 1) {
                            cameraId = cameraIds[1]; //有多个摄像头时默认取第二个
                        } else {
                            cameraId = cameraIds[0];
                        }
                        cameraIndex =Integer.parseInt(cameraId);
                    } else {
                        //取配置传来的索引
                        cameraId = SelroBexCore.defaultCameraIndex + "";
                        cameraIndex = SelroBexCore.defaultCameraIndex;
                    }
                    // With reset true, openCamera keeps the cameraId chosen here.
                    openCamera(true,cameraIndex);
                } else {
                    StarLog.d(logTag, " @@@@@@  this device has no camera  @@@@@@");
                }
            }catch(Exception ex){
                StarLog.e("StarCamera2", ex.getMessage());
            }
        }else{
            shareObjects.add(o);
        }
    }


    /**
     * Reused plane buffers, sized from the first image after each open. The background thread
     * fills them, and sendFrame reads them.
     */
    private byte[] yPlane;
    private byte[] uPlane;
    private byte[] vPlane;
    /**
     * Advanced once per object per push, so with two registered objects each frame moves it
     * forward by two.
     */
    private int frameIndex =0;
    /**
     * Parses the id as a legacy camera index to read the sensor orientation and facing, then
     * combines these with the display rotation. The front-camera formula adds the two angles, and
     * the back-camera formula subtracts the display angle.
     */
    @SuppressLint("NewApi")
    private void computeCameraRotation(String cameraID){
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(Integer.parseInt(cameraID), info);
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = mWindowManager.getDefaultDisplay().getRotation();//在哪个角度设备拍摄的是竖屏，0，是护系，Surface.Rotation_0
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // For example, a front camera with orientation 270 on a display turned 90 gives
        // (270+90)%360 = 0.
        if(info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT){
            cameraRotation 	= (info.orientation + degrees) % 360;
        }else{
            // Adding 360 keeps the result non-negative. For example, a back camera with
            // orientation 0 on a display turned 270 gives (0-270+360)%360 = 90.
            cameraRotation 	= (info.orientation - degrees + 360) % 360;
        }//cameraRotation： 当手机在哪个角度拍摄的是竖屏模式时，该角度被定义成0度

        StarLog.d(logTag, " cameraID="+cameraID+"| deviceRotation="+rotation+"|cameraRotation = "+cameraRotation);
    }
    /**
     * Requests below 1 fps become 1 and turn sending off, so the division cannot be by zero. Only
     * timer mode reschedules: 15 fps gives 1000/15 = 66 ms. In per-frame mode only the send flag
     * changes.
     */
    @Override
    public void resetFPS(int fps) {
        StarLog.d(logTag, "resetFPS:" + fps);
        if (fps < 1) {
            fps = 1;
            sendEnabled.set(false);
        } else {
            sendEnabled.set(true);
        }
        if (useTimer) {
            config.frameInterval = 1000 / fps;
            startFrameTimer();
        }
    }


    /**
     * frameTimer drives sendFrame in timer mode. statsTimer logs capture and upload counts once
     * per second.
     */
    private Timer frameTimer;
    private Timer statsTimer;
    /**
     * Cancels any earlier timer and runs sendFrame at once and then every config.frameInterval ms.
     * java.util.Timer rejects a period that is not positive.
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
            @SuppressLint({"NewApi", "LocalSuppress"})
            public void run() {
                sendFrame();
            }
        }, 0, config.frameInterval);
    }

    /**
     * Both counters are zeroed each second by the stats timer after they are logged.
     */
    private int cameraFrameCount = 0;
    private int uploadFrameCount = 0;
    /**
     * Does nothing until the first image has filled the planes. In timer mode, the latest planes
     * are pushed again on each tick even when no new image has arrived since the last push.
     */
    @SuppressLint({"NewApi", "LocalSuppress"})
    private void sendFrame() {
        if(!running || yPlane == null || uPlane == null || vPlane == null){
            return;
        }
        // Counts each call that passes the check above, even when sendEnabled is off.
        uploadFrameCount++;
        if (shareObjects.size() > 0) {
            for (EncodeShareObject o : shareObjects) {
                if (o != null && sendEnabled.get()) {
                    //引入WaitRotationData,延迟旋转角度确认
                    o.pushVideoData(o.new WaitRotationData(yPlane, uPlane, vPlane));
                    o.setVFrameIndex(frameIndex++);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void switchCamera(){
        StarLog.d(logTag, "switchCamera()");
        // Calls made while a switch is still in progress are ignored. The guard is cleared by the
        // device callbacks, or by openCamera when it rejects the index.
        if (switching){
            return;
        }
        switching=true;
        // An index of -1 tells openCamera to toggle between the first two camera ids.
        openCamera(false, -1);
    }

    /**
     * An index beyond the list is rejected inside openCamera, which also clears the guard.
     */
    @Override
    public void switchCamera(int index){
        if (switching){
            return;
        }
        switching=true;
        StarLog.d(logTag, "switchCamera(" + index + ")");
        openCamera(false, index);
    }

    /**
     * Removes the object by identity. Only when the list becomes empty is running cleared and the
     * camera released, which also stops the reconnect loop and the timers.
     */
    @Override
    public void pauseCamera(EncodeShareObject o) {
        StarLog.d(logTag, "pauseCamera()");
        for (EncodeShareObject eo : shareObjects) {
            // Removing inside the loop is allowed because the copy-on-write list iterates over a
            // snapshot.
            if (eo == o) {
                shareObjects.remove(eo);
                break;
            }
        }
        if (shareObjects.size() == 0) {
            running = false;
            releaseCamera();
        }
    }

    /**
     * Needs an earlier initSDK for context and config. It reopens only when this object is now the
     * sole consumer. The camera choice is made again from the default rule, so a camera picked by
     * switchCamera is not kept.
     */
    @SuppressLint("NewApi")
    @Override
    public void resumeCamera(EncodeShareObject o) {
        StarLog.d(logTag, "resumeCamera()");
        shareObjects.add(o);
        if (shareObjects.size() == 1) {
            try {
                running = true;
                previewConfig = new StarCameraConfig();
                previewConfig.width = config.width;
                previewConfig.height = config.height;

                yPlane = null;
                uPlane = null;
                vPlane = null;
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    cameraIds = cameraManager.getCameraIdList();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                if (cameraIds != null && cameraIds.length > 0) {
                    StarLog.d(logTag, "camera ids count" + cameraIds.length);
                    if (SelroBexCore.defaultCameraIndex == -1) {
                        if (cameraIds.length > 1) {
                            cameraId = cameraIds[1]; //有多个摄像头时默认取第二个
                        } else {
                            cameraId = cameraIds[0];
                        }
                        cameraIndex =Integer.parseInt(cameraId);
                    } else {
                        //取配置传来的索引
                        cameraId = SelroBexCore.defaultCameraIndex + "";
                        cameraIndex = SelroBexCore.defaultCameraIndex;
                    }
                    openCamera(true,cameraIndex);
                } else {
                    StarLog.d(logTag, " @@@@@@  this device has no camera  @@@@@@");
                }
            }catch(Exception ex){
                StarLog.e("StarCamera2", ex.getMessage());
            }
        }
    }



    /**
     * With reset true it reopens the current cameraId. With reset false, an index of 0 or more
     * selects that position and a negative index toggles. It then tears down, fits the size,
     * builds a new thread and reader, opens under the lock and restarts the timers. Any exception
     * is logged.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    private void openCamera(Boolean reset,int index) {
        try{
            if(!running){
                return;
            }
            if (cameraIds == null) {
                return;
            }
            if (!reset) { //如果不是开启模式
                if (index >= 0) {
                    // For example, with three ids an index of 3 is rejected and the current camera
                    // is left untouched.
                    if (index > cameraIds.length - 1) {
                        switching = false;
                        return;
                    }
                    cameraIndex = index;
                    cameraId = cameraIds[cameraIndex];
                } else {
                    // A toggle needs at least two cameras, so a single camera leaves the switch
                    // unanswered and clears the guard.
                    if (cameraIds.length <= 1) {
                        switching = false;
                        return;
                    }
                    // Any id other than the first moves back to the first. For example, with ids
                    // "0","1","2", a current id of "2" toggles to "0".
                    if (cameraId.equals(cameraIds[0])) {
                        cameraId = cameraIds[1];
                        cameraIndex = 1;
                    } else {
                        cameraId = cameraIds[0];
                        cameraIndex = 0;
                    }
                }
            }
            // releaseCamera takes the permit, so this waits for any open that is still pending
            // before closing.
            releaseCamera();
            // The size is fitted from the original request. On failure the global error callback
            // is told and running is cleared, so later calls return early until initSDK or
            // resumeCamera run again.
            if (!setPreviewSize(previewConfig.width, previewConfig.height)) {
                String msg ="camera "+cameraIndex+" can not suport the preview size "+ config.width + "x" + config.height;
                StarLog.e(logTag, msg);
                SelroBexCore.gloableErrorCallback.error(msg,null);
                running=false;
                return;
            }

            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }


            // Cleared so the first image from the new reader allocates buffers of the newly chosen
            // size.
            yPlane = null;
            uPlane = null;
            vPlane = null;

            // 创建处理与摄像头沟通的线程
            handlerThread = new HandlerThread("Camera2Background");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
            /**
             *获取ImageReader对象，通过该方法新建了一个ImageReader对象，并对该对象的输出图像参数进行了配置
             * width   准备用来获取图像的Surface的默认宽度
             * height	准备用来获取图像的Surface的默认	高度
             * format	准备用来获取图像的Surface的默认格式
             * maxImages	同时可获取的图像的最大数量
             */
            StarLog.d(logTag, "video size: " + config.width + "x" + config.height);
            // The reader uses the size just written into config by setPreviewSize. With maxImages
            // set to 1, an image must be closed before the next one can be acquired.
            imageReader = ImageReader.newInstance(config.width, config.height, imageFormat, 1);

            /**
             * 通过方法注册ImageListener
             * 参数 OnImageAvailableListener：用来用来作为image有效时的回调
             * android.os.Handler：
             */
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the previous image were still held, acquireNextImage would throw,
                            // which is why each image is closed below once its planes are copied.
                            Image image = reader.acquireNextImage();
                            if (image != null) {
                                cameraFrameCount++;
                                Image.Plane[] planes = image.getPlanes();
                                // Arrays are allocated from the byte counts of the first image's
                                // planes and reused for later frames until the next open resets
                                // them.
                                if (yPlane == null || uPlane == null || vPlane == null) {
                                    yPlane = new byte[planes[0].getBuffer().remaining()];
                                    uPlane = new byte[planes[1].getBuffer().remaining()];
                                    vPlane = new byte[planes[2].getBuffer().remaining()];
                                }
                                planes[0].getBuffer().get(yPlane);
                                planes[1].getBuffer().get(uPlane);
                                planes[2].getBuffer().get(vPlane);
                                // In per-frame mode, each camera image is pushed as soon as it is
                                // copied.
                                if (!useTimer) {
                                    sendFrame();
                                }
                                image.close();//必须关掉image
                            }
                        }
                    });
                }
            }, backgroundHandler);

            yPlane = null;
            uPlane = null;
            vPlane = null;
            try {
                // Waits up to 2500 ms for the permit. A timeout throws, and the catch below clears
                // running.
                if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }
                try {
                    // The open is asynchronous. Its callbacks run on backgroundHandler, and one of
                    // them returns the permit.
                    cameraManager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
                } catch (Exception e) {
                    // No device callback will give the permit back.
                    cameraLock.release();
                    throw e;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
            }
            // In timer mode the timer starts before any frame arrives, and sendFrame returns early
            // until the planes are filled.
            if (useTimer) {
                startFrameTimer();
            }
            // Restarted on each open. Each tick logs and zeroes the counters, and the timer
            // cancels itself once running is false.
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!running && statsTimer != null) {
                        statsTimer.cancel();
                        statsTimer = null;
                    }
                    StarLog.v("big_pkt", "cameraGotFrame " + cameraFrameCount + " uploadFrame " + uploadFrameCount);
                    cameraFrameCount = 0;
                    uploadFrameCount = 0;
                }
            }, 0, 1000);
        }catch(Exception ex){
            StarLog.e("StarCamera", ex.getMessage());
        }
    }

    //释放摄相头资源
    private void releaseCamera() {
        // Takes the permit, then closes the session, device and reader in that order, cancels both
        // timers, and quits and joins the background thread. The permit is returned in finally.
        StarLog.d(logTag, "resetCamera()");
        try {
            cameraLock.acquire();
            if (null != captureSession) {
                // The session, device and reader are only closed on Lollipop or later, but the
                // references are dropped on any version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureSession.close();
                }
                captureSession = null;
            }
            if (null != cameraDevice) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraDevice.close();
                }
                cameraDevice = null;
            }
            if (null != imageReader) {
                // 释放ImageReader资源
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageReader.close();
                }
                imageReader = null;
            }
            if (frameTimer != null) {
                frameTimer.cancel();
                frameTimer = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // releaseHandlerThread relies on quitSafely, which needs API 18.
                releaseHandlerThread();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            cameraLock.release();
        }
    }

    /**
     * Does the same as pauseCamera: removes the object, and releases the camera and clears running
     * only when no consumer is left.
     */
    @SuppressLint("NewApi")
    @Override
    public void stopCamera(EncodeShareObject o) {
        for (EncodeShareObject eo : shareObjects) {
            if (eo == o) {
                shareObjects.remove(eo);
                break;
            }
        }
        if (shareObjects.size() == 0) {
            running = false;
            StarLog.d(logTag, "stopCamera()");
            releaseCamera();
        }
    }

    /**
     * Returns the last computed value. The context argument is not used.
     */
    @Override
    public int getCameraRotation(Context context) {
        return cameraRotation;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int updateRotation(Context context){
        try{
            // Uses the camera that is open, or else resets cameraId and cameraIndex to the default
            // choice, and recomputes the rotation from that camera.
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraIds = cameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            // The camera is chosen again by the default rule only when no device is open.
            // Otherwise the rotation is computed for the active cameraId.
            if (cameraDevice == null && cameraIds != null && cameraIds.length > 0) {
                StarLog.d(logTag, "camera ids count" + cameraIds.length);
                if (SelroBexCore.defaultCameraIndex == -1) {
                    if (cameraIds.length > 1) {
                        cameraId = cameraIds[1]; //有多个摄像头时默认取第二个
                    } else {
                        cameraId = cameraIds[0];
                    }
                    cameraIndex =Integer.parseInt(cameraId);
                } else {
                    //取配置传来的索引
                    cameraId = SelroBexCore.defaultCameraIndex + "";
                    cameraIndex = SelroBexCore.defaultCameraIndex;
                }
            }

            // Applies the same formula as computeCameraRotation, using the given context. Any
            // exception, such as a null cameraId when no ids are known, returns 0.
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(Integer.parseInt(cameraId), info);
            WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            //返回手机方向，互动SDK支持手机四个方向都是正方向，所以需要获取是哪一个方向，因为这个方向下手机摄像头捕获到的内容才是正的。
            //这里获取的角度值后面要与0度，对应的是竖屏模式，如果手机倒置，这里获取的是180度。也就是说手机在0度是表示正的，没有旋转。
            final int rotation = mWindowManager.getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            if(info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT){
                cameraRotation 	= (info.orientation + degrees) % 360;
            }else{
                cameraRotation 	= (info.orientation - degrees + 360) % 360;
            }//cameraRotation： 当手机在哪个角度拍摄的是竖屏模式时，该角度被定义成0度

            StarLog.d(logTag, " cameraID="+cameraId+"| deviceRotation="+rotation+"|cameraRotation = "+cameraRotation);

            return cameraRotation;
        }catch(Exception ex){
            StarLog.e("StarCamera", ex.getMessage());
            return 0;
        }
    }

    /**
     * Returns the index within cameraIds, not the id string.
     */
    @Override
    public int getCameraId() {
        return cameraIndex;
    }

    /**
     * Decided by index alone, not by the facing characteristic: index 1 gives 1, and index 0 or 2
     * gives 0.
     */
    @Override
    public int isFrontCamera() {
        return getCameraId() == 1 ? 1 : 0;
    }
    /**
     * Picks the first listed size whose width and height both reach the request, writes it into
     * config and returns true. For example, with sizes 640x480, 1280x720 and 1920x1080 and a
     * request of 800x600, it picks 1280x720. It returns false when no size fits or an error
     * occurs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean setPreviewSize(int width,int height) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = configurationMap.getOutputSizes(imageFormat);
            Arrays.sort(sizes, new AreaComparator());
            for (int i = 0; i < sizes.length; i++) {
                Size size = sizes[i];
                StarLog.d(logTag, "Preview Size:"+size.getWidth()+"x"+size.getHeight());
            }
            // The list was just sorted by area. If its first entry is wider than its last, the
            // scan runs from the end back to the start, otherwise from the start forward.
            if(sizes[0].getWidth()>sizes[sizes.length-1].getWidth()){ //sizes is desc
                for (int i = sizes.length-1; i >= 0; i--) {
                    Size size = sizes[i];
                    if(size.getWidth()>=width&&size.getHeight()>=height){
                        config.width = size.getWidth();
                        config.height = size.getHeight();
                        StarLog.d(logTag,"Selected Preview Size:" + size.getWidth() + "x" + size.getHeight());
                        return true;
                    }
                }
            }else {
                for (int i = 0; i < sizes.length; i++) {
                    Size size = sizes[i];
                    if (size.getWidth() >= width && size.getHeight() >= height) {
                        config.width = size.getWidth();
                        config.height = size.getHeight();
                        StarLog.d(logTag, "Selected Preview Size:" + size.getWidth() + "x" + size.getHeight());
                        return true;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            System.out.println("出现错误。");
        }
        return false;
    }
    /**
     * Reports the running flag, which is set before the device has actually opened.
     */
    @Override
    public boolean isOpened() {return running;}

    /**
     * Returns the shared object itself, which setPreviewSize and resetFPS modify.
     */
    @Override
    public StarCameraConfig getConfig() {
        return config;
    }


    /**
     * quitSafely lets tasks already posted finish, and join waits for the thread to end. If join
     * is interrupted, the thread and handler references are kept.
     */
    @RequiresApi(api = 18)
    private void releaseHandlerThread() {
        if (handlerThread != null) {
            // 让HandlerThread完成当前任务后停止
            handlerThread.quitSafely();
            try {
                handlerThread.join();
                handlerThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
