/*
 * Stateless helper that sets camera and preview options on shared core and camera-manager state.
 * The default camera index lives in a static field of the core, and each camera switch writes the
 * new index back to it.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHSDKHelper;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public class XHSDKHelper implements IXHSDKHelper {

    @Override
    public void setDefaultCameraId(int cameraId) {
        SelroBexCore.defaultCameraIndex = cameraId;
    }

    @Override
    public void setVideoRotation(int rotation) {
        StarCameraManager.getInstance().setRotationOffset(rotation);
    }

    @Override
    public void startPerview(Context context, final StarPlayer player) {
        // The player is sized to the core's big video width and height before preview starts, and
        // the core receives the application context rather than the given one.
        player.setVideoSize(SelroBexCore.bigVideoW, SelroBexCore.bigVideoH);
        SelroBexCore.getInstance().startPreview(context.getApplicationContext(),player);
    }

    @Override
    public void switchCamera() {
        StarCameraManager.getInstance().switchCamera();
        // After a toggle the new ID is read back from the camera manager, since this method is not
        // told which camera became active.
        SelroBexCore.defaultCameraIndex = StarCameraManager.getInstance().getCameraId();
    }

    @Override
    public void switchCamera(int cameraId) {
        StarCameraManager.getInstance().switchCamera(cameraId);
        SelroBexCore.defaultCameraIndex = cameraId;
    }

    @Override
    public void stopPerview() {
        SelroBexCore.getInstance().stopPreview();
    }


}
