/*
 * Wraps an Android MediaCodec video encoder that takes YUV420 semi-planar frames and returns
 * encoded units through a blocking queue. The five-argument constructor only probes the encoder:
 * it feeds ten zero-filled frames, pulls the parameter sets out of the first output that starts
 * with a start code, and tallies whether later outputs carry start codes. The four-argument
 * constructor starts a TakeOutputDataThread. Callers push frames with offerEncoder and pull
 * results with takeOutputData, while that thread drains the codec, adds start codes where needed
 * and filters to key frames at low frame rates. resetEncodeConfig and close stop both sides
 * through the isNeedStop flag and the allWorkerStop token queue before they touch the codec.
 */
package com.selrobex.starrtcsdk.hard_codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.utils.StarLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Instances are used from at least two threads: the one calling offerEncoder and one
 * TakeOutputDataThread. The Atomic fields and blocking queues carry state between them, while
 * mediaCodec, the buffer arrays, m_info and startCodeVotes are plain fields.
 */
public class StarHardEncoder {
    private MediaCodec mediaCodec;
    private int m_bitrate, m_framerate, m_width, m_height, m_gop;
    /**
     * Holds the whole first codec output that begins with a four-byte start code, start codes
     * included. saveFile prepends it to some units, and while it is null the output thread treats
     * each unit as a possible config block.
     */
    private byte[] m_info = null;

    /**
     * Parameter-set payloads cut from m_info. Each starts at the header byte after its start code
     * and excludes the start code itself; both are null until the config block is parsed.
     */
    private byte[] m_sps = null;
    private byte[] m_pps = null;

    /**
     * Fetched lazily on first use and fetched again when the codec reports changed buffers or
     * format. resetEncodeConfig sets both to null so that offerEncoder fetches them from the new
     * codec.
     */
    private ByteBuffer[] inputBuffers, outputBuffers;
    /**
     * Encoded units waiting for takeOutputData. close clears it and adds one empty array, so a
     * blocked reader wakes up with a length-zero result.
     */
    private BlockingQueue<byte[]> outputQueue = new LinkedBlockingQueue<>();

    /**
     * Receives frameIndex once for each frame the codec accepted, in input order; frames dropped
     * because no input buffer was free are not recorded.
     */
    public BlockingQueue indexQueue = new LinkedBlockingQueue();
    /**
     * The probing constructor fills this with width*height*3/2 zero bytes (640x480 gives 460800);
     * offerEncoder replaces it with each caller's array.
     */
    private byte[] yuv420 = null;
    private String mediaCodecEncoderType;

    /**
     * Compared with <=, so a requested rate of exactly 5 also turns on keyFrameOnly, and the codec
     * is then configured at 5 fps; a request of 3 becomes 5.
     */
    private final int minFPS = 5;//低于这个值的话就只输出关键帧
    private boolean keyFrameOnly = false;//是否只输出关键帧模式
    /**
     * saveFile(byte[]) writes only while this is true.
     */
    private boolean saveFile = false;
    /**
     * The last applied settings; resetEncodeConfig returns early when both match the request after
     * the fps clamp.
     */
    private int lastFps = 0, lastBitrate = 0;
    private OutputStream outputStream;//local test

    /**
     * True from construction, false while resetEncodeConfig rebuilds the codec and after close;
     * the output loop requires it.
     */
    private AtomicBoolean isWorking = new AtomicBoolean(true);
    /**
     * Each side marks itself busy while active and clears its flag when it stops. Whichever side
     * clears its flag last while isNeedStop is set puts the token that close and resetEncodeConfig
     * wait for into allWorkerStop.
     */
    private AtomicBoolean isInputWorking = new AtomicBoolean(true);
    private AtomicBoolean isOutputWorking = new AtomicBoolean(true);
    private AtomicBoolean isNeedStop = new AtomicBoolean(false);
    private BlockingQueue allWorkerStop = new LinkedBlockingQueue();

