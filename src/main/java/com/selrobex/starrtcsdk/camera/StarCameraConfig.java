package com.selrobex.starrtcsdk.camera;

/**
 * Preview size in pixels, timer upload period in milliseconds, and target frames per second.
 */
public class StarCameraConfig{
    public int previewW;
    public int previewH;
    public int uploadGap;
    public int frameRate;
}
