/*
 * Drives an Android MediaCodec video encoder. Callers push raw frames of width*height*3/2 bytes
 * through encodeFrame. A TakeOutputDataThread worker drains the codec, takes the SPS and PPS from
 * the first output that starts with a start code, and queues encoded frames for takeEncodedFrame.
 * The constructor that takes an IStarCallback only primes the codec with blank frames to learn the
 * SPS and PPS, and starts no worker; the other constructor starts the worker for streaming.
 * resetEncodeConfig and stop set resetting and block on stopSignals, which the worker or
 * encodeFrame fills once it sees the other side idle; a generation number then retires any worker
 * built for an older codec.
 */
package com.selrobex.starrtcsdk.core.hard_codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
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
import java.util.concurrent.atomic.AtomicLong;

public class StarHardEncoder {

    private int width;
    private int height;
    /**
     * Upper bound that resetEncodeConfig clamps requested bitrates to; only the streaming
     * constructor sets it.
     */
    private int maxBitrate;
    private int iFrameInterval;
    private MediaCodec codec;
    /**
     * The first codec output that begins with 00 00 00 01, kept whole. While it is null, the
     * worker takes start-code output as config instead of queuing it. dumpFrame puts it in front
     * of key frames.
     */
    private byte[] configData = null;
    /**
     * NAL units cut out of configData, each starting at its header byte without the start code.
     * They stay null until config data is seen, and are empty arrays if configData held no NAL of
     * that type.
     */
    private byte[] sps = null;
    private byte[] pps = null;

    /**
     * Fetched lazily and fetched again on buffer or format change. resetEncodeConfig nulls them so
     * they come from the new codec.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    /**
     * Frames here are handed out by takeEncodedFrame. Reset and stop clear it, dropping frames not
     * yet taken, and stop then adds a zero-length array as an end marker.
     */
    private BlockingQueue<byte[]> outputQueue = new LinkedBlockingQueue<>();
    /**
     * Receives the caller's frame index for each frame the codec accepted, in submission order;
     * frames dropped for lack of an input buffer are not recorded.
     */
    public BlockingQueue<Integer> inputIndexQueue = new LinkedBlockingQueue<>();

    /**
     * One frame of width*height*3/2 bytes, e.g. 640x480 gives 460800. The callback constructor
     * feeds it zero-filled as its blank frames; encodeFrame replaces it with each caller array.
     */
    private byte[] frameBuffer = null;

    /**
     * Set once by a constructor. It caps frame rates in resetEncodeConfig and is the divisor for
     * presentation timestamps, even after a reset lowers the codec's rate.
     */
    private int maxFrameRate;
    private String mimeType;

    private final int defaultFrameRate = 5;
    /**
     * Set when the streaming constructor gets a rate of 5 or less. The codec then runs at 5 fps,
     * and once the start-code check has settled the worker queues only IDR frames.
     */
    private boolean lowFrameRate = false;
    private boolean dumpEnabled = false;

    /**
     * Last applied values, compared in resetEncodeConfig so a repeated request does not rebuild
     * the codec; the callback constructor leaves both at 0.
     */
    private int currentFrameRate = 0;
    private int currentBitrate = 0;

    /**
     * Cleared by stop and during a codec rebuild; the worker loop ends when it is false.
     */
    private AtomicBoolean running = new AtomicBoolean(true);

    /**
     * True while encodeFrame is inside a submission and while the worker is looping. When one side
     * stops during a reset, it checks the other's flag to decide whether to put a stop signal.
     * inputActive starts true, so before the first encodeFrame call the worker alone cannot
     * release a wait.
     */
    private AtomicBoolean inputActive = new AtomicBoolean(true);
    private AtomicBoolean outputActive = new AtomicBoolean(true);
    /**
     * Set by stop and resetEncodeConfig to make encodeFrame return early and the worker loop exit.
     * Only the end of resetEncodeConfig clears it, so after stop it stays set and later frames are
     * ignored.
     */
    private AtomicBoolean resetting = new AtomicBoolean(false);

