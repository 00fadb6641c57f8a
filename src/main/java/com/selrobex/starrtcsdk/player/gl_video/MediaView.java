/*
 * A frame layout that owns one MediaGLSurfaceView. The surface view is built in init but added as
 * a child only when this layout is attached to a window. onPause and onResume are forwarded to the
 * surface view so its rendering follows the host's lifecycle, while onCreate and onDestroy do
 * nothing.
 */
package com.selrobex.starrtcsdk.player.gl_video;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaGLSurfaceView mMediaGLSurfaceView;

    public MediaView(Context context) {
        super(context);
        init(context);
    }

    public MediaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MediaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mMediaGLSurfaceView = new MediaGLSurfaceView(context);
    }

    public final void onCreate(Bundle bundle) {
    }

    public final void onDestroy() {
    }

    public final void onPause() {
        this.mMediaGLSurfaceView.onPause();
    }

    public final void onResume() {
        this.mMediaGLSurfaceView.onResume();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // addView throws IllegalStateException for a child that already has a parent. On
        // reattachment, removeAllViews clears the child from this layout first; it does not detach
        // it from any other parent.
        if (this.mMediaGLSurfaceView.getParent() != null) {
            removeAllViews();
        }
        addView(this.mMediaGLSurfaceView);
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
