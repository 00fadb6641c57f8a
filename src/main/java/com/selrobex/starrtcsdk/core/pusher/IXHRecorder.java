package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * Frame source of a pusher: puts its frames into the pusher's EncodeShareObject from start until
 * stop.
 */
@KeepMe
public interface IXHRecorder {
    void start(Context context, EncodeShareObject shareObject);
    void pause();
    void resume();
    void stop();
}
