/*
 * Wraps an Android MediaCodec H.264 (video/avc) decoder that returns frames as byte arrays. The
 * constructor configures and starts the codec, then starts a thread that polls for output. Callers
 * feed encoded data with offerDecoder, which records each accepted frame index in indexQueue. They
 * read decoded frames with takeOutputData, which blocks on outputQueue, filled by that thread. The
 * two sides share mediaCodec, the cached buffer arrays and isWorking; close stops the codec, ends
 * the polling loop and wakes readers with an empty array.
 */
package com.selrobex.starrtcsdk.hard_codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.utils.StarLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class StarHardDecoder {

    private MediaCodec mediaCodec;

    private byte[] m_sps = null;
    private byte[] m_pps = null;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;


    private int m_width;
    private int m_height;
    /**
     * Decoded frames copied out by the output thread and read by takeOutputData; close adds a
     * zero-length array.
     */
    private BlockingQueue<byte[]> outputQueue = new LinkedBlockingQueue<>();
    /**
     * Frame indices of inputs the codec accepted, in queue order; an input that finds no free
     * codec buffer adds nothing.
     */
    public BlockingQueue indexQueue = new LinkedBlockingQueue();
    private byte[]naluData = null;
    private int m_framerate;

    /**
     * Checked by the output thread on every loop; close sets it false to end that thread.
     */
    private AtomicBoolean isWorking = new AtomicBoolean(true);
    public StarHardDecoder(int w, int h,int framerate, int bit_rate){
        this.m_framerate = framerate;
        m_width = w;
        m_height = h;
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
        // No output surface is passed to configure, so decoded frames come back in ByteBuffers and
        // are copied into byte arrays.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

        try {
            mediaCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaCodec.configure(format, null, null, 0);
        mediaCodec.start();

        // Output is polled on its own thread, so offerDecoder never waits for decoding.
        new Thread(new TakeOutputDataThread()).start();
    }

    public byte[] getSPS(){
        if(m_sps!=null){
            return m_sps;
        }else{
            return null;
        }
    }
    public byte[] getPPS(){
        if(m_pps!=null){
            return m_pps;
        }else{
            return null;
        }
    }

    /**
     * Stops and releases the codec, then drops pending frames and puts an empty array, so a caller
     * blocked in takeOutputData wakes and sees zero length as the end.
     */
    public synchronized void close(){
        try {
            mediaCodec.stop();
            mediaCodec.release();
            isWorking.set(false);
            outputQueue.clear();
            outputQueue.put(new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StarLog.d("StarHardDecoder","StarHardDecoder stop!!!");
    }

    public synchronized boolean isWorking() {
        return isWorking.get();
    }


    /**
     * Blocks until a frame or the end marker is present; returns null only when interrupted.
     */
    public byte[] takeOutputData() {
        byte[] res = null;
        try {
            res = outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (res != null) {
            return res;
        } else {
            return null;
        }
    }

    private int ptsFrameIndex = 0;
    private int inputindex = 0;
    private int outputindex = 0;
    public void offerDecoder(byte[] input, int frameIndex) {
        naluData = input;

        try {
            // Buffer arrays are fetched on the first call; the output thread reads outputBuffers,
            // which this call sets before any output can exist.
            if(inputBuffers==null){
                inputBuffers = mediaCodec.getInputBuffers();
                outputBuffers = mediaCodec.getOutputBuffers();
                }
            // A timeout of 0 does not wait: with no free input buffer the frame is dropped and its
            // index is not recorded.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // The whole array must fit the codec buffer; otherwise the overflow exception is
                // caught below and the frame is lost.
                inputBuffer.put(naluData);
                StarLog.d("HardDecoder","input "+inputindex++);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, naluData.length, computePresentationTime(), 0);
                StarLog.d("CALC_DELAY["+frameIndex+"]","Decode in queue "+StarManager.getInstance().getRelativeTime()+", dataLen="+naluData.length);
                // Recorded after queueInputBuffer, so indexQueue holds only frames the codec
                // accepted.
                indexQueue.put(frameIndex);
            }
        } catch (Exception t) {
            t.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Microsecond timestamps spaced by 1000000/framerate, e.g. at 25 fps the first three are
     * 40132, 80132 and 120132; a framerate of 0 throws ArithmeticException.
     */
    private long computePresentationTime() {
        ptsFrameIndex += 1;
        return  132 + ptsFrameIndex * 1000000L / m_framerate;
    }

    class TakeOutputDataThread implements Runnable {
        public TakeOutputDataThread() {

        }
        @Override
        public void run() {
            try {
                while(isWorking()) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputBufferIndex = -1;
                    try {
                        // A timeout of 0 returns at once; any negative result, including format or
                        // buffer change notices, counts as no output and leads to the 5 ms sleep.
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (outputBufferIndex >= 0) {
                        StarLog.d("HardDecoder","output "+outputindex++);
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        // info.size bytes are copied out before releaseOutputBuffer, because the
                        // codec may reuse the buffer once it is released.
                        byte[] outData = new byte[info.size];
                        outputBuffer.get(outData);
                        outputQueue.put(outData);

                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    } else {
                        try {
                            StarLog.d("HardDecoder ", this + "output sleep 5ms");
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
