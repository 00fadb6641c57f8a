/*
 * Declares camera preview helpers. Preview starts on a StarPlayer with a Context and stops with
 * stopPerview, and the camera can be switched or set by id.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHSDKHelper {
    void setDefaultCameraId(int id);

    /**
     * The rotation is given as an int.
     */
    void setVideoRotation(int rotation);

    /**
     * Needs an Android Context and the StarPlayer to draw the preview on.
     */
    void startPerview(Context context, StarPlayer sp);

    void switchCamera();

    /**
     * This overload picks the camera by int id, while the no-argument form switches without one.
     */
    void switchCamera(int id);

    void stopPerview();
}
