/*
 * Shows video on a TextureView by handing out a Surface built from its own SurfaceTexture and by
 * setting a transform matrix that maps the video's aspect ratio onto the view's. init makes the
 * view its own texture listener. The texture events set initOk, fire the two listeners and drop
 * the cached Surface on destroy. addCallback reads initOk, so a callback that registers late still
 * hears onCreated. setScaleType has to run after layout, because it does nothing while the view
 * has zero width or height.
 */
package com.selrobex.starrtcsdk.core.player.texture_video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoView;
import com.selrobex.starrtcsdk.core.player.StarPlayerScaleType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

/**
 * A TextureView that listens to its own SurfaceTexture. The callback gets onCreated once the
 * texture exists, whether it registers before or after that point. A texture that comes back
 * after a destroy, or changes size, tells the change callback.
 */
public class TextureVideoView extends TextureView implements IStarVideoView, TextureView.SurfaceTextureListener {
    private String TAG = "TextureVideoView";
    private Matrix matrix;
    private Surface surface;
    private Context theContext;
    private int videoWidth=0;
    private int videoHeight=0;
    public IStarVideoCallback callback;
    private IStarVideoChangeCallback changeCallback;
    /**
     * Never set back to false in this class, so once the first texture has appeared, every later
     * addCallback fires onCreated at once, even after onSurfaceTextureDestroyed.
     */
    private Boolean initOk=false;
    private StarPlayerScaleType scaleType= StarPlayerScaleType.DRAW_TYPE_CENTER;
    private int keepWatchId=-1;

    public TextureVideoView(Context context) {
        super(context);
        init(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = 21)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * All four constructors call this, so the listener is in place before the texture can become
     * available.
     */
    public void init(Context c){
        theContext=c;
        setSurfaceTextureListener(this);
    }

    @Override
    public void setScaleType(int videoWidth, int videoHeight,StarPlayerScaleType scaleType) {
        // Before layout both sizes are zero. Returning here leaves the old transform, sizes and
        // scale type untouched instead of feeding zero into the ratios below, so the call has to
        // be repeated once the view is measured.
        if(getHeight()==0||getWidth()==0){
            StarLog.d(TAG,"transformVideo, getHeight="+getHeight()+",getWidth="+getWidth());
            return;
        }
        this.videoWidth=videoWidth;
        this.videoHeight=videoHeight;
        int vw=getWidth();
        int vh=getHeight();
        this.scaleType=scaleType;

        // default: scale to fill the view, cropping the overflowing side
        float sx=1;
        float sy=1;
        // Integer division: an odd width such as 1081 puts the pivot at 540.
        float px=vw/2;
        float py=vh/2;
        // TextureView stretches each frame to the view bounds, so one axis is scaled up to restore
        // the video's ratio and the overflow is cropped. Example: view 1000x1000 (ratio 1) and
        // video 1280x720 (ratio 1.78). The test fails, so sx = 1.78 and sy = 1, which widens the
        // picture around the pivot and crops its sides.
        if((float) vw / vh > (float) videoWidth / videoHeight) {
            sx=1;
            sy=((float) vw/(float) vh)/((float) videoWidth/(float) videoHeight);
        }else{
            sx=((float) videoWidth/(float) videoHeight)/((float) vw/(float) vh);
            sy=1;
        }

        switch (scaleType){
            case DRAW_TYPE_CENTER:
                px=vw/2;
                py=vh/2;
                break;
            case DRAW_TYPE_TOP:
                px=vw/2;
                // With the pivot on the top edge, an sy above 1 grows the picture downward only,
                // so the top stays and the bottom is cropped.
                py=0;
                break;
            case DRAW_TYPE_TOTAL_GRAPH:
                // fit the whole video inside the view
                px=vw/2;
                py=vh/2;
                // Inverse of the fill ratios: the longer axis shrinks instead. With the same
                // 1000x1000 view and 1280x720 video, sx = 1 and sy = 0.5625, giving a centred
                // 1000x562 picture with bars above and below.
                if((float) vw / vh > (float) videoWidth / videoHeight){
                    sx= ((float) videoWidth/(float) videoHeight) / ((float) vw / vh);
                    sy=1;
                }else{
                    sx=1;
                    sy= ((float) vw / vh) / ((float) videoWidth/(float) videoHeight);
                }
                break;
            case DRAW_TYPE_BOTTOM:
                px=vw/2;
                // With the pivot on the bottom edge, an sy above 1 grows the picture upward,
                // keeping the bottom and cropping the top.
                py=vh;
                break;
            case DRAW_TYPE_STRETCH:
                sx=1;
                sy=1;
                px=0;
                py=0;
                break;
        }
        Matrix matrix = new Matrix();

        // A fresh matrix on each call, so the new transform replaces the previous one rather than
        // adding to it.
        matrix.postScale(sx,sy,px,py);
        setTransform(matrix);
        postInvalidate();

        StarLog.d(TAG,"transformVideo, videoWidth="+videoWidth+",videoHeight="+videoHeight);
    }

    /**
     * Built from the current texture and cached until that texture is destroyed. Call it only
     * after onCreated.
     */
    public Surface getSurface(){
        if(surface==null) {
            // After releaseSurface clears the cache, the next call wraps whatever texture is
            // current at that time.
            surface = new Surface(getSurfaceTexture());
        }
        return surface;
    }



    @Override
    public void addCallback(IStarVideoCallback videoCallback) {
        callback=videoCallback;
        if(initOk){
            // A texture that already exists gets onCreated here, since its available event has
            // already passed.
            callback.onCreated();
        }
    }

    @Override
    public void addChangeCallback(IStarVideoChangeCallback videoChangeCallback) {
        // One slot: replaces any earlier change listener.
        changeCallback = videoChangeCallback;
    }

    public void setVideoChangeCallback(IStarVideoChangeCallback videoChangeCallback) {
        addChangeCallback(videoChangeCallback);
    }

    @Override
    public int getViewId() {
        return getId();
    }

    @Override
    public void release() {
        // Listeners go first, so texture events arriving afterwards reach neither. Only the
        // Surface wrapper is released, not the SurfaceTexture.
        callback = null;
        changeCallback = null;
        releaseSurface();
    }

    private void releaseSurface() {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }

    public int getScaleType() {
        // The number is the position in StarPlayerScaleType's declaration, so reordering that enum
        // changes it. It stays DRAW_TYPE_CENTER's until a setScaleType call gets past the size
        // check.
        return scaleType.ordinal();
    }

    @Override
    public void setZOrderOnTop(boolean b) {

    }

    @Override
    public void setZOrderMediaOverlay(boolean b) {

    }

    @Override
    public void setKeepWatchId(int id) {
        keepWatchId =id;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        StarLog.d("","TextureView sonSurfaceTextureAvailable");
        initOk=true;
        // The change listener hears first, then the creation callback. Both fire for every new
        // texture, not only the first.
        if(changeCallback!=null){
            changeCallback.onChanged();
        }
        if(callback!=null){
            callback.onCreated();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        StarLog.d("","TextureView onSurfaceTextureSizeChanged");
        if(changeCallback!=null){
            changeCallback.onChanged();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        StarLog.d("","TextureView onSurfaceTextureDestroyed");
        releaseSurface();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
