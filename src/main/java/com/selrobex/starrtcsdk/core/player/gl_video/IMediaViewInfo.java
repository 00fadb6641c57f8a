/*
 * Contract between the GL view or renderer and whatever draws the media: it receives the viewport
 * size and is asked to redraw.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

public interface IMediaViewInfo {
    void setMediaViewport(int mWidth, int mHeight);

    void refreshMedia();
}
