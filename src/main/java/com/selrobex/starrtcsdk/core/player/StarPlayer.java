/*
 * Hosts one rendering child that implements IStarVideoView and passes z-order, watch ID and
 * scaling requests on to it. The renderer is chosen in init: MediaGLSurfaceView when
 * SelroBexCore.openGLESEnable is set, otherwise TextureVideoView. Video size and scale type are
 * cached in fields and reach the renderer only after initOk is set. Only the onCreated wrapper
 * installed by addCallback sets initOk, so addCallback must be called before any sizing takes
 * effect. setScalType and setVideoSize post their work to the view's queue, so cached state is
 * written and forwarded on the UI thread in call order.
 */
package com.selrobex.starrtcsdk.core.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用来渲染视频内容的View
 */

@KeepMe
public class StarPlayer extends RelativeLayout{
    /**
     * Stays null when the view is built in the layout editor, because init is skipped there.
     */
    public IStarVideoView videoView;
    private int keepWatchId;
    /**
     * False until the renderer reports onCreated through the wrapper in addCallback; until then
     * size and scale changes are only cached.
     */
    private boolean initOk;
    /**
     * Zero means the video size is not known yet; both the layout listener and onCreated skip
     * resizing while either dimension is 0.
     */
    private AtomicInteger videoWidth;
    private AtomicInteger videoHeight;
    private StarPlayerScaleType scaleType;

    public StarPlayer(Context context) {
        this(context, null);
    }

    public StarPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode no renderer is created, so videoView stays null.
        if (isInEditMode()) {
            return;
        }
        init(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (isInEditMode()) {
            return;
        }
        init(context,attrs);
    }

    /**
     * Resets every cached value; keepWatchId starts at -1 until setKeepWatchId is called.
     */
    public void init(Context context, AttributeSet attrs) {
        keepWatchId = -1;
        initOk = false;
        videoWidth = new AtomicInteger(0);
        videoHeight = new AtomicInteger(0);
        scaleType = StarPlayerScaleType.DRAW_TYPE_CENTER;
        // The renderer type is fixed here at construction from SelroBexCore.openGLESEnable;
        // changing the flag later does not affect existing players.
        if(SelroBexCore.openGLESEnable){
            if(attrs!=null) {
                videoView = new MediaGLSurfaceView(context.getApplicationContext(), attrs);
            }else {
                videoView = new MediaGLSurfaceView(context.getApplicationContext());
            }
        }else{
            if(attrs!=null) {
                videoView = new TextureVideoView(context.getApplicationContext(), attrs);
            }else{
                videoView = new TextureVideoView(context.getApplicationContext());
            }
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cast requires each IStarVideoView implementation used here to also be a View; the
        // child fills the whole layout.
        this.addView((View) videoView, layoutParams);

        // Each global layout pass re-applies the current scale type, so the renderer can recompute
        // its drawing area after this layout changes size.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(videoHeight.get()==0||videoWidth.get()==0){
                    return;
                }
                setScalType(scaleType);
            }
        });
    }

    /**
     * 内部添加了一层Callback, 用于在SurfaceView创建之后设置渲染的宽高和比例。
     * @param callback
     */
    public void addCallback(final IStarVideoCallback callback){
        StarLog.d("StarPlayer","addCallback!!!!!!!!!!!!");
        // The wrapper sets initOk before notifying the caller and then replays any size cached
        // earlier. For example, setVideoSize(640, 480) called before creation is stored but not
        // forwarded; onCreated then calls setVideoSize(640, 480) again, and this time it is
        // forwarded.
        videoView.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                StarLog.d("StarPlayer","addCallback!!!!!!!!!!!!"+"onCreated");
                initOk = true;
                if(callback!=null){
                    callback.onCreated();
                }
                if(videoHeight.get()==0||videoWidth.get()==0){
                    return;
                }
                setVideoSize(videoWidth.get(),videoHeight.get());
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("StarPlayer","addCallback!!!!!!!!!!!!"+"onError");
                if(callback!=null){
                    callback.onError(errorCode);
                }
                // The renderer is released after the caller has been told about the error.
                videoView.release();
            }
        });

    }

    /**
     * 设置视频显示的内容是否置于顶层。
     * @param OnTop 是否置于顶层
     */
    public void setZOrderOnTop(boolean OnTop){
        videoView.setZOrderOnTop(OnTop);
    }

    /**
     * 设置视频显示的内容是否作为媒体覆盖层。
     * @param isMediaOverlay 是否作为媒体覆盖层
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay){
        videoView.setZOrderMediaOverlay(isMediaOverlay);
    }
    /**
     * 设置视频显示时的缩放类型
     * @param type 缩放类型
     */
    public void setScalType(final StarPlayerScaleType type){
        // scaleType is stored even while initOk is false, so a later setVideoSize or onCreated
        // replay uses the new type.
        this.post(new Runnable() {
            @Override
            public void run() {
                scaleType = type;
                if(initOk){
                    videoView.setScaleType(videoWidth.get(),videoHeight.get(),type);
                }
            }
        });
    }

    /**
     * 设置视频的实际宽高
     */
    public void setVideoSize(final int width, final int height){
        // Both dimensions are written in the same posted task, so the UI thread never forwards a
        // new width with an old height.
        this.post(new Runnable() {
            @Override
            public void run() {
                videoWidth.set(width);
                videoHeight.set(height);
                if(initOk){
                    videoView.setScaleType(videoWidth.get(),videoHeight.get(),scaleType);
                }
            }
        });
    }

    /**
     * 设置此窗口渲染的对象的ID，并传给内置的渲染View。
     */
    public void setKeepWatchId(int keepWatchId){
        // Unlike the size and scale setters, this is forwarded at once on the calling thread.
        this.keepWatchId = keepWatchId;
        this.videoView.setKeepWatchId(keepWatchId);
    }
}
