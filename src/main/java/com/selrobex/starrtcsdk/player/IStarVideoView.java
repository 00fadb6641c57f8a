/*
 * Contract for the video view that StarPlayer hosts: a creation callback, scale type, z-ordering
 * and watch id settings.
 */
package com.selrobex.starrtcsdk.player;

import com.selrobex.starrtcsdk.im.callback.IStarVideoCallback;

public interface IStarVideoView {
    void addCallback(IStarVideoCallback callback);
    void removeCallback();
    void setScaleType(int videoWidth, int videoHeight, StarPlayerScaleType scaleType);
    int getScaleType();
    void setZOrderOnTop(boolean b);
    void setZOrderMediaOverlay(boolean b);
    void setKeepWatchId(int keepWatchId);
}
