/*
 * Drives one Android camera through the legacy Camera API and hands its preview frames to an
 * EncodeShareObject. initCamera must run first: it stores the context, share object and config,
 * picks the front camera when more than one exists, and starts preview through changeCamera, which
 * reopens the device and applies setCameraParams. Frames arrive in onPreviewFrame and are
 * forwarded at once, or, when ctrlFps is set, a Timer forwards only the latest one every uploadGap
 * milliseconds. stopCamera releases the device, texture and timer, and resumeCamera rebuilds them.
 */
package com.selrobex.starrtcsdk.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.pusher.EncodeShareObject;
import com.selrobex.starrtcsdk.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.utils.StarLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StarCamera implements Camera.PreviewCallback{
    public String TEXTTAG = "StarCamera";
    private Context theContext;
    public Camera camera = null;
    private SurfaceTexture surfaceTexture;
    public Camera.Parameters parameters;
    public int cameraCount = 0;
    /**
     * Holds a Camera.CameraInfo facing constant, not a device index; changeCamera opens the device
     * whose facing equals it.
     */
    public int cameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Bytes in one preview frame, computed in setCameraParams from the size and format the camera
     * reports back.
     */
    public int frame_size = 0;
    private StarVideoPusher pusher;
    private int imageFormat = ImageFormat.YV12;
    private static StarCamera instance;
    private EncodeShareObject shareObject;
    /**
     * When true, uploadTimer paces uploads; when false, each preview callback uploads directly.
     */
    private boolean ctrlFps = false;
    private StarCameraConfig config;

    private StarCamera(){
    }
    /**
     * Creates the single instance on the first call and returns that same object afterwards, so
     * every caller shares one camera state.
     */
    public static StarCamera getInstance(){
        if(instance==null){
            instance = new StarCamera();
        }
        return instance;
    }

    public void initCamera(Context c, EncodeShareObject o, StarCameraConfig config, boolean ctrlFps){
        StarLog.d("StarCamera","init camera:"+config.previewW+"|"+config.previewH+"|"+imageFormat);
        this.ctrlFps = ctrlFps;
        // Offscreen texture used as the preview target, because preview needs one; frames are read
        // from the callback, not from this texture.
        surfaceTexture = new SurfaceTexture(10);
        theContext = c;
        shareObject = o;
        this.config = config;
        // Cleared so the timer cannot forward a frame left over from an earlier session before a
        // new one arrives.
        bufferData = null;
        // 检测设备是否支持摄像头
        if (!checkCameraHardware(theContext)) {
        }else{
            cameraCount = Camera.getNumberOfCameras();
            // With two or more cameras the front-facing one is tried first; otherwise the
            // back-facing default stays.
            if(cameraCount>1){
                cameraIndex =Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            changeCamera(true);
            if(ctrlFps){
                uploadTask();
            }
        }
    }

    /**
     * Turns the rate into a timer period, e.g. 25 fps gives 1000/25 = 40 ms, and restarts the
     * timer with it. A rate of 0 throws ArithmeticException, and with ctrlFps false only the log
     * line runs.
     */
    public void resetFPS(int frameRate) {
        StarLog.d("StarCamera","resetFPS:"+frameRate);
        if(ctrlFps){
            this.config.uploadGap = 1000/frameRate;
            uploadTask();
        }
    }

    /**
     * Replaces any running timer, because a cancelled Timer cannot be scheduled again. The new one
     * runs uploadVideoData at once and then uploadGap ms after each run.
     */
    private void uploadTask(){
        if(uploadTimer!=null){
            uploadTimer.cancel();
            uploadTimer = null;
            uploadTimer = new Timer();
        }else {
            uploadTimer = new Timer();
        }
        // bufferData is not cleared after an upload, so a tick with no new frame sends the same
        // buffer again.
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uploadVideoData();
            }
        }, 0, config.uploadGap);
    }
    private Timer uploadTimer;
    private byte[]bufferData;

    private int frameIndex = 0;
    public void uploadVideoData(){
        // Read once: a camera switch on another thread may null the field meanwhile.
        byte[] data = bufferData;
        // bufferData is null until the first frame after init or a camera switch, so nothing is
        // sent then.
        if(data==null || shareObject == null){
            return;
        }
        // The frame goes in before its index. frameIndex grows by one per upload, so a frame
        // resent by the timer gets a new index.
        shareObject.addWaitRotationData(data);
        StarLog.d("CALC_DELAY["+frameIndex+"]","cameraGotData "+ StarManager.getInstance().getRelativeTime()+", dataLen="+data.length);
        shareObject.addCameraFrameIndex(frameIndex++);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Keeps only a reference to the latest frame; in timer mode, frames that arrive between
        // ticks are overwritten and never sent.
        bufferData = data;
        if(!ctrlFps){
            uploadVideoData();
        }
    }
    public void switchCamera(){
        StarLog.d("StarCamera","switchCamera()");
        changeCamera(false);
    }
    public void resumeCamera(){
        StarLog.d("StarCamera","resumeCamera()");
        // stopCamera dropped the texture and the upload timer; both come back as in initCamera.
        surfaceTexture = new SurfaceTexture(10);
        changeCamera(true);
        if(ctrlFps){
            uploadTask();
        }
    }

    /**
     * Cancels the timer first so no upload runs during teardown, then stops preview and detaches
     * this callback before release. Exceptions are logged and swallowed, so a step that throws
     * leaves the later fields unchanged.
     */
    public void stopCamera(){
        try{
            StarLog.d("StarCamera","stopCamera()");
            if(uploadTimer!=null) {
                uploadTimer.cancel();
                uploadTimer = null;
            }
            if(camera!=null){
                // The texture is dropped only when a camera was open; resumeCamera creates a new
                // one.
                if (surfaceTexture != null) {
                    surfaceTexture = null;
                }
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With isResume true, reopens the camera for the current cameraIndex; with false, flips
     * between front and back first. Any open handle is released before another open, since a held
     * device cannot be opened again.
     */
    private void changeCamera(Boolean isResume){
        // 检测设备是否支持摄像头
        if (!checkCameraHardware(theContext)) {
        }else{
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            if(isResume){
            }else{
                // A switch needs more than one camera; otherwise it returns here and opens
                // nothing.
                if(cameraCount>1){
                    bufferData = null;
                }else{
                    return;
                }
                if(cameraIndex ==Camera.CameraInfo.CAMERA_FACING_FRONT){
                    cameraIndex =Camera.CameraInfo.CAMERA_FACING_BACK;
                }else{
                    cameraIndex =Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                bufferData = null;
            }

            // Scans every device and opens the one whose facing matches. If opening throws, camera
            // stays null and the setup below is skipped.
            for(int i=0;i<cameraCount;i++){
                Camera.getCameraInfo(i, camInfo);
                if(camInfo.facing==cameraIndex){
                    try {
                        camera = Camera.open(i);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Parameters are set before the preview target and callback, and startPreview comes last;
        // a failure here is only logged.
        try {
            if (camera != null) {
                setCameraParams();
                if (surfaceTexture != null) {
                    camera.setPreviewTexture(surfaceTexture);
                }
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception e) {
            StarLog.d(TEXTTAG,"surfaceChanged_error");
            e.printStackTrace();
        }
    }


    /**
     * Applies format, requested preview size, frame rate and focus mode in one setParameters call,
     * then reads the values back.
     */
    private void setCameraParams() {
        parameters = camera.getParameters();
        parameters.setPreviewFormat(imageFormat);
        parameters.setPreviewSize(config.previewW,config.previewH);
        // Supported sizes are only logged; the requested size is not checked against them.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for(int i=0;i<sizes.size();i++){
            Camera.Size s = sizes.get(i);
            StarLog.d(TEXTTAG,"Preview Size:"+s.width+"x"+s.height);
        }

        List<int[]> framerateList = camera.getParameters().getSupportedPreviewFpsRange();
        // Frame rate is set only for the back-facing camera. The ranges are in thousandths of a
        // frame per second. It uses a fixed rate,rate range when a supported range contains
        // frameRate, and otherwise the lower bound of the first range.
        if(cameraIndex ==Camera.CameraInfo.CAMERA_FACING_BACK && framerateList.size()>0) {
            boolean isSupported = false;
            for(int i=0;i<framerateList.size();i++){
                // Example: frameRate 30 is compared as 30000; a range [15000, 30000] contains it,
                // so preview is fixed at 30000,30000.
                if (framerateList.get(i)[0] <= config.frameRate * 1000 && framerateList.get(i)[1] >= config.frameRate * 1000) {
                    parameters.setPreviewFpsRange(config.frameRate * 1000, config.frameRate * 1000);
                    StarLog.d(TEXTTAG, "setting:" + config.frameRate + "|" + config.frameRate);
                    isSupported = true;
                    break;
                }
            }
            if(!isSupported){
                // E.g. a first range [7000, 30000] with no match elsewhere gives 7000,7000.
                int tmpRate = Math.min(framerateList.get(0)[0],framerateList.get(0)[1]);
                parameters.setPreviewFpsRange(tmpRate, tmpRate);
                StarLog.d(TEXTTAG, "setting:" + tmpRate + "|" + tmpRate);
            }
        }

        List<String> type = camera.getParameters().getSupportedFocusModes();
        // Joins the modes with | so they can be searched by substring; continuous-video wins, then
        // infinity, then the first reported mode.
        String types="";
        for(int i=0;i<type.size();i++){
            types+=type.get(i)+"|";
        }
        StarLog.d(TEXTTAG,types);
        if(type.size()>0){
            if(types.indexOf("continuous-video")!=-1){
                parameters.setFocusMode("continuous-video");
                StarLog.d(TEXTTAG,"seting:continuous-video");
            }else if(types.indexOf("infinity")!=-1){
                parameters.setFocusMode("infinity");
                StarLog.d(TEXTTAG,"seting:infinity");
            }else{
                parameters.setFocusMode(type.get(0));
                StarLog.d(TEXTTAG,"seting:"+type.get(0));
            }
        }
        try{
            camera.setParameters(parameters);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Read back after setParameters so frame_size uses what the camera holds, whether or not
        // that call failed.
        parameters = camera.getParameters();
        int w = parameters.getPreviewSize().width;
        int h = parameters.getPreviewSize().height;
        // Example: 640x480 in YV12 (12 bits per pixel) gives 640*480*12/8 = 460800 bytes.
        frame_size = parameters.getPreviewSize().width*parameters.getPreviewSize().height*
                ImageFormat.getBitsPerPixel(parameters.getPreviewFormat())/8;
        StarLog.d(TEXTTAG, "frame_size = " + frame_size + ", w = " + w + ", h = " + h);
        // Rotates only the on-screen preview; the byte arrays passed to onPreviewFrame keep the
        // sensor orientation.
        camera.setDisplayOrientation(90);
    }
    /**
     * Checks whether the device declares the camera feature; when it does not, initCamera and
     * changeCamera open no device.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            // 没有摄像头
            StarLog.d(TEXTTAG,"no camera on this device");
            return false;
        }
    }
}
