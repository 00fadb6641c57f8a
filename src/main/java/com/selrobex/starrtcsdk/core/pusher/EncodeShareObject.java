/*
 * Hands data between producer and consumer threads through one blocking queue per stage: frames
 * waiting for rotation, for the big and small encoders and for decoding, their frame indexes, the
 * big and small streams' SPS/PPS headers and an encoder-ready flag. Frame adds drop the oldest
 * entry once a queue holds maxBufferSize, so a slow consumer sees recent data. Consumers block in
 * the matching take. Header adds keep only the newest value. stop() makes the frame adds ignore
 * input and leaves an end value in every queue.
 */
package com.selrobex.starrtcsdk.core.pusher;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EncodeShareObject {
    /**
     * Cap for the frame and index queues: an add that finds this many entries takes the oldest out
     * first. The header queues don't use it and hold one entry.
     */
    private int maxBufferSize=2;

    private BlockingQueue                   spsQueue = new LinkedBlockingQueue();
    private BlockingQueue                   ppsQueue = new LinkedBlockingQueue();

    private BlockingQueue                   smallSpsQueue = new LinkedBlockingQueue();
    private BlockingQueue                   smallPpsQueue = new LinkedBlockingQueue();

    private BlockingQueue waitRotationQueue = new LinkedBlockingQueue();
    private BlockingQueue waitEncodeQueue = new LinkedBlockingQueue();
    private BlockingQueue waitSmallEncodeQueue = new LinkedBlockingQueue();
    /**
     * Each flag posted here wakes one getHardEncoderReady call and is consumed by it.
     */
    private BlockingQueue hardEncoderReady = new LinkedBlockingQueue();
    private BlockingQueue waitDecodeQueue = new LinkedBlockingQueue();
    private BlockingQueue cameraFrameIndex = new LinkedBlockingQueue();
    /**
     * Only ever switched to true, so the frame and index adds stay ignored for the rest of this
     * object's life.
     */
    private AtomicBoolean stoped = new AtomicBoolean(false);

    /**
     * One camera frame: an NV21 frame in y (u and v null), or the Y, U and V planes. The arrays are
     * copied, because the cameras reuse theirs. No planes at all marks the stop.
     */
    public class WaitRotationData {
        public final byte[] y;
        public final byte[] u;
        public final byte[] v;

        public WaitRotationData(byte[] y, byte[] u, byte[] v) {
            this.y = y == null ? null : y.clone();
            this.u = u == null ? null : u.clone();
            this.v = v == null ? null : v.clone();
        }
    }

    public void setVFrameIndex(int data){
        // Another name for setFrameIndex; both feed the same queue.
        setFrameIndex(data);
    }

    public void setFrameIndex(int data){
        if(stoped.get()){
            return;
        }
        StarLog.d("shareObject","addCameraFrameIndex len"+cameraFrameIndex.size());
        try {
            if(cameraFrameIndex.size()==maxBufferSize){
                // Drop-oldest: with [3, 4] queued, adding 5 takes 3 and leaves [4, 5].
                cameraFrameIndex.take();
            }
            cameraFrameIndex.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public int takeCameraFrameIndex(){
        StarLog.d("shareObject","addCameraFrameIndex len"+cameraFrameIndex.size());
        try {
            // Blocks until an index arrives. 0 comes back both on interrupt and as stop()'s end
            // value.
            return (int) cameraFrameIndex.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private BlockingQueue encodeFrameIndex = new LinkedBlockingQueue();
    /**
     * Same drop-oldest rule and stop() gate as the camera index queue.
     */
    public void addEncodeFrameIndex(int data){
        if(stoped.get()){
            return;
        }
        StarLog.d("shareObject","addEncodeFrameIndex len"+encodeFrameIndex.size());
        try {
            if(encodeFrameIndex.size()==maxBufferSize){
                encodeFrameIndex.take();
            }
            encodeFrameIndex.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public int takeEncodeFrameIndex(){
        StarLog.d("shareObject","takeEncodeFrameIndex len"+encodeFrameIndex.size());
        try {
            return (int) encodeFrameIndex.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private BlockingQueue smallEncodeFrameIndex = new LinkedBlockingQueue();
    public void addSmallEncodeFrameIndex(int data){
        if(stoped.get()){
            return;
        }
        StarLog.d("shareObject","addSmallEncodeFrameIndex len"+smallEncodeFrameIndex.size());
        try {
            if(smallEncodeFrameIndex.size()==maxBufferSize){
                smallEncodeFrameIndex.take();
            }
            smallEncodeFrameIndex.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public int takeSmallEncodeFrameIndex(){
        StarLog.d("shareObject","takeSmallEncodeFrameIndex len"+smallEncodeFrameIndex.size());
        try {
            return (int) smallEncodeFrameIndex.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void pushVideoData(WaitRotationData data){
        // Another name for addWaitRotationData.
        addWaitRotationData(data);
    }

    public void addWaitRotationData(WaitRotationData data){
        if(stoped.get()){
            return;
        }
        // LinkedBlockingQueue refuses null elements, so null is dropped here. Only stop() posts
        // the frame with no planes.
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addWaitRotationData len"+waitRotationQueue.size());
        try {
            if(waitRotationQueue.size()==maxBufferSize){
                waitRotationQueue.take();
            }
            waitRotationQueue.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public WaitRotationData takeWaitRotationData(){
        StarLog.d("shareObject","takeWaitRotationData len"+waitRotationQueue.size());
        try {
            // Blocks until a frame arrives. It returns null on interrupt and a frame without
            // planes after stop(), so callers must check y.
            return (WaitRotationData) waitRotationQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addWaitEncodeData(byte[] data){
        if(stoped.get()){
            return;
        }
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addWaitEncodeData len"+waitEncodeQueue.size());
        try {
            if(waitEncodeQueue.size()==maxBufferSize){
                waitEncodeQueue.take();
            }
            waitEncodeQueue.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public byte[] takeWaitEncodeData(){
        StarLog.d("shareObject","takeWaitEncodeData len"+waitEncodeQueue.size());
        try {
            // Returns an empty array after stop() and null on interrupt, so callers need to check
            // both before encoding.
            return (byte[]) waitEncodeQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addSmallWaitEncodeData(byte[] data){
        if(stoped.get()){
            return;
        }
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addSmallWaitEncodeData len"+waitSmallEncodeQueue.size());
        try {
            if(waitSmallEncodeQueue.size()==maxBufferSize){
                waitSmallEncodeQueue.take();
            }
            waitSmallEncodeQueue.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public byte[] takeSmallWaitEncodeData(){
        StarLog.d("shareObject","takeSmallWaitEncodeData len"+waitSmallEncodeQueue.size());
        try {
            return (byte[]) waitSmallEncodeQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void addWaitDecodeData(byte[] data){
        if(stoped.get()){
            return;
        }
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addWaitDecodeData len"+waitDecodeQueue.size());
        try {
            if(waitDecodeQueue.size()==maxBufferSize){
                waitDecodeQueue.take();
            }
            waitDecodeQueue.add(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public byte[] takeWaitDecodeData(){
        StarLog.d("shareObject","takeWaitDecodeQueue len"+waitDecodeQueue.size());
        try {
            return (byte[]) waitDecodeQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addSps(byte[] data){
        // Header adds are not gated by stop(). After stop() an addSps finds the empty end value
        // and replaces it with the new header.
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addSps");
        if(spsQueue.size()>0){
            try {
                // A zero timeout removes the old header without waiting, so the queue keeps only
                // the newest. Example: addSps(A) then addSps(B) leaves [B], and takeSps returns B.
                spsQueue.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        spsQueue.add(data);
    }
    public void addPps(byte[] data){
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addPps");
        if(ppsQueue.size()>0){
            try {
                ppsQueue.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ppsQueue.add(data);
    }

    public byte[] takeSps(){
        try {
            StarLog.d("shareObject","takeSps");
            // Consumes the header, so a second takeSps waits for the next addSps. An empty array
            // means stop() has run.
            return (byte[])spsQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    public byte[] takePps(){
        try {
            StarLog.d("shareObject","takePps");
            return (byte[])ppsQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The small stream's headers follow the same keep-newest rule as addSps and addPps.
     */
    public void addSmallSps(byte[] data){
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addSmallSps");
        if(smallSpsQueue.size()>0){
            try {
                smallSpsQueue.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        smallSpsQueue.add(data);
    }

    public void addSmallPps(byte[] data){
        if(data==null){
            return;
        }
        StarLog.d("shareObject","addSmallPps");
        if(smallPpsQueue.size()>0){
            try {
                smallPpsQueue.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        smallPpsQueue.add(data);
    }

    public byte[] takeSmallSps(){
        try {
            StarLog.d("shareObject","takeSmallSps");
            return (byte[])smallSpsQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    public byte[] takeSmallPps(){
        try {
            StarLog.d("shareObject","takeSmallPps");
            return (byte[])smallPpsQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setHardEncoderReady(boolean flag){
        // Pending big-stream frames are dropped before the flag is posted, so the consumer that
        // wakes on it finds only frames added afterwards.
        waitEncodeQueue.clear();
        hardEncoderReady.add(flag);
    }
    public Boolean getHardEncoderReady(){
        try {
            // false comes back for a not-ready flag, for stop()'s end value and on interrupt
            // alike.
            return (Boolean) hardEncoderReady.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }
    public void stop(){
        try {
            // A second stop() leaves the flag true but still clears the queues and posts their end
            // values again.
            stoped.compareAndSet(false,true);
            // The header, ready and camera index queues are cleared here and refilled further
            // down. The others are cleared right before their own put.
            spsQueue.clear();
            ppsQueue.clear();
            hardEncoderReady.clear();
            cameraFrameIndex.clear();

            // empty frames wake up consumers blocked in take()
            waitRotationQueue.clear();
            // Every queue a consumer may wait on gets a wake-up value: a frame without planes, an
            // empty array, index 0 or not ready.
            waitRotationQueue.put(new WaitRotationData(null, null, null));
            waitEncodeQueue.clear();
            // put on these unbounded queues never waits and ignores maxBufferSize, so the end
            // value always gets in.
            waitEncodeQueue.put(new byte[0]);
            waitSmallEncodeQueue.clear();
            waitSmallEncodeQueue.put(new byte[0]);
            waitDecodeQueue.clear();
            waitDecodeQueue.put(new byte[0]);
            cameraFrameIndex.put(0);
            encodeFrameIndex.clear();
            encodeFrameIndex.put(0);
            smallEncodeFrameIndex.clear();
            smallEncodeFrameIndex.put(0);
            spsQueue.put(new byte[0]);
            ppsQueue.put(new byte[0]);
            smallSpsQueue.clear();
            smallSpsQueue.put(new byte[0]);
            smallPpsQueue.clear();
            smallPpsQueue.put(new byte[0]);
            hardEncoderReady.put(false);
            StarLog.d("shareObject","waitRotationQueue len="+waitRotationQueue.size());
            StarLog.d("shareObject","waitEncodeQueue len="+waitEncodeQueue.size());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