    /**
     * Cleared when resetEncodeConfig gets bitrate and frame rate both 0. The worker then still
     * drains and releases codec buffers, but neither queues frames nor captures config data.
     */
    private AtomicBoolean outputEnabled = new AtomicBoolean(true);

    /**
     * Holds Boolean true markers; stop and resetEncodeConfig block on take() until one is put.
     */
    private BlockingQueue stopSignals = new LinkedBlockingQueue();

    /**
     * Net count of worker outputs that did versus did not begin with 00 00 00 01. It changes only
     * while strictly between -5 and 5, so it settles at 5 or -5. At -5 the worker adds start codes
     * while copying; at 5 it passes output as delivered.
     */
    private int separatorBalance = 0;

    private boolean callbackMode = false;

    /**
     * Incremented after each rebuild. A worker keeps the value current at its creation and stops
     * once the two differ.
     */
    private AtomicLong generation = new AtomicLong(0);
    /**
     * Counts frames submitted, for timestamps only. It is separate from encodeFrame's frameIndex
     * parameter and never reset, so timestamps keep rising across rebuilds.
     */
    private long frameIndex = 0;
    private int pendingCount = 0;

    /**
     * Counts worker outputs for the verbose log only.
     */
    private int outputCount = 0;


    /**
     * Builds an encoder with a one-second I-frame interval, pushes ten zero-filled frames through
     * it to capture configData, SPS and PPS, then reports success through iStarCallback. Any
     * exception propagates instead, and the callback is not called. No worker is started, so
     * outputQueue is not filled in this mode.
     */
    public StarHardEncoder(int width,int height, int frameRate, int bitRate, IStarCallback iStarCallback) throws Exception {
        StarLog.d("SPSPPS StarHardEncoder", " initSDK:"+ width + "|"+ height+"|"+frameRate+"|"+bitRate);
        callbackMode = true;

        mimeType = SelroBexCore.mediaCodecEncoderType;
        this.width = width;
        this.height = height;
        this.maxFrameRate = frameRate;
        frameBuffer = new byte[width * height * 3/2];

        codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE,  frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        // Feed blank frames to obtain the codec config data (SPS/PPS)
        int count = 0;
        int sepNum = 0;
        // Each of the ten rounds waits without timeout for a free input buffer, queues one blank
        // frame, then drains ready output with a 1 ms timeout until none is ready.
        while(count < 10){
            count++;
            if (inputBuffers == null) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }

            int inputBufferIndex = -1;
            inputBufferIndex = codec.dequeueInputBuffer(-1);
            StarLog.d("SPSPPS","inputBufferIndex "+inputBufferIndex);
            if (inputBufferIndex>=0 ) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(frameBuffer);

                long timeUs = nextPresentationTimeUs();
                codec.queueInputBuffer(inputBufferIndex, 0, frameBuffer.length, timeUs, 0);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while(true) {
                int outputBufferIndex = -1;
                outputBufferIndex = codec.dequeueOutputBuffer(info, 1000);
                StarLog.d("SPSPPS","outputBufferIndex "+outputBufferIndex);
                if (outputBufferIndex>=0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] outData = new byte[info.size];
                    outputBuffer.get(outData);
                    // ByteBuffer reads big-endian by default, so getInt() equals 1 exactly when
                    // the first four bytes are 00 00 00 01.
                    if (configData == null) {
                        ByteBuffer tmpBuffer = ByteBuffer.wrap(outData);
                        if (tmpBuffer.getInt() == 1) {
                            configData = new byte[outData.length];
                            System.arraycopy(outData, 0 ,configData, 0, outData.length);

                            // Locate SPS (NAL type 7) and PPS (NAL type 8) after the 00 00 00 01 start codes
                            int spsStart = 0;
                            int spsLength = 0;
                            int ppsStart = 0;
                            int ppsLength = 0;
                            // Example: bytes 00 00 00 01 H1 a b 00 00 00 01 H2 c, where H1's low
                            // five bits are 7 and H2's are 8, length 13. At i=0, spsStart is 4,
                            // and the scan finds the next start code at 7, so spsLength is 3 (H1 a
                            // b). At i=7, ppsStart is 11; at j=11 and 12 no start code fits, so
                            // ppsLength is 13-11=2 (H2 c).
                            for(int i=0;i<configData.length;i++){
                                if(i+4<configData.length){
                                    if(configData[i]==0&&configData[i+1]==0&&configData[i+2]==0&&configData[i+3]==1
                                            &&(configData[i+4]&31)==7){
                                        spsStart = i+4;
                                        for(int j = spsStart;j<configData.length;j++){
                                            if(j+3<configData.length){
                                                if(configData[j]==0&&configData[j+1]==0&&configData[j+2]==0&&configData[j+3]==1){
                                                    spsLength = j-spsStart;
                                                    break;
                                                }
                                            }else{
                                                // No further start code fits before the end, so the
                                                // NAL runs to the end of the buffer; the same length
                                                // is assigned again for each remaining j.
                                                spsLength = configData.length-spsStart;
                                            }

                                        }
                                    }else if(configData[i]==0&&configData[i+1]==0&&configData[i+2]==0&&configData[i+3]==1
                                            &&(configData[i+4]&31)==8){
                                        ppsStart = i+4;
                                        for(int j = ppsStart;j<configData.length;j++){
                                            if(j+3<configData.length){
                                                if(configData[j]==0&&configData[j+1]==0&&configData[j+2]==0&&configData[j+3]==1){
                                                    ppsLength = j-ppsStart;
                                                    break;
                                                }
                                            }else{
                                                ppsLength = configData.length-ppsStart;
                                            }

                                        }
                                    }
                                }
                            }
                            // A type that was not found keeps start and length 0 and yields an
                            // empty array; a later NAL of the same type overwrites an earlier one.
                            sps = new byte[spsLength];
                            pps = new byte[ppsLength];
                            System.arraycopy(configData, spsStart, sps, 0, spsLength);
                            System.arraycopy(configData, ppsStart, pps, 0, ppsLength);
                            String temp = "";
                            for(byte b:sps){
                                temp += b+",";
                            }
                            StarLog.d("SPSPPS ","sps = "+temp);
                            temp = "";
                            for(byte b:pps){
                                temp += b+",";
                            }
                            StarLog.d("SPSPPS ","pps = "+temp);
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        // The config output is released here and the loop continues, so the
                        // release below is not reached for the same index.
                        continue;
                    } else {
                        // sepNum tallies outputs with and without a start code, like
                        // separatorBalance but local to this constructor.
                        if (outData[0] == 0 && outData[1] == 0 && outData[2] == 0 && outData[3] == 0x1) {
                            StarLog.d("HardEncoder","output 判断 有分隔符");
                            sepNum += 1;
                        } else {
                            StarLog.d("HardEncoder","output 判断 没有分隔符");
                            sepNum -= 1;
                        }
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Buffer arrays can change with the format or buffer set; refresh them and
                    // keep draining.
                    inputBuffers = codec.getInputBuffers();
                    outputBuffers = codec.getOutputBuffers();
                } else {
                    // No output ready within 1 ms ends the drain for this round.
                    break;
                }
            }
        }
        iStarCallback.callback(true,"success","");
    }

