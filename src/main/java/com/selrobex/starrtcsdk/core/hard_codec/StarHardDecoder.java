/*
 * Decodes H.264 frames into raw YUV byte arrays with an Android MediaCodec decoder, using one
 * feeding thread and one draining thread. The constructor adds start codes to SPS and PPS, passes
 * them to the codec as its configuration data, starts the codec and launches the drain thread.
 * decodeFrame is called by the producer; it queues a frame without waiting and records the
 * caller's index in indexQueue. The drain thread copies each decoded buffer into outputQueue, and
 * takeOutputData blocks until one is available. stop releases the codec, clears running so the
 * drain loop exits, and puts a zero-length array so a blocked consumer wakes up.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class StarHardDecoder {
    private byte[] sps = null;
    private byte[] pps = null;
    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private int width;
    private int height;
    /**
     * Holds decoded frames in decode order; after stop it holds only a zero-length array, which
     * marks the end.
     */
    private BlockingQueue<byte[]> outputQueue = new LinkedBlockingQueue<>();
    /**
     * Receives one caller index per frame that was accepted into a codec input buffer; frames
     * dropped for lack of a free buffer add no entry. Nothing in this class reads from it.
     */
    public BlockingQueue indexQueue = new LinkedBlockingQueue();
    private byte[] inputData = null;
    private int frameRate;
    /**
     * Starts true; the drain thread keeps polling only while it stays true.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private int frameCount = 0;
    private int inputCount = 0;
    private int outputCount = 0;

    public StarHardDecoder(int width,int height,int frameRate,byte[]sps,byte[]pps) {
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        // Each parameter set gets the 4-byte Annex B start code 00 00 00 01 in front, so a 10-byte
        // SPS becomes 14 bytes. The same prefixed arrays are also put before frames in
        // decodeFrame.
        this.sps = new byte[sps.length+4];
        this.pps = new byte[pps.length+4];
        this.sps[0] = 0x00;
        this.sps[1] = 0x00;
        this.sps[2] = 0x00;
        this.sps[3] = 0x01;
        System.arraycopy(sps, 0, this.sps, 4, sps.length);
        this.pps[0] = 0x00;
        this.pps[1] = 0x00;
        this.pps[2] = 0x00;
        this.pps[3] = 0x01;
        System.arraycopy(pps, 0, this.pps, 4, pps.length);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // frameRate is still used on every version to build presentation timestamps in
        // nextPresentationTime.
        if ( Build.VERSION.SDK_INT == 21) {
            mediaFormat.setString(MediaFormat.KEY_FRAME_RATE, null);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        }
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(this.sps));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(this.pps));
        // If creating the decoder throws IOException, codec stays null and the configure call
        // below throws out of the constructor.
        try {
            this.codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        codec.configure(mediaFormat, null, null, 0);
        codec.start();
        // Started only after codec.start so that its first dequeueOutputBuffer call finds a
        // running codec.
        new Thread(new TakeOutputDataThread()).start();
    }

    public synchronized void stop(){
        try{
            // The codec is stopped before running is cleared. If the drain thread is inside
            // dequeueOutputBuffer at that moment, it gets an exception, which is caught in its
            // loop; it then sees running false and exits.
            codec.stop();
            codec.release();
            running.set(false);
            outputQueue.clear();
            outputQueue.put(new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception",e.getMessage());
        }
        StarLog.d("StarHardDecoder","StarHardDecoder stop!!!");
    }

    public synchronized boolean isRunning(){
        return running.get();
    }

    /**
     * Blocks until a frame is ready. It returns null if the waiting thread is interrupted, and a
     * zero-length array once stop has run.
     */
    public byte[] takeOutputData(){
        try {
            return outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses a zero timeout, so when no input buffer is free the frame is dropped and index is not
     * recorded. The buffer arrays are fetched on the first call and reused; the drain thread also
     * reads outputBuffers on SDK levels below 21. Any exception, including a frame larger than the
     * buffer, is logged and the frame is lost.
     */
    public void decodeFrame(byte[] data,int index) {
        this.inputData = data;
        try{
            if(inputBuffers==null){
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
            int inputBufferIndex = codec.dequeueInputBuffer( 0);
            if (inputBufferIndex >= 0){
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                int inputSize = inputData.length;
                // every ninth buffer slot gets SPS and PPS in front of the frame
                if (inputBufferIndex%9 == 0) {
                    // For example, a 14-byte SPS, an 8-byte PPS and a 1000-byte frame become one
                    // 1022-byte input, and inputSize is updated to match.
                    byte[] temp = new byte[sps.length + pps.length + inputData.length];
                    System.arraycopy(sps, 0, temp, 0, sps.length);
                    System.arraycopy(pps, 0, temp, sps.length, pps.length);
                    System.arraycopy(inputData, 0, temp, sps.length + pps.length, inputData.length);
                    inputBuffer.put(temp);
                    inputSize = temp.length;
                } else {
                    inputBuffer.put(inputData);
                }
                codec.queueInputBuffer(inputBufferIndex, 0, inputSize, nextPresentationTime(), 0);
                indexQueue.put(index);
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Timestamps are in microseconds and grow by one frame interval per queued frame. At 25 fps
     * the first frame gets 132 + 1 × 1000000 / 25 = 40132 and the second gets 80132.
     */
    private long nextPresentationTime() {
        frameCount++;
        return 132 + frameCount * 1000000L / frameRate;//us
    }

    private OutputStream outputStream;
    /**
     * Opens the dump stream once, then appends each array as raw bytes. The drain thread closes
     * the stream when it finishes.
     */
    private void dumpToFile(byte[] yuvData) {
        if (outputStream == null) {
            File file = new File("/mnt/sdcard/", "decode.yuv");
            File Filepath = new File(file.getParent());
            if (!Filepath.exists()) {
                Filepath.mkdir();
            }       if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                StarLog.d("HardDecoder", "outputStream initialized");
            } catch (IOException e) {
                StarLog.d("HardDecoder", "outputStream Error");
                e.printStackTrace();
                StarLog.e("HardDecoder",e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("HardDecoder",e.getMessage());
            }
        }
        try {
            outputStream.write(yuvData,0,yuvData.length);
            StarLog.d("HardEncoder", "outputStream write " + yuvData.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class TakeOutputDataThread implements Runnable{
        public TakeOutputDataThread() {
        }

        @Override
        public void run() {
            try {
                while (isRunning()) {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = -1;
                    try{
                        // Blocks for up to 10 ms (10000 µs). On an exception, such as after stop
                        // has released the codec, the index stays -1, so the loop sleeps and then
                        // rechecks running.
                        outputBufferIndex = codec.dequeueOutputBuffer( bufferInfo, 10000);
                    }catch (Exception e){
                        e.printStackTrace();
                        StarLog.e("Exception",e.getMessage());
                    }
                    if (outputBufferIndex >= 0) {
                        StarLog.d("HardDecoder","output " + outputCount++ +"dataLen = "+ bufferInfo.size);
                        ByteBuffer outputBuffer;
                        if ( Build.VERSION.SDK_INT >= 21){
                            outputBuffer = codec.getOutputBuffer( outputBufferIndex);
                        }else{
                            outputBuffer = outputBuffers[outputBufferIndex];
                        }
                        // Visible size comes from the crop rectangle, whose edges are inclusive.
                        // For example, crop-left 0 and crop-right 1279 give a width of 1280, and
                        // crop-top 0 and crop-bottom 1079 give a height of 1080 even when the
                        // coded height is 1088.
                        MediaFormat mediaFormat = codec.getOutputFormat();
                        int colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                        if (mediaFormat.containsKey("crop-left") && mediaFormat.containsKey("crop-right")){
                            width = mediaFormat.getInteger("crop-right") + 1 - mediaFormat.getInteger("crop-left");
                        }
                        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        if (mediaFormat.containsKey("crop-top") && mediaFormat.containsKey("crop-bottom")){
                            height = mediaFormat.getInteger("crop-bottom") + 1 - mediaFormat.getInteger("crop-top");
                        }
                        // getInteger throws if the format lacks either of these keys; the outer
                        // catch then ends the drain thread.
                        int stride = mediaFormat.getInteger("stride");
                        int sliceHeight = mediaFormat.getInteger("slice-height");
                        StarLog.d("HardDecoder","color_format = " + colorFormat +" || w = " + width + ",h = " + height+"||ksw = "+stride+",ksh = "+sliceHeight);
                        byte[] outputData;
                        // Sizes assume 4:2:0 at 1.5 bytes per pixel. Without stride data, 1280×720
                        // gives 1382400 bytes; with a stride of 1280 and a slice height of 1088,
                        // 2088960 bytes including padding rows. The get call needs the buffer to
                        // have at least that many bytes remaining.
                        if(stride==0 || sliceHeight==0){
                            outputData   = new byte[width * height * 3 / 2];
                        }else {
                            outputData   = new byte[stride * sliceHeight * 3 / 2];
                        }
                        outputBuffer.get(outputData);
                        outputBuffer.clear();
                        outputQueue.put(outputData);
                        // Released only after the copy, with render false, since the codec was
                        // configured without an output surface.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    } else {
                        // Negative indices include the try-again timeout and format or buffer
                        // change notices; none is handled beyond sleeping 5 ms.
                        try {
                            StarLog.d("HardDecoder ","outputBufferIndex = "+outputBufferIndex+" output sleep 5ms");
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                        }
                    }
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            }  catch (Exception e) {
                // Any exception not caught inside the loop ends the drain thread for good; running
                // is left unchanged.
                e.printStackTrace();
                StarLog.e("Exception",e.getMessage());
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }
}