    /**
     * Tallies outputs after the config block: +1 for each that starts with 00 00 00 01 and -1 for
     * each that does not. Voting stops at +5 or -5; at -5 every later unit gets a start code
     * prepended as it is read.
     */
    private int startCodeVotes = 0;

    /**
     * True only for the probing constructor; close then skips the worker handshake, because no
     * output thread was started.
     */
    private boolean isTestSpsPps=false;
    /**
     * 用于测试硬编码器是否可用
     * @param width
     * @param height
     * @param framerate
     * @param bitrate
     * @param callback
     */
    public StarHardEncoder(int width, int height, int framerate, int bitrate, IStarCallback callback) throws Exception {
        StarLog.d("SPSPPS StarHardEncoder", " init:" + width + "|" + height + "|" + framerate + "|" + bitrate);
        isTestSpsPps=true;
        mediaCodecEncoderType = StarManager.mediaCodecEncoderType;
        m_width = width;
        m_height = height;
        m_framerate = framerate;
        yuv420 = new byte[width * height * 3 / 2];

        // Configured like the working encoder but with a fixed key-frame interval of 1; any
        // exception from creation, configure or start reaches the caller, and the callback is then
        // not invoked.
        mediaCodec = MediaCodec.createEncoderByType(mediaCodecEncoderType);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mediaCodecEncoderType, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // 创建编码器

            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            int testCount=0;
        int testFlag=0;
        // Ten rounds: each queues one blank frame, waiting without limit for a free input buffer
        // (timeout -1), then drains every output that appears within 1000 microseconds before the
        // next round.
        while(testCount<10){
            testCount++;
            if(null==inputBuffers) {
                inputBuffers = mediaCodec.getInputBuffers();
                outputBuffers = mediaCodec.getOutputBuffers();
            }
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            StarLog.d("SPSPPS", "inputBufferIndex " + inputBufferIndex);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(yuv420);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, yuv420.length, computePresentationTime(), 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Leaves when dequeueOutputBuffer returns a negative code other than the two change
            // codes, such as when nothing was ready within the timeout.
            while (true) {
                int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
                StarLog.d("SPSPPS", "outputBufferIndex " + outputBufferIndex);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.get(outData);
                    //获取pps sps 信息
                    if (m_info == null) {
                        ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
                        // getInt reads the first four bytes big-endian, so only a leading 00 00 00
                        // 01 matches; a three-byte start code does not.
                        if (spsPpsBuffer.getInt() == 0x00000001) {
                            m_info = new byte[outData.length];
                            System.arraycopy(outData, 0, m_info, 0, outData.length);
                            int spsPos = 0, spsLen = 0,ppsPos = 0, ppsLen = 0;
                            // Looks for each four-byte start code followed by a byte whose low
                            // five bits are 7 or 8, the H.264 unit types for sequence and picture
                            // parameter sets. Example: 13 bytes with start codes at 0 and 7 and
                            // those types at bytes 4 and 11 yield spsPos 4, spsLen 3, ppsPos 11,
                            // ppsLen 2.
                            for(int i=0;i<m_info.length;i++){
                                // The type byte at i+4 must lie inside the array, so the last four
                                // positions are skipped.
                                if(i+4<m_info.length) {
                                    if(m_info[i] == 0 && m_info[i+1] == 0 && m_info[i + 2] == 0 && m_info[i + 3] == 0x01 && (m_info[i + 4] & 0x1f) == 7) {
                                        spsPos=i+4;
                                        // The length runs to the next four-byte start code; a
                                        // three-byte start code is not recognised as a boundary.
                                        for(int j=spsPos; j<m_info.length; j++) {
                                            if(j+3<m_info.length) {
                                                if(m_info[j]==0 && m_info[j+1]==0 && m_info[j+2]==0 && m_info[j+3]==0x01) {
                                                    spsLen = j-spsPos;
                                                    break;
                                                }
                                            }else{
                                                // Fewer than four bytes remain, so no start code can
                                                // follow and the length runs to the end of the
                                                // block; this branch sets the same value for every
                                                // remaining j.
                                                spsLen = m_info.length-spsPos;
                                            }
                                        }
                                    } else if(m_info[i] == 0 && m_info[i+1] == 0 && m_info[i + 2] == 0 && m_info[i + 3] == 0x01 && (m_info[i + 4] & 0x1f) == 8) {
                                        ppsPos=i+4;
                                        for(int j=ppsPos; j<m_info.length; j++) {
                                            if(j+3<m_info.length) {
                                                if(m_info[j]==0 && m_info[j+1]==0 && m_info[j+2]==0 && m_info[j+3]==0x01) {
                                                    ppsLen = j-ppsPos;
                                                    break;
                                                }
                                            }else{
                                                ppsLen = m_info.length-ppsPos;
                                            }
                                        }
                                    }
                                }
                            }
                            // A type that was not found keeps position and length 0, which gives
                            // an empty array rather than null.
                            m_sps = new byte[spsLen];
                            m_pps = new byte[ppsLen];
                            System.arraycopy(m_info, spsPos, m_sps, 0, spsLen);
                            System.arraycopy(m_info, ppsPos, m_pps, 0, ppsLen);
                            String spsStr = "";
                            for(byte b : m_sps){
                                spsStr += b+",";
                            }
                            StarLog.d("SPSPPS ", "sps = "+spsStr);
                            String ppsStr = "";
                            for(byte b : m_pps){
                                ppsStr += b+",";
                            }
                            StarLog.d("SPSPPS ", "pps = "+ppsStr);
                        }
                        // Output buffers are released in both branches so that the codec can reuse
                        // them.
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }else{
                        // The same vote as startCodeVotes, counted only on frames after the
                        // config block.
                        if(outData[0]==0 && outData[1]==0 && outData[2]==0 && outData[3]==1){
                            StarLog.d("HardEncoder","output \u5224\u65ad \u6709\u5206\u9694\u7b26");
                            testFlag++;
                        }else{
                            StarLog.d("HardEncoder","output \u5224\u65ad \u6ca1\u6709\u5206\u9694\u7b26");
                            testFlag--;
                        }
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Refreshes the cached arrays so that later indices refer to the codec's
                    // current buffers.
                    inputBuffers = mediaCodec.getInputBuffers();
                    outputBuffers = mediaCodec.getOutputBuffers();
                } else {
                    break;
                }
            }
        }
        // A negative tally means more post-config outputs lacked a start code than had one;
        // hardware encoding is then switched off in StarManager and getSPS and getPPS return null.
        // A tally of zero keeps it enabled.
        if(testFlag<0){
            StarManager.setHardEncodEnable(false);
            m_sps = null;
            m_pps = null;
        }
        // Reached with true and "success" whatever the tally; the result is reported through
        // StarManager and the parameter sets. The codec is left started until close stops it.
        callback.callback(true,"success","");
    }

