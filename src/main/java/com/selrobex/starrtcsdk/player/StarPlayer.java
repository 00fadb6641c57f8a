/*
 * A layout that builds one video view at construction and sizes it to fill itself.
 * StarManager.openGLESEnable picks a GL surface view or a texture view. Scale settings are held
 * back until the video view reports creation: setScalType only stores values before then, and the
 * wrapped onCreated callback applies the stored values. Z-order and watch id calls go straight
 * through to the video view whatever its state.
 */
package com.selrobex.starrtcsdk.player;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.im.callback.IStarVideoCallback;
import com.selrobex.starrtcsdk.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.utils.StarLog;

public class StarPlayer extends RelativeLayout {
    /**
     * Set once in init and never null afterwards, so every method here can call it directly.
     */
    public IStarVideoView videoView;
    private Context theContext;
    private int keepWatchId=-1;
    private boolean initOk=false;
    private int videoWidth=0;
    private int videoHeight=0;
    /**
     * Used only if setScalType stores a non-zero size before creation.
     */
    private StarPlayerScaleType scaleType=StarPlayerScaleType.DRAW_TYPEDRAW_TYPE_CENTER_TOP;

    public StarPlayer(Context context) {
        super(context);
        init(context,null);
    }

    public StarPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public StarPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * This constructor is limited to API 21 because the four-argument RelativeLayout constructor
     * first appeared there.
     */
    @RequiresApi(api = 21)
    public StarPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public void init(Context c,AttributeSet attrs){
        theContext = c;
        // The flag is read only here, so changing it later does not affect players already built.
        if(StarManager.openGLESEnable) {
            // The XML attributes are handed to the child as well as to this layout.
            if(attrs!=null) {
                videoView = new MediaGLSurfaceView(theContext, attrs);
            }else{
                videoView = new MediaGLSurfaceView(theContext);
            }
        }else{
            if(attrs!=null) {
                videoView = new TextureVideoView(theContext, attrs);
            }else{
                videoView = new TextureVideoView(theContext);
            }
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cast relies on both view classes being Views. The child fills this layout.
        addView((View) videoView,layoutParams);
    }

    public void addCallback(IStarVideoCallback videoCallback){
        StarLog.d("StarPlayer","addCallback!!!!!!!!!!!!");
        // Wraps the caller's callback so that creation state and stored scaling are handled here
        // before and after forwarding.
        videoView.addCallback(new IStarVideoCallback() {
            @Override
            public void onError(int errorCode) {
                videoCallback.onError(errorCode);
                // The video view's callback is removed after the error has been forwarded.
                videoView.removeCallback();
            }

            @Override
            public void onCreated() {
                // Set before forwarding, so a setScalType call made from inside the caller's
                // onCreated is applied at once.
                initOk = true;
                videoCallback.onCreated();
                // A zero size means setScalType was never called. For example, setScalType(640,
                // 480, type) before creation is replayed here with 640 by 480.
                if(videoWidth!=0&&videoHeight!=0){
                    setScalType(videoWidth,videoHeight,scaleType);
                }
            }

        });
    }

    public void setZOrderOnTop(boolean b) {
        videoView.setZOrderOnTop(b);
    }

    public void setZOrderMediaOverlay(boolean b) {
        videoView.setZOrderMediaOverlay(b);
    }

    public void setScalType(int videoW, int videoH, StarPlayerScaleType type){
        videoWidth=videoW;
        videoHeight=videoH;
        scaleType=type;
        // Before creation this call only stores its values, and the onCreated wrapper applies the
        // latest ones later.
        if(initOk){
            videoView.setScaleType(videoW,videoH,type);
        }
    }
    public void setKeepWatchId(int id){
        keepWatchId = id;
        // Forwarded immediately, unlike scaling, whether or not the view has been created.
        videoView.setKeepWatchId(id);
    }


}
