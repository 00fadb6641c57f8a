/*
 * Hands video frames from whoever calls onFrame or backfillData to a consumer calling
 * takeVideoData, through an unbounded blocking queue, so frames leave in arrival order and the
 * taker waits until one exists.
 */
package com.selrobex.starrtcsdk.core.beauty;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 渲染前的数据回调
 */
public class StarBeautyDataCallback {

    private BlockingQueue outputQueue;
    public StarBeautyDataCallback(){
        outputQueue = new LinkedBlockingQueue();
    }

    public void onFrame(StarVideoData videoData) {
        backfillData(videoData);
    }

    public final void backfillData(StarVideoData videoData){
        outputQueue.add(videoData);
    }

    public final StarVideoData takeVideoData() {
        StarVideoData starVideoData = null;
        try {
            // Blocks until a frame is queued; if the thread is interrupted while waiting, the
            // stack trace is printed and null is returned, so callers must handle null.
            starVideoData = (StarVideoData) outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return starVideoData;
    }

}
