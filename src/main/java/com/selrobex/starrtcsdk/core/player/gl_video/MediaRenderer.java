/*
 * Forwards GLSurfaceView renderer events, which run on the GL thread, to an IMediaViewInfo. The
 * surface size goes to setMediaViewport and each frame draw goes to refreshMedia, and nothing is
 * rendered while no view info is set. A single creation callback hears onCreated when the GL
 * surface is created, or at once if it is registered after that.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.opengl.GLSurfaceView;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaRenderer implements GLSurfaceView.Renderer {
    private IMediaViewInfo mViewInfo = null;
    private IStarVideoCallback callback;
    private Boolean initOK=false;

    public MediaRenderer() {
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        initOK=true;
        if(callback!=null){
            callback.onCreated();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mViewInfo != null) {
            mViewInfo.setMediaViewport(width, height);
        }
    }

    public void onDrawFrame(GL10 gl) {
        if (mViewInfo != null) {
            mViewInfo.refreshMedia();
        }
    }

    public void setViewInfo(IMediaViewInfo viewInfo) {
        this.mViewInfo = viewInfo;
    }

    public void addCallback(IStarVideoCallback callback){
        this.callback = callback;
        if(initOK){
            callback.onCreated();
        }
    }
}
