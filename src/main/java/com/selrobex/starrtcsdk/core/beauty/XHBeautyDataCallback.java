/*
 * Passes video frames from producer to consumer in arrival order: onFrame and backfillData
 * enqueue, takeVideoData waits for the oldest frame, and clear discards any pending ones.
 */
package com.selrobex.starrtcsdk.core.beauty;

import com.selrobex.starrtcsdk.KeepMe;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@KeepMe
public class XHBeautyDataCallback {
    /**
     * Unbounded, so add never blocks or fails on capacity, and frames nobody takes keep
     * accumulating.
     */
    private BlockingQueue outputQueue = new LinkedBlockingQueue();

    public void onFrame(StarVideoData videoData) {
        backfillData(videoData);
    }

    public final void backfillData(StarVideoData videoData) {
        outputQueue.add(videoData);
    }

    // Blocks until a frame is available; returns null if interrupted.
    public final StarVideoData takeVideoData(){
        try {
            return (StarVideoData) outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void clear(){
        outputQueue.clear();
    }
}
