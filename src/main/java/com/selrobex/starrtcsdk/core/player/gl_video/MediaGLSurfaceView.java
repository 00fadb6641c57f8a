/*
 * Hosts an OpenGL ES 2.0 surface that hands drawing and viewport sizing to an IMediaViewInfo
 * through a MediaRenderer. It reports readiness and size changes to one creation callback and one
 * change callback. The view sends its own layout size to the view info on every layout and
 * scale-type change. The renderer sends the GL surface size and asks for a redraw on each frame.
 * Nothing is drawn or sized until setViewInfo is called, because every one of these paths checks
 * for a null view info first.
 */
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoView;
import com.selrobex.starrtcsdk.core.player.StarPlayerScaleType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

/**
 * Reports onCreated only after three events, in any order: surface created (initOK), attached to a
 * window (addToStage) and renderer surface created (renderOK). Each event rechecks all flags, so
 * whichever comes last fires it. A later surface creation or size change tells the change
 * callback.
 */
public class MediaGLSurfaceView extends GLSurfaceView implements IStarVideoView{
    /**
     * Created once in init and registered as the renderer. setViewInfo keeps its view info in step
     * with this view's.
     */
    private MediaRenderer mMediaRender = null;
    private IMediaViewInfo mViewInfo = null;
    private IStarVideoCallback callback;
    private IStarVideoChangeCallback changeCallback;
    /**
     * These flags are only ever set to true, even across surfaceDestroyed and release. A later
     * surfaceCreated therefore finds all three set and fires onCreated again.
     */
    private boolean initOK = false;
    private boolean addToStage = false;
    private boolean renderOK = false;
    /**
     * With this default, getScaleType returns 2 until setScaleType is called.
     */
    private StarPlayerScaleType scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int keepWatchId=-1;

    public MediaGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MediaGLSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Both the client version and the config chooser must be set before setRenderer, which
        // starts the GL thread and fixes the EGL setup.
        setEGLContextClientVersion(2);
        // Requests an RGB565 colour buffer with no alpha, depth or stencil bits.
        setEGLConfigChooser(5, 6, 5, 0, 0, 0);
        mMediaRender = new MediaRenderer();
        // The renderer calls this on the GL thread when its surface is created, so renderOK is set
        // there rather than on the UI thread.
        mMediaRender.addCallback(new IStarVideoCallback() {
            @Override
            public void onError(int errorCode) {
                StarLog.d("","mMediaRender create error");
            }

            @Override
            public void onCreated() {
                renderOK = true;
                if(callback!=null&&initOK&&addToStage&&renderOK){
                    callback.onCreated();
                }
            }
        });
        setRenderer(mMediaRender);
        // In this mode onDrawFrame, and so refreshMedia, runs only after requestRender or a
        // surface event, not on every vsync.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initOK = true;
                StarLog.d("","MediaGLSurfaceView surface created");
                // The change listener is told before the creation check, so on a first surface it
                // hears onChanged before onCreated.
                if(changeCallback!=null){
                    changeCallback.onChanged();
                }
                if(callback!=null&&initOK&&addToStage&&renderOK){
                    callback.onCreated();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // This only notifies the listener. The viewport itself is updated by the
                // renderer's onSurfaceChanged and by onLayout.
                if(changeCallback!=null){
                    changeCallback.onChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    @Override
    public void addCallback(IStarVideoCallback videoCallback) {
        // One slot, so this replaces any earlier callback.
        callback = videoCallback;
        // Handles late registration. If the surface exists and the view is attached, onCreated
        // fires at once; this check looks only at initOK and addToStage.
        if(initOK&&addToStage){
            callback.onCreated();
        }
    }

    @Override
    public void addChangeCallback(IStarVideoChangeCallback videoChangeCallback) {
        // One slot: replaces any earlier change listener.
        changeCallback = videoChangeCallback;
    }

    public void setVideoChangeCallback(IStarVideoChangeCallback videoChangeCallback) {
        // Same as addChangeCallback.
        addChangeCallback(videoChangeCallback);
    }

    @Override
    public int getViewId() {
        // This is the Android view id, which is View.NO_ID (-1) when none was set.
        return getId();
    }

    @Override
    public void release() {
        // Only the listeners are dropped. The flags and renderer stay, so a callback added
        // afterwards with the surface still up fires at once.
        callback = null;
        changeCallback = null;
    }

    @Override
    public void setScaleType(int videoW, int videoH, StarPlayerScaleType type) {
        // The video size is stored, but setViewport passes only the view's own size onward.
        videoWidth = videoW;
        videoHeight = videoH;
        scaleType = type;
        // Before the first layout, getWidth and getHeight are 0, so a call made that early sends 0
        // by 0.
        setViewport(getWidth(),getHeight());
    }

    public int getScaleType() {
        // The ordinal is the engine's scale type value, e.g. DRAW_TYPE_STRETCH gives 3.
        return scaleType.ordinal();
    }

    @Override
    public void setKeepWatchId(int id) {
        keepWatchId = id;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass sends the size again. For example, a 1080 by 720 view calls
        // setMediaViewport(1080, 720).
        setViewport(getWidth(),getHeight());
    }

    public void onDestory() {
    }

    public void setViewport(int width, int height) {
        if (this.mViewInfo != null) {
            StarLog.d("MediaGLSurfaceView","setViewPort:"+width+"|"+height);
            // Runs on the UI thread, while the renderer makes the same call on the GL thread.
            this.mViewInfo.setMediaViewport(width, height);
        }
    }

    public SurfaceHolder getHolder() {
        return super.getHolder();
    }

    public void setViewInfo(IMediaViewInfo viewInfo) {
        // A null value turns off sizing here and both sizing and drawing in the renderer.
        this.mViewInfo = viewInfo;
        this.mMediaRender.setViewInfo(viewInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is the only place addToStage is set.
        addToStage = true;
        if(callback!=null&&initOK&&addToStage&&renderOK){
            callback.onCreated();
        }
    }
}
