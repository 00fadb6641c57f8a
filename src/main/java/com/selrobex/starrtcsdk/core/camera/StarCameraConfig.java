package com.selrobex.starrtcsdk.core.camera;

/**
 * Preview size in pixels, target frame rate in thousandths of a frame per second (the unit of the
 * camera's fps ranges, e.g. 30000), and timer upload period in milliseconds (above 0).
 */
public class StarCameraConfig{
    public int width;
    public int height;
    public int fps;
    public int frameInterval;
}
