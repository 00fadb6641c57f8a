/*
 * Contract for a shared camera source: a caller registers an EncodeShareObject with initSDK or
 * resumeCamera to receive frames and unregisters it with pauseCamera or stopCamera, and the
 * implementation here releases the device when none remain.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;

import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;

public interface IStarCamera {
    void initSDK(Context context, EncodeShareObject shareObj,
                 StarCameraConfig config, boolean isTimerDriven);
    void resetFPS(int fps);
    void switchCamera();
    void switchCamera(int cameraIndex);
    void pauseCamera(EncodeShareObject shareObj);
    void resumeCamera(EncodeShareObject shareObj);
    void stopCamera(EncodeShareObject shareObj);
    int getCameraRotation(Context context);
    int updateRotation(Context context);
    int getCameraId();
    int isFrontCamera();
    boolean setPreviewSize(int width, int height);
    boolean isOpened();
    StarCameraConfig getConfig();
}
