/*
 * Acts as a single shared camera front end: the first initSDK call picks a backend and every later
 * camera call is forwarded to it. The backend is StarCamera2 only when
 * SelroBexCore.isCamera2Enable is set and the SDK level is at least 23; otherwise it is
 * StarCamera. Most forwarding methods return a default (false, null, 0 or nothing) while no
 * backend is chosen. switchCamera, and isFrontCamera when no default mirror is set, call the
 * backend directly, so initSDK must run before them. Rotation results from the backend are shifted
 * by rotationOffset and wrapped modulo 360.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;

import java.util.ArrayList;
import java.util.List;

public class StarCameraManager implements IStarCamera{

    private static StarCameraManager instance;
    private StarCameraManager() {}
    @KeepMe
    public static StarCameraManager getInstance() {
        if (instance == null) {
            instance = new StarCameraManager();
        }
        return instance;
    }


    /**
     * Checks for a camera by actually opening the default one and releasing it at once. An
     * exception from Camera.open, or a null result (no back-facing camera), gives false.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            if (camera == null) {
                canUse = false;
            }
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            camera.release();
            camera = null;
        }
        return canUse;
    }

    private final String TAG = "StarCameraManager";
    private int rotationOffset = 0;

    /**
     * With Camera2 enabled on an SDK level below 23, this returns an empty list rather than
     * falling back to StarCamera.
     */
    public static List getPreviewSizes(Context context){
        if(SelroBexCore.isCamera2Enable){
            if (Build.VERSION.SDK_INT >= 23) {
                return StarCamera2.getPreviewSizes(context);
            }
            return new ArrayList();
        }
        else {
            return StarCamera.getAllPreviewSizes();
        }
    }

    /**
     * Static and set only once, so the first initSDK fixes the backend for the life of the
     * process.
     */
    private static IStarCamera delegate;
    @Override
    public void initSDK(Context context, EncodeShareObject shareObj, StarCameraConfig cameraConfig, boolean timerDriven) {
        if(delegate==null){
            if(SelroBexCore.isCamera2Enable){
                if (Build.VERSION.SDK_INT >= 23){
                    delegate = StarCamera2.getInstance();
                }
                else {
                    delegate = StarCamera.getInstance();
                }
            }
            else {
                delegate = StarCamera.getInstance();
            }
        }
        while (delegate==null){
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        delegate.initSDK(context,shareObj,cameraConfig,timerDriven);
    }

    /**
     * Added to the backend's rotation in getCameraRotation and updateRotation; for example, an
     * offset of 90 with a backend value of 270 gives (270 + 90) % 360 = 0.
     */
    public void setRotationOffset(int rotationOffset){
        this.rotationOffset = rotationOffset;
    }
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int previewAngle = 0;
    public void setPreviewAngle(int previewAngle){
        this.previewAngle = previewAngle;
    }
    public int getPreviewAngle(){
        return this.previewAngle;
    }
    @Override
    public void resetFPS(final int fps) {
        if(delegate==null) return;
        delegate.resetFPS(fps);
    }
    @KeepMe
    @Override
    public void switchCamera() {
        delegate.switchCamera();
    }

    @KeepMe
    @Override
    public void switchCamera(int cameraID) {
        delegate.switchCamera(cameraID);
    }

    @Override
    public void pauseCamera(EncodeShareObject shareObj) {
        if(delegate==null) return;
        delegate.pauseCamera(shareObj);
    }

    @KeepMe
    @Override
    public void resumeCamera(EncodeShareObject shareObj) {
        if(delegate==null) return;
        delegate.resumeCamera(shareObj);
    }

    @KeepMe
    @Override
    public void stopCamera(EncodeShareObject shareObj) {
        if(delegate==null) return;
        delegate.stopCamera(shareObj);
    }
    @Override
    public boolean setPreviewSize(int width, int height) {
        if(delegate==null) return false;
        return delegate.setPreviewSize(width,height);
    }
    @Override
    public boolean isOpened() {
        if(delegate==null) return false;
        return delegate.isOpened();
    }
    @Override
    public StarCameraConfig getConfig() {
        if(delegate==null) return null;
        return delegate.getConfig();
    }
    @Override
    public int getCameraId() {
        if(delegate==null) return 0;
        return delegate.getCameraId();
    }

    @Override
    public int getCameraRotation(Context applicationContext) {
        // Without an open backend, the rotation is worked out from the legacy Camera API instead,
        // and rotationOffset is not applied. The camera index is 1 when defaultCameraIndex is -1
        // and there are at least two cameras, and 0 when there is one. Otherwise it is
        // defaultCameraIndex if that index exists, else 0.
        if(delegate==null || !isOpened()){
            int numberOfCameras = Camera.getNumberOfCameras();
            if(numberOfCameras==0) return 0;
            int cId = 0;
            if(SelroBexCore.defaultCameraIndex==-1)cId = numberOfCameras>1?1:0;
            else cId = (numberOfCameras>SelroBexCore.defaultCameraIndex)?SelroBexCore.defaultCameraIndex:0;

            int result = 0;
            try{
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cId, info);
                WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
                int degrees = 0;
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                // Front cameras add the display rotation and back cameras subtract it. For
                // example, a front sensor at 270 on a display at 90 gives (270 + 90) % 360 = 0,
                // and a back sensor at 90 on a display at 90 gives (90 - 90 + 360) % 360 = 0.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                } else {
                    result = (info.orientation - degrees + 360) % 360;
                }
            }catch (Exception e){
                result = 0;
            }
            return result;
        }
        return (delegate.getCameraRotation(applicationContext)+rotationOffset)%360;
    }

    @Override
    public int updateRotation(Context applicationContext) {
        if(delegate==null){
            // With no backend, only the offset itself is reported.
            return rotationOffset%360;
        }
        return (delegate.updateRotation(applicationContext)+rotationOffset)%360;
    }

    @Override
    public int isFrontCamera() {
        // Any value other than -1 in defaultCameraMirror overrides the backend's answer, so this
        // works before initSDK only in that case.
        if(SelroBexCore.defaultCameraMirror!=-1){
            return SelroBexCore.defaultCameraMirror;
        }
        return delegate.isFrontCamera();
    }
}