    /**
     * Returns the stored array itself, not a copy. It is null before the config block is parsed or
     * after a probe with a negative tally.
     */
    public byte[] getSPS() {
        if (m_sps != null) {
            return m_sps;
        }else{
            return null;
        }
    }

    /**
     * Same contract as getSPS for the picture parameter set.
     */
    public byte[] getPPS() {
        if (m_pps != null) {
            return m_pps;
        }else{
            return null;
        }
    }

    /**
     * For a working encoder, raises isNeedStop and blocks until a worker puts the stop token; only
     * then is the codec stopped and released. Any exception, including one from a second close
     * when mediaCodec is already null, is printed and not thrown.
     */
    public void close() {
        try {
            if(!isTestSpsPps) {
                isNeedStop.set(true);
                try {
                    // With isNeedStop already set, this call takes the first branch of
                    // offerEncoder, which clears isInputWorking and puts the token itself if the
                    // output thread has already finished.
                    offerEncoder(new byte[0], 0);
                    allWorkerStop.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                isWorking.set(false);
                // Cleared first so that the empty end marker is the next thing takeOutputData
                // returns.
                outputQueue.clear();
                outputQueue.put(new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StarLog.d("StarHardEncoder", "StarHardEncoder stop!!!");
    }

    /**
     * Generation number of the output thread. Each TakeOutputDataThread keeps the value current
     * when it is created and leaves its loop once resetEncodeConfig increments it.
     */
    private AtomicLong versionId = new AtomicLong(0);

    /**
     * Clamps the frame rate, configures the codec with a key-frame interval of m_gop seconds and
     * starts one output thread for generation 0; frames then go in through offerEncoder.
     */
    public StarHardEncoder(int width, int height, int framerate, int bitrate) throws Exception {
        StarLog.d("StarHardEncoder", " init:" + width + "|" + height + "|" + framerate + "|" + bitrate);
        isTestSpsPps=false;
        // Example: a request of 4 fps turns on keyFrameOnly and configures 5 fps, while 6 fps
        // leaves every unit queued.
        if(framerate<=minFPS){
            keyFrameOnly = true;
            framerate = minFPS;
        }else{
            keyFrameOnly = false;
        }
        lastFps = framerate;
        lastBitrate = bitrate;
        try {
            mediaCodecEncoderType = StarManager.mediaCodecEncoderType;
            m_width = width;
            m_height = height;
            m_framerate = framerate;
            m_bitrate = bitrate;
            m_gop = 1;
            yuv420 = new byte[width * height * 3 / 2];

            // An IOException here is only printed. mediaCodec then stays null, configure throws,
            // and the outer catch logs that exception and rethrows it.
            try {
                mediaCodec = MediaCodec.createEncoderByType(mediaCodecEncoderType);
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mediaCodecEncoderType, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mediaFormat.setInteger( MediaFormat.KEY_I_FRAME_INTERVAL, m_gop);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            // Started only after start() has returned, so the thread never polls an unstarted
            // codec from this constructor.
            new Thread(new TakeOutputDataThread(versionId.get())).start();
        }catch (Exception e){
            StarLog.d("StarHardEncoder"," Error");
            e.printStackTrace();
            throw e;
        }
    }

    public boolean isWorking(){
        return isWorking.get();
    }

    /**
     * 重置编码配置
     * @param bitrate
     * @param fps
     */
    public void resetEncodeConfig(int bitrate,int fps){
        // The clamp runs before the equality test, so requests of 3 and 4 fps both compare as 5;
        // keyFrameOnly is updated even when the call then returns early.
        if(fps <= minFPS){
            keyFrameOnly = true;
            fps = minFPS;
        }else{
            keyFrameOnly = false;
        }
        if(lastBitrate == bitrate && lastFps == fps){
            return;
        }
        lastBitrate = bitrate;
        lastFps = fps;
        {
            // Unlike close, no empty frame is offered here. The token comes from the output
            // thread's finally block when no offerEncoder call is in progress, or else from the
            // next offerEncoder call.
            isNeedStop.set(true);
            try {
                allWorkerStop.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        StarLog.d("StarHardEncoder"," resetEncodeConfig :"+bitrate+" | "+fps);
        // Cleared before the codec is released so that isWorking() reports the rebuild to callers.
        isWorking.set(false);
        mediaCodec.stop();
        mediaCodec.release();
        mediaCodec = null;
        // Set to null so that offerEncoder fetches the buffers of the new codec.
        inputBuffers = null;
        outputBuffers = null;
        // Units from the old codec are discarded; unlike close, no end marker is queued.
        outputQueue.clear();
        try {
            mediaCodec = MediaCodec.createEncoderByType(mediaCodecEncoderType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the stored size and m_gop. m_bitrate and m_framerate are not updated, so the pts
        // spacing in computePresentationTime and the base used by encodeLevelDown stay at the
        // constructor's values.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mediaCodecEncoderType, m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, m_gop);
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        // Both flags are restored before the new thread starts, so its loop condition holds on the
        // first check.
        isWorking.compareAndSet(false,true);
        isNeedStop.set(false);
        // Frames offered while the codec was rebuilt each signalled again; those signals are
        // dropped so that the next reset or close waits for its own.
        allWorkerStop.clear();
        // Incremented before the thread is built so that the new thread carries the new generation
        // and any older thread fails the id check.
        versionId.getAndIncrement();
        new Thread(new TakeOutputDataThread(versionId.get())).start();
    }

    /**
     * 根据档次自动降低硬编码设置
     * @param level
     */
    public void encodeLevelDown(int level){
        // Divides the constructor's settings by level using integer division: level 2 from 1000000
        // bps at 15 fps asks for 500000 at 7; level 3 gives 5 fps, which turns on key-frame-only
        // mode. A level of 0 throws ArithmeticException.
        resetEncodeConfig(m_bitrate/level, m_framerate/level);
    }

    /**
     * Blocks until a unit is available; returns a length-zero array after close and null if the
     * waiting thread is interrupted.
     */
    public byte[] takeOutputData() {
        try {
            return outputQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts queued frames for computePresentationTime; resetEncodeConfig does not reset it, so
     * timestamps keep rising across a reset.
     */
    private long ptsFrameIndex = 0L;
    private int inputindex=0;
    private int outputindex = 0;

    /**
     * Queues one frame without waiting: if no input buffer is free, the frame is dropped and
     * frameIndex is not recorded. A frame larger than the input buffer makes ByteBuffer.put throw,
     * and the catch only prints that exception.
     */
    public void offerEncoder(byte[] input,int frameIndex) {
        // Once a stop is requested, frames are ignored. The input side reports itself idle and, if
        // the output thread has already exited, supplies the stop token.
        if(isNeedStop.get()){
            isInputWorking.set(false);
            if(!isOutputWorking.get()) {
                try {
                    allWorkerStop.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // An empty frame is never encoded; it only marks the input side idle.
        if(input.length==0){
            isInputWorking.set(false);
            if (isNeedStop.get() && !isOutputWorking.get()) {
                try {
                    StarLog.d("HardEncoder","allWorkerStop true");
                    allWorkerStop.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if(mediaCodec == null){
            return;
        }
        isInputWorking.set(true);
        // The caller's array is used directly; put copies its bytes into the codec buffer, so the
        // caller may reuse the array after this call returns.
        yuv420 = input;
        try {
            if(null==inputBuffers) {
                inputBuffers = mediaCodec.getInputBuffers();
                outputBuffers = mediaCodec.getOutputBuffers();
            }
            StarLog.d("HardEncoder", "dequeueInputBuffer "+inputindex);
            // Timeout 0 returns at once instead of waiting for a buffer.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            StarLog.d("HardEncoder", "dequeueInputBuffer OK"+inputindex);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(yuv420);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, yuv420.length, computePresentationTime(), 0);
                StarLog.d("HardEncoder", "input "+(inputindex++));
                StarLog.d("CALC_DELAY["+frameIndex+"]", "encode in queue " + StarManager.getInstance().getRelativeTime()+", dataLen="+yuv420.length);
                // indexQueue is unbounded, so this put does not block.
                indexQueue.put(frameIndex);
            } else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                inputBuffers = mediaCodec.getInputBuffers();
                outputBuffers = mediaCodec.getOutputBuffers();
            }
        } catch (Exception t) {
            t.printStackTrace();
        }finally {
            // Runs on every path past the early returns, exceptions included, so a stop requested
            // while this frame was in flight still gets its token if the output thread has already
            // stopped.
            isInputWorking.set(false);
            if (isNeedStop.get() && !isOutputWorking.get()) {
                try {
                    allWorkerStop.put(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private long computePresentationTime() {
        ptsFrameIndex+=1;
        // pts in microseconds. ptsFrameIndex is incremented first; the multiply comes before the
        // divide so the fraction is not lost. Example: at 15 fps frame 1 gets 132 + 66666 = 66798.
        long ts = 132 + ptsFrameIndex*1000000/m_framerate;
        StarLog.d("HardEncoder","frameIndex:"+ptsFrameIndex+" pts \uff1a"+ts);
        return ts;
    }

    /**
     * Drains encoded output by polling with a zero timeout and sleeping 5 ms when nothing is
     * ready. It runs until a stop is requested, isWorking is cleared, or a newer generation
     * starts.
     */
    class TakeOutputDataThread implements Runnable {
        private long id = 0;

        public TakeOutputDataThread(long vid) {
            id = vid;
        }

        @Override
        public void run() {
            try {
                while (isWorking() && id == versionId.get() && !isNeedStop.get()) {
                    // Set on each pass; only the finally block clears it.
                    isOutputWorking.set(true);
                    if(mediaCodec==null){
                        continue;
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = -1;
                    try {
                        // An exception here, such as after the codec has been stopped, leaves the
                        // index at -1, which leads to the sleep branch.
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                    if (outputBufferIndex >= 0) {
                        StarLog.d("HardEncoder", "output "+(outputindex++));
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        byte[] outData;
                        //旧机型解码出的I帧数据无分隔符，需要模拟加入
                        if(startCodeVotes<=-5) {
                            outData= new byte[bufferInfo.size + 4];
                            outData[0] = 0;outData[1] = 0;outData[2] = 0;outData[3] = 1;
                            outputBuffer.get(outData,4,bufferInfo.size);
                        }else {
                            outData=new byte[bufferInfo.size];
                            outputBuffer.get(outData);
                        }
                        // Units are queued only after the config block has been seen; before that,
                        // a unit that is not a config block is released without being queued.
                        if (m_info != null) {
                            try {
                                // Checking stops once startCodeVotes reaches 5 or -5. Until then
                                // keyFrameOnly is not applied, so the first few frames are queued
                                // even in key-frame-only mode.
                                if(startCodeVotes>-5 && startCodeVotes<5){
                                    if(outData[0]==0 && outData[1]==0 && outData[2]==0 && outData[3]==1) {
                                        StarLog.d("HardEncoder", "output \u5224\u65ad\u6709\u5206\u9694\u7b26");
                                        startCodeVotes++;
                                        outputQueue.put(outData);
                                        saveFile(outData);
                                    }else{
                                        StarLog.d("HardEncoder","output \u5224\u65ad\u6ca1\u6709\u5206\u9694\u7b26");
                                        startCodeVotes--;
                                        byte[] tmp= new byte[outData.length + 4];
                                        tmp[0] = 0;tmp[1] = 0;tmp[2] = 0;tmp[3] = 1;
                                        System.arraycopy(outData,0,tmp,4,outData.length);
                                        outputQueue.put(tmp);
                                        saveFile(tmp);
                                    }
                                }else if(keyFrameOnly){
                                    // The low five bits of byte 4, the first byte after the start
                                    // code, give the H.264 unit type, and 5 is an IDR slice, so
                                    // every other unit is dropped.
                                    if ((outData[4] & 0x1f) == 5){
                                        outputQueue.put(outData);
                                        saveFile(outData);
                                    }
                                }else{
                                    outputQueue.put(outData);
                                    saveFile(outData);
                                }
                            } catch (InterruptedException e) {
                                StarLog.d("HardEncoder", "output InterruptedException" + e.getMessage());
                                e.printStackTrace();
                            }
                        }else {
                            // Parsed as in the probing constructor. The config block itself is not
                            // queued; consumers read it through getSPS and getPPS.
                            ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
                            if (spsPpsBuffer.getInt() == 0x00000001) {
                                m_info = new byte[outData.length];
                                System.arraycopy(outData, 0, m_info, 0, outData.length);
                                int spsPos = 0, spsLen = 0,ppsPos = 0, ppsLen = 0;
                                for(int i=0;i<m_info.length;i++){
                                    if(i+4<m_info.length) {
                                        if(m_info[i] == 0 && m_info[i+1] == 0 && m_info[i + 2] == 0 && m_info[i + 3] == 0x01 && (m_info[i + 4] & 0x1f) == 7) {
                                            spsPos=i+4;
                                            for(int j=spsPos; j<m_info.length; j++) {
                                                if(j+3<m_info.length) {
                                                    if(m_info[j]==0 && m_info[j+1]==0 && m_info[j+2]==0 && m_info[j+3]==0x01) {
                                                        spsLen = j-spsPos;
                                                        break;
                                                    }
                                                }else{
                                                    spsLen = m_info.length-spsPos;
                                                }
                                            }
                                        } else if(m_info[i] == 0 && m_info[i+1] == 0 && m_info[i + 2] == 0 && m_info[i + 3] == 0x01 && (m_info[i + 4] & 0x1f) == 8) {
                                            ppsPos=i+4;
                                            for(int j=ppsPos; j<m_info.length; j++) {
                                                if(j+3<m_info.length) {
                                                    if(m_info[j]==0 && m_info[j+1]==0 && m_info[j+2]==0 && m_info[j+3]==0x01) {
                                                        ppsLen = j-ppsPos;
                                                        break;
                                                    }
                                                }else{
                                                    ppsLen = m_info.length-ppsPos;
                                                }
                                            }
                                        }
                                    }
                                }
                                m_sps = new byte[spsLen];
                                m_pps = new byte[ppsLen];
                                System.arraycopy(m_info, spsPos, m_sps, 0, spsLen);
                                System.arraycopy(m_info, ppsPos, m_pps, 0, ppsLen);
                                String spsStr = "";
                                for(byte b : m_sps){
                                    spsStr += b+",";
                                }
                                StarLog.d("SPSPPS ", "sps = "+spsStr);
                                String ppsStr = "";
                                for(byte b : m_pps){
                                    ppsStr += b+",";
                                }
                                StarLog.d("SPSPPS ", "pps = "+ppsStr);
                            }
                        }
                        // Released only after the bytes were copied out, so the codec may reuse
                        // the buffer at once.
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            || outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        inputBuffers = mediaCodec.getInputBuffers();
                        outputBuffers = mediaCodec.getOutputBuffers();
                    } else {
                        StarLog.d("HardEncoder ", this+"output sleep 5ms");
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            StarLog.d("HardEncoder", "output InterruptedException" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                // The debug file is closed whether the loop ends normally or by an exception.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                StarLog.d("HardEncoder", "output Exception" + e.getMessage());
                e.printStackTrace();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }finally {
                // Clears the busy flag first; if the input side is idle, this thread supplies the
                // stop token.
                isOutputWorking.set(false);
                if(isNeedStop.get()&&!isInputWorking.get()){
                    try {
                        StarLog.d("HardEncoder","allWorkerStop true");
                        allWorkerStop.put(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            StarLog.d("HardEncoder", "thread stop!! isWorking=" + isWorking());
        }
    }

    /**
     * Appends units to one file under starLog on external storage, named with the current time in
     * milliseconds and opened on the first write. The stream stays open until the output thread
     * ends.
     */
    private void saveFile(byte[] data) {
        if (!saveFile) return;
        if (outputStream == null) {
            File f = new File(Environment.getExternalStorageDirectory(), "starLog/video_encoded_" + (new Date()).getTime() + ".264");
            File dir = new File(f.getParent());
            // mkdir creates only the last directory level, so the storage root must already exist.
            if (!dir.exists()) dir.mkdir();
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(f));
                StarLog.d("HardEncoder", "outputStream initialized");
            } catch (IOException e) {
                StarLog.d("HardEncoder", "outputStream Error");
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Units whose byte 4 is 101 or 37 are written after a copy of m_info, so in the file the
        // config block precedes each of them; all other units are written as they are.
        if(data[4]!=101 && data[4]!=37) {
            try {
                outputStream.write(data, 0, data.length);
                StarLog.d("HardEncoder", "outputStream write "+data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            byte[] tmp= new byte[m_info.length+data.length];
            System.arraycopy(m_info,0,tmp,0,m_info.length);
            System.arraycopy(data,0,tmp,m_info.length,data.length);
            try {
                outputStream.write(tmp, 0, tmp.length);
                StarLog.d("HardEncoder", "outputStream write "+tmp.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
