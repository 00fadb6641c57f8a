/*
 * Adapts StarCameraManager to the IXHRecorder contract. start builds a camera config from
 * SelroBexCore's static settings and gives the camera manager the pusher's share object. pause,
 * resume and stop then pass that same stored object on, so start has to run before them.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.camera.StarCameraConfig;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;

/**
 * The camera as a frame source, through StarCameraManager, with the camera settings of
 * SelroBexCore. The upload period follows fpsBig.
 */
@KeepMe
public class XHCameraRecorder implements IXHRecorder {
    private EncodeShareObject shareObject;

    @Override
    public void start(Context context, EncodeShareObject shareObject) {
        this.shareObject = shareObject;
        StarCameraConfig config = new StarCameraConfig();
        config.width = SelroBexCore.cameraPreviewW;
        config.height = SelroBexCore.cameraPreviewH;
        config.fps = SelroBexCore.cameraPreviewFramrate;
        // Milliseconds between uploaded frames, by integer division: for example, fpsBig 15 gives
        // 1000 / 15 = 66.
        config.frameInterval = 1000 / SelroBexCore.fpsBig;
        StarCameraManager.getInstance().initSDK(context, shareObject, config, SelroBexCore.ctrlFps);
    }

    @Override
    public void pause() {
        StarCameraManager.getInstance().pauseCamera(shareObject);
    }

    @Override
    public void resume() {
        StarCameraManager.getInstance().resumeCamera(shareObject);
    }

    @Override
    public void stop() {
        StarCameraManager.getInstance().stopCamera(shareObject);
    }
}
