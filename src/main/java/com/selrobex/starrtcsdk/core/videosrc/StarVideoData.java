package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * One NV12 frame of width x height, as the pusher hands it to the video source callback.
 */
@KeepMe
public class StarVideoData {
    public byte[] data;
    public int width;
    public int height;
}
