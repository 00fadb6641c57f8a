package com.selrobex.starrtcsdk.core.beauty;

/**
 * One NV12 frame of width x height, as the pusher hands it to the beauty callback.
 */
public class StarVideoData {
    public byte[] data;
    public int width;
    public int height;
}