    /**
     * Returns the stored array itself, not a copy; null until config data has been seen.
     */
    public byte[] getSps(){
        if(sps!=null){
            return sps;
        }
        return null;
    }

    public byte[] getPps(){
        if(pps!=null){
            return pps;
        }
        return null;
    }

    /**
     * In streaming mode, sets resetting and calls encodeFrame with an empty frame so the input
     * side marks itself idle, then blocks until a stop signal before releasing the codec.
     * Exceptions, including a failed release, are logged and swallowed. The zero-length array put
     * last wakes a consumer blocked in takeEncodedFrame.
     */
    public void stop() {
        try {
            // The callback constructor starts no worker, so no signal would ever arrive; the wait
            // is skipped in that mode.
            if (!callbackMode) {
                resetting.set(true);
                try {
                    encodeFrame(new byte[0], 0);
                    stopSignals.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            codec.stop();
            codec.release();
            codec = null;

            running.set(false);
            outputQueue.clear();
            outputQueue.put(new byte[0]);

        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        }
        StarLog.d("StarHardEncoder","StarHardEncoder stop!!!");
    }

    /**
     * Configures the codec with the given I-frame interval and starts one worker for generation 0.
     * Example: frameRate 3 sets lowFrameRate, runs the codec at 5 fps, and caps later resets at 5.
     */
    public StarHardEncoder(int width, int height, int frameRate, int bitrate, int iFrameInterval) throws Exception {
        StarLog.d("StarHardEncoder", " initSDK:"+ width + "|"+ height+"|"+frameRate+"|"+bitrate+"|"+iFrameInterval);
        callbackMode = false;

        if(frameRate<=5) {
            lowFrameRate = true;
            frameRate = defaultFrameRate;
        } else {
            lowFrameRate = false;
        }

        // Starting from the constructor's values makes a reset to the same values a no-op.
        this.currentFrameRate = frameRate;
        this.currentBitrate = bitrate;

        mimeType = SelroBexCore.mediaCodecEncoderType;
        this.width = width;
        this.height = height;
        this.maxFrameRate = frameRate;
        this.maxBitrate = bitrate;
        this.iFrameInterval = iFrameInterval;
        frameBuffer = new byte[width * height * 3/2];

        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE,  frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        Thread thread = new Thread(new TakeOutputDataThread(generation.get()));
        thread.start();
    }

    public boolean isRunning(){
        return running.get();
    }

    /**
     * Rebuilds the codec after clamping both values to the constructor's. Both 0 only stops output
     * being queued and leaves the codec running; any other call turns queuing back on, even if
     * nothing else changes. Example: with maxBitrate 1000000 and maxFrameRate 15, (2000000, 10)
     * becomes (1000000, 10), and repeating it returns at the equality check. A reset requested
     * before the first encodeFrame call waits for one.
     */
    public void resetEncodeConfig(int bitrate, int frameRate) {
        if (bitrate == 0 && frameRate == 0) {
            outputEnabled.set(false);
            return;
        } else {
            outputEnabled.set(true);
        }

        if(bitrate>maxBitrate){
            bitrate = maxBitrate;
        }
        if(frameRate>maxFrameRate){
            frameRate = maxFrameRate;
        }

        if (currentBitrate == bitrate && currentFrameRate == frameRate) {
            return;
        }

        currentBitrate = bitrate;
        currentFrameRate = frameRate;

        // Wait until the input and output workers have stopped
        resetting.set(true);
        try {
            stopSignals.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        StarLog.d("StarHardEncoder"," resetEncodeConfig :"+bitrate+" | "+frameRate);

        // A signal can only be put once outputActive is false, which is set in the worker's
        // finally, so the old worker has left its loop by now.
        running.set(false);

        try {
            codec.stop();
            codec.release();
            codec = null;
            inputBuffers = null;
            outputBuffers = null;
            // Frames from the old codec that were not taken are dropped here.
            outputQueue.clear();
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            StarLog.e("Exception", e.getMessage());
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        if (android.os.Build.VERSION.SDK_INT == 21) {
            format.setString(MediaFormat.KEY_FRAME_RATE,  null);
        } else {
            format.setInteger(MediaFormat.KEY_FRAME_RATE,  frameRate);
        }
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, SelroBexCore.mediaCodecColorFormat);
        // With a one-second interval, a low-rate encoder still produces IDR frames for the
        // worker's IDR-only filter to pass.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, lowFrameRate ? 1 : iFrameInterval);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        running.compareAndSet(false, true);
        resetting.set(false);
        // Frames offered while the codec was rebuilt each signalled again; those signals are
        // dropped so that the next reset or stop waits for its own.
        stopSignals.clear();
        // Bumped after resetting is cleared and before the new worker copies it, so the new
        // worker's copy matches and a leftover old worker fails its loop check.
        generation.getAndIncrement();

        Thread thread = new Thread(new TakeOutputDataThread(generation.get()));
        thread.start();
    }

    /**
     * Blocks until a frame is queued. Returns null if the waiting thread is interrupted, and a
     * zero-length array after stop.
     */
    public byte[] takeEncodedFrame() {
        try {
            return outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Submits one frame without waiting; if no input buffer is free, the frame is dropped
     * silently. The whole frameData length is queued as payload. The frameIndex parameter only
     * goes into inputIndexQueue; timestamps come from nextPresentationTimeUs.
     */
    public void encodeFrame(byte[] frameData, int frameIndex) {
        // During a reset or stop the codec being released is left alone. The call only marks input
        // idle and, if the worker has already left its loop, releases the waiting thread.
        if (resetting.get()) {
            inputActive.set(false);
            if (outputActive.get() == false) {
                try {
                    stopSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        if (frameData.length == 0) {
            inputActive.set(false);
            if (resetting.get() && !outputActive.get()) {
                try {
                    StarLog.d("HardEncoder","allWorkerStop true");
                    stopSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // codec is null after stop.
        if (codec == null) {
            return;
        }
        // While this is true, a worker that exits now leaves the signal to this call's finally
        // block.
        inputActive.set(true);

        frameBuffer = frameData;
        try {
            if (inputBuffers == null) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
            int inputBufferIndex = -1;
            inputBufferIndex = codec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(frameBuffer);
                long timeUs = nextPresentationTimeUs();
                codec.queueInputBuffer(inputBufferIndex, 0, frameBuffer.length, timeUs, 0);
                // Recorded only after the codec accepted the frame; the queue is unbounded, so put
                // does not block.
                inputIndexQueue.put(frameIndex);
            } else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Input is marked idle whatever happened. If a reset began during this call and the
            // worker has already stopped, this call releases the waiting thread.
            inputActive.set(false);
            if (resetting.get() && !outputActive.get()) {
                try {
                    stopSignals.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Example: with maxFrameRate 15, the third frame gets 132 + 3*1000000/15 = 200132
     * microseconds. Multiplying in long before dividing keeps rounding from adding up across
     * frames.
     */
    private long nextPresentationTimeUs() {
        frameIndex++;
        return 132 + frameIndex * 1000000 / maxFrameRate;
    }

    /**
     * Opened on the first dumped frame and closed when the worker ends.
     */
    private OutputStream dumpStream;

    /**
     * Does nothing unless dumpEnabled is true. Otherwise it appends each output to a file named
     * frameData in the sdcard mount directory, creating the directory and file if missing.
     */
    private void dumpFrame(byte[] frameData) {
        if (!dumpEnabled) {
            return;
        }

        if (dumpStream == null) {
            File file = new File("/mnt/sdcard/", "frameData");
            File dumpfile = new File(file.getParent());
            if (!dumpfile.exists()) {
                dumpfile.mkdir();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                dumpStream = new BufferedOutputStream(new FileOutputStream(file));
                StarLog.d("HardEncoder","outputStream initialized");
            } catch (IOException e) {
                StarLog.d("HardEncoder","outputStream Error");
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
            }
        }

        // Key frames are written with the config data in front
        if (frameData[4]==0x65 ||
                frameData[4]==0x25) {
            // 0x65 and 0x25 both have low five bits 5, the IDR type the worker also tests. Byte 4
            // is read on the basis that a 4-byte start code comes first.
            byte[] both = new byte[configData.length + frameData.length];
            System.arraycopy(configData, 0, both, 0, configData.length);
            System.arraycopy(frameData, 0, both, configData.length, frameData.length);
            try {
                dumpStream.write(both, 0, both.length);
                StarLog.d("HardEncoder","outputStream write " + both.length);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        } else {
            try {
                dumpStream.write(frameData, 0, frameData.length);
                StarLog.d("HardEncoder","outputStream write " + frameData.length);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

    }

    /**
     * Worker tied to one codec generation. It polls for output without waiting, copies each buffer
     * out, captures config data or queues the frame, and releases the buffer. It exits when the
     * encoder stops running, a newer generation exists or a reset starts, then closes the dump
     * stream and does its part of the stop handshake.
     */
    class TakeOutputDataThread implements Runnable{

        /**
         * Shadows the outer AtomicLong; the loop compares it with StarHardEncoder.this.generation.
         */
        private long generation = 0;

        public TakeOutputDataThread(long generation){
            this.generation = generation;
        }
        @Override
        public void run() {
            try {
                while (isRunning() && generation == StarHardEncoder.this.generation.get() && !resetting.get()) {
                    // Set again every pass so a new worker undoes the false its predecessor left
                    // behind.
                    outputActive.set(true);
                    if(codec == null) continue;
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputBufferIndex = -1;
                    try {
                        // If the dequeue throws, the index stays -1 and falls through to the sleep
                        // branch.
                        outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                    }catch (Throwable e){
                        e.printStackTrace();
                        StarLog.e("Exception", e.getMessage());
                    }

                    if (outputBufferIndex >= 0) {
                        StarLog.v("@@@@@@@ HardEncoder","output "+(outputCount++));
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        byte[] outData;
                        // Once the balance has settled at -5, the codec output is taken to lack
                        // start codes, so one is written in front during the copy; a 1000-byte
                        // output becomes 1004 bytes.
                        if (separatorBalance <= -5) {
                            outData = new byte[info.size+4];
                            outData[0] = 0;
                            outData[1] = 0;
                            outData[2] = 0;
                            outData[3] = 1;
                            // position and limit select the valid region given by info.offset and
                            // info.size.
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            outputBuffer.get(outData, 4, info.size);
                        } else {
                            outData = new byte[info.size];
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            outputBuffer.get(outData);
                        }

                        if (outputEnabled.get()) {
                            if (configData != null) {
                                try {
                                    // Checked only while unsettled; during this phase every output
                                    // is queued, even in low-rate mode. Example: five outputs with
                                    // start codes take the balance from 0 to 5, after which frames
                                    // go out as delivered.
                                    if (separatorBalance > -5 && separatorBalance < 5) {
                                        if (outData[0] != 0
                                                || outData[1] != 0
                                                || outData[2] != 0
                                                || outData[3] != 0x1) {
                                            StarLog.d("HardEncoder","output 判断没有分隔符");
                                            separatorBalance--;
                                            byte[] frameWithSep = new byte[outData.length+4];
                                            frameWithSep[0] = 0;
                                            frameWithSep[1] = 0;
                                            frameWithSep[2] = 0;
                                            frameWithSep[3] = 1;
                                            System.arraycopy(outData, 0 ,frameWithSep, 4, outData.length);
                                            outputQueue.put(frameWithSep);
                                        }  else {
                                            StarLog.d("HardEncoder","output 判断有分隔符");
                                            separatorBalance++;
                                            outputQueue.put(outData);
                                        }
                                    } else if (lowFrameRate) {
                                        // At low frame rates only IDR frames are passed on
                                        // The low 5 bits of the NAL header are the NAL type, and
                                        // type 5 is an IDR slice. outData[4] is the first byte
                                        // after a 4-byte start code.
                                        int naluType = outData[4] & 0x1F;
                                        if(naluType == 0x05){
                                            outputQueue.put(outData);
                                        }
                                    } else {
                                        // Normal rate with a settled balance: every output is
                                        // queued, whatever its NAL type.
                                        outputQueue.put(outData);
                                    }
                                } catch (InterruptedException e) {
                                    StarLog.d("HardEncoder","output InterruptedException"+e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // Until config data is known, nothing is queued. An output
                                // starting with a start code is kept as config; other outputs are
                                // dropped.
                                ByteBuffer tmpBuffer = ByteBuffer.wrap(outData);
                                if (tmpBuffer.getInt() == 1) {
                                    configData = new byte[outData.length];
                                    System.arraycopy(outData, 0 ,configData, 0, outData.length);

                                    // Locate SPS (NAL type 7) and PPS (NAL type 8) after the 00 00 00 01 start codes
                                    int spsStart = 0;
                                    int spsLength = 0;
                                    int ppsStart = 0;
                                    int ppsLength = 0;
                                    // Only 4-byte start codes are matched, so a NAL preceded by a
                                    // 3-byte 00 00 01 code is not found as a start.
                                    for(int i=0;i<configData.length;i++){
                                        if(i+4<configData.length){
                                            if(configData[i]==0&&configData[i+1]==0&&configData[i+2]==0&&configData[i+3]==1
                                                    &&(configData[i+4]&31)==7){
                                                spsStart = i+4;
                                                for(int j = spsStart;j<configData.length;j++){
                                                    if(j+3<configData.length){
                                                        if(configData[j]==0&&configData[j+1]==0&&configData[j+2]==0&&configData[j+3]==1){
                                                            spsLength = j-spsStart;
                                                            break;
                                                        }
                                                    }else{
                                                        spsLength = configData.length-spsStart;
                                                    }

                                                }
                                            }else if(configData[i]==0&&configData[i+1]==0&&configData[i+2]==0&&configData[i+3]==1
                                                    &&(configData[i+4]&31)==8){
                                                ppsStart = i+4;
                                                for(int j = ppsStart;j<configData.length;j++){
                                                    if(j+3<configData.length){
                                                        if(configData[j]==0&&configData[j+1]==0&&configData[j+2]==0&&configData[j+3]==1){
                                                            ppsLength = j-ppsStart;
                                                            break;
                                                        }
                                                    }else{
                                                        ppsLength = configData.length-ppsStart;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    sps = new byte[spsLength];
                                    pps = new byte[ppsLength];
                                    System.arraycopy(configData, spsStart, sps, 0, spsLength);
                                    System.arraycopy(configData, ppsStart, pps, 0, ppsLength);
                                    String temp = "";
                                    for(byte b:sps){
                                        temp += b+",";
                                    }
                                    StarLog.d("SPSPPS ","sps = "+temp);
                                    temp = "";
                                    for(byte b:pps){
                                        temp += b+",";
                                    }
                                    StarLog.d("SPSPPS ","pps = "+temp);
                                }
                            }
                        }

                        // Called for every output, including config data and frames that were not
                        // queued.
                        dumpFrame(outData);

                        // Returns the buffer to the codec; the codec has a fixed set of output
                        // buffers, so each one must come back.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Refresh the buffer arrays after a format or buffer change.
                        inputBuffers = codec.getInputBuffers();
                        outputBuffers = codec.getOutputBuffers();
                    } else {
                        try {
                            // No output ready: sleep 5 ms rather than spin.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            StarLog.d("HardEncoder","output InterruptedException"+e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }

                // The dump stream is closed on a normal exit as well as in the catch below.
                if (dumpStream != null) {
                    try {
                        dumpStream.close();
                        dumpStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                StarLog.d("HardEncoder","output Exception"+e.getMessage());
                e.printStackTrace();
                StarLog.e("Exception", e.getMessage());
                if (dumpStream != null) {
                    try {
                        dumpStream.close();
                        dumpStream = null;
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                }
            }finally {
                // Runs on any exit. If input is already idle, this worker releases the waiting
                // reset or stop; otherwise the current or next encodeFrame call does.
                outputActive.set(false);
                if (resetting.get() && !inputActive.get()) {
                    try {
                        StarLog.d("HardEncoder","allWorkerStop true");
                        stopSignals.put(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            StarLog.d("HardEncoder","thread stop!! isWorking="+isRunning());
        }
    }

    /**
     * Returns COLOR_FormatYUV420SemiPlanar if the first encoder listing mimeType (compared without
     * case) supports it, else 0; later encoders for the same type are not checked. Below API level
     * 18 it returns 0 without querying.
     */
    @SuppressLint("NewApi")
    public static int findSupportedColorFormat(String mimeType) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
                        for (int p = 0; p < caps.colorFormats.length; p++) {
                            int colorFormat = caps.colorFormats[p];
                            switch (colorFormat) {
                                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                    StarLog.d("HardCodecUtil", "SupportVideoEncodeType:true colorFormat=" + colorFormat);
                                    return colorFormat;
                            }
                        }
                        StarLog.d("HardCodecUtil", "SupportVideoEncodeType:false");
                        return 0;
                    }
                }
            }
        }
        StarLog.d("HardCodecUtil", "SupportVideoEncodeType:false");
        return 0;
    }



}
