/*
 * Turns camera preview frames into a large and a small NV12 video stream and hands them to
 * StarManager, either as raw frames for software encoding or through hardware encoders whose NAL
 * output is pushed. Construction runs init, which creates hardware encoders according to the
 * global StarManager.hardEncoderConfigEnum and downgrades that setting when creation throws. It
 * then starts the camera preview thread, plus either an InitThread or a synchronous software
 * encoder setup. All worker threads pass frames and frame indexes through one EncodeShareObject,
 * and each loop ends when it receives a zero-length array. isRecording decides whether frames go
 * beyond the preview: push, pause and resume toggle it, and stop tears everything down.
 */
package com.selrobex.starrtcsdk.pusher;

import android.content.Context;
import android.hardware.Camera;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.camera.StarCamera;
import com.selrobex.starrtcsdk.camera.StarCameraConfig;
import com.selrobex.starrtcsdk.hard_codec.StarHardDecoder;
import com.selrobex.starrtcsdk.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.hard_codec.StarHardEncoderConfigEnum;
import com.selrobex.starrtcsdk.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.live.StarLiveConfig;
import com.selrobex.starrtcsdk.utils.StarLog;

public class StarVideoPusher {
    /**
     * Log tag used for the lifecycle and stop messages written by this class and its worker
     * threads.
     */
    public static String TEXTTAG = "StarVideoPusher";
    /**
     * Pusher types are compared with equals; with VOIP, no small hardware encoder is created and,
     * in software mode, the small stream is never pushed.
     */
    public static final String PUSHER_TYPE_VOIP = "PUSHER_TYPE_VOIP";
    public static final String PUSHER_TYPE_LIVE = "PUSHER_TYPE_LIVE";
    public static final String PUSHER_TYPE_LOOP = "PUSHER_TYPE_LOOP";

    private String pusherType;//LIVE    VOIP    LOOP
    /**
     * Set to true only by the second constructor; when true, the preview loop also pushes the
     * small preview each frame.
     */
    private boolean isLoopTest = false;

    /**
     * Created in startCodecAndPushThread and shared by the preview, init and codec threads; stop()
     * calls its stop so the waiting loops can end.
     */
    private EncodeShareObject shareObject;
    public Context theContext;
    public StarCropTypeEnum starCropTypeEnum;
    public StarLiveConfig videoConfig;
    /**
     * Allocated in the preview thread as height*width*3/2 bytes for NV12: a full luma plane plus
     * chroma at half that size, e.g. 640x480 gives 307200+153600 = 460800 bytes.
     */
    public byte[] bigDatas;//需要额外申请的空间
    public byte[] smallDatas;//需要额外申请的空间
    /**
     * Refers to the same array object as bigDatas, so every frame the rotation step overwrites
     * what this field points to.
     */
    public byte[] rotationDataNV12;//来自bigDatas
    public byte[] rotationDataNV12Small;//来自smallDatas

    /**
     * Gates everything except the preview push: raw pushes and hardware-queue insertions happen
     * only while this is true.
     */
    public Boolean isRecording =false;

    /**
     * Snapshotted from StarManager statics in the constructors; the bitrates are multiplied by
     * 1000 before reaching StarHardEncoder, e.g. 800 becomes 800000.
     */
    private int fpsSmall;
    private int fpsBig;
    private int bitrateSmall;
    private int bitrateBig;

    private IStarCallback callback;

    /**
     * When StarManager.hardDecode is set, the output threads hand each encoded unit to these
     * decoders; they are closed both on encoder-creation failure and in stop().
     */
    public StarHardDecoder hardDecoder;
    public StarHardDecoder hardDecoderSmall;

    public StarHardEncoder hardEncoder;
    public StarHardEncoder hardEncoderSmall;

    /**
     * While non-null, the hardware input threads stop offering camera frames to their encoders, so
     * screen capture takes the camera's place.
     */
    private ScreenRecorder recorder;

    /**
     * Leaves isLoopTest false, so only the big preview is pushed each frame; init starts worker
     * threads, so the pusher is already running when this returns.
     */
    public StarVideoPusher(Context ctx, StarLiveConfig config, StarCropTypeEnum cropTypeEnum, String pusherType, IStarCallback starCallback){
        StarLog.d("StarVideoPusher"," init:"+cropTypeEnum+"|"+pusherType);
        this.pusherType = pusherType;
        isLoopTest = false;

        theContext = ctx;
        videoConfig = config;
        starCropTypeEnum = cropTypeEnum;
        callback = starCallback;

        fpsSmall = StarManager.fpsSmall;
        fpsBig = StarManager.fpsBig;
        bitrateSmall = StarManager.bitRateSmall;
        bitrateBig = StarManager.bitRateBig;

        init(fpsBig,bitrateBig,fpsSmall,bitrateSmall);
    }

    /**
     * Same as the first constructor except that isLoopTest is true, which makes the preview loop
     * push the small preview as well.
     */
    public StarVideoPusher(Context ctx,int bigUpid,int smallUpid,StarLiveConfig config, StarCropTypeEnum cropTypeEnum, String pusherType, IStarCallback starCallback){
        StarLog.d("StarVideoPusher"," init:"+cropTypeEnum+"|"+pusherType);
        this.pusherType = pusherType;
        isLoopTest = true;

        theContext = ctx;
        videoConfig = config;
        starCropTypeEnum = cropTypeEnum;
        callback = starCallback;

        fpsSmall = StarManager.fpsSmall;
        fpsBig = StarManager.fpsBig;
        bitrateSmall = StarManager.bitRateSmall;
        bitrateBig = StarManager.bitRateBig;

        init(fpsBig,bitrateBig,fpsSmall,bitrateSmall);
    }

    /**
     * Runs in two phases, small encoder first and then big, both reading the same static config
     * enum. A failure in the first phase rewrites the enum before the second phase reads it.
     * Example: with SMALL_HW_BIG_HW, a small-encoder exception switches to SMALL_SF_BIG_HW, and
     * the big phase still builds the big hardware encoder. Because the enum is static, the
     * downgrade also applies to every later pusher.
     */
    private void init(int fpsBig,int bitrateBig,int fpsSmall,int bitrateSmall){
        // The small hardware encoder is built only for live and loop types; VOIP sends a single
        // stream.
        if(StarManager.hardEncode() && !pusherType.equals(PUSHER_TYPE_VOIP)){
            try{
                switch (StarManager.hardEncoderConfigEnum){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        hardEncoderSmall = new StarHardEncoder(StarManager.encodeWidthSmall,StarManager.encodeHeightSmall,fpsSmall,bitrateSmall*1000);
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        hardEncoderSmall = new StarHardEncoder(StarManager.encodeWidthSmall,StarManager.encodeHeightSmall,fpsSmall,bitrateSmall*1000);
                        break;
                }
            }catch (Exception e){
                StarLog.d(TEXTTAG,"HardEncoderSmall error need stop!"+e.getMessage());
                switch (StarManager.hardEncoderConfigEnum){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        StarManager.hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        StarManager.hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW;
                        break;
                }
                if(hardEncoderSmall != null){
                    hardEncoderSmall.close();
                    hardEncoderSmall = null;
                }
                if(hardDecoderSmall != null){
                    hardDecoderSmall.close();
                    hardDecoderSmall = null;
                }
            }finally {
            }
        }
        // The big encoder is built for any pusher type when hardware encoding is on; configs with
        // a software big side, such as SMALL_HW_BIG_SF, match no case here and create nothing.
        if(StarManager.hardEncode()){
            try{
                switch (StarManager.hardEncoderConfigEnum){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        hardEncoder = new StarHardEncoder(StarManager.encodeWidthBig,StarManager.encodeHeightBig,fpsBig,bitrateBig*1000);
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        hardEncoder = new StarHardEncoder(StarManager.encodeWidthBig,StarManager.encodeHeightBig,fpsBig,bitrateBig*1000);
                        break;
                }
            }catch (Exception e){
                StarLog.d(TEXTTAG,"HardEncoderBig error need stop!"+e.getMessage());
                switch (StarManager.hardEncoderConfigEnum){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        StarManager.hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_ALL_SF;
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        StarManager.hardEncoderConfigEnum = StarHardEncoderConfigEnum.STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF;
                        break;
                }
                if(hardEncoder != null){
                    hardEncoder.close();
                    hardEncoder = null;
                }
                if(hardDecoder != null){
                    hardDecoder.close();
                    hardDecoder = null;
                }
            }finally {
                startCodecAndPushThread();
            }
        }else{
            startCodecAndPushThread();
        }
    }

    //码率降级
    public void encodeLevelDown(int level){
        if(hardEncoder !=null){
            hardEncoder.encodeLevelDown(level);
        }
    }

    //码率帧率 降级
    public void encodeLevelDown(int bitrate,int frameRate){
        if(hardEncoder !=null){
            hardEncoder.resetEncodeConfig(bitrate*1000,frameRate);
        }
    }

    /**
     * Builds a fresh share object and always starts the preview thread. In hardware mode, encoder
     * setup is left to InitThread because it needs SPS/PPS from the encoders. In software mode
     * initEncoder runs on the calling thread with no parameter sets, and a return of -1 is
     * reported to the callback as failure.
     */
    private void startCodecAndPushThread(){
        shareObject = new EncodeShareObject();
        new Thread(new CameraPreViewThread(shareObject)).start();
        if(StarManager.hardEncode()){
            new Thread(new InitThread(shareObject)).start();
        }else{
            int ret = StarManager.getInstance().initEncoder(videoConfig,null,0,null, 0,null,0,null, 0,pusherType);
            if(callback != null){
                if(ret == -1){
                    callback.callback(false,"fail","");
                }else{
                    callback.callback(true,"success","");
                }
            }
        }
    }

    /**
     * Matches the encoder config to the codec threads it starts and to the SPS/PPS slots passed to
     * initEncoder, then reports the outcome through the callback.
     */
    class InitThread implements Runnable{
        private EncodeShareObject _shareObject;
        public InitThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }

        @Override
        public void run() {
            int ret = -1;
            // For VOIP with SMALL_HW_BIG_SF there is no hardware encoder at all, since init
            // skipped the small one, so initEncoder gets no parameter sets.
            if(pusherType.equals(PUSHER_TYPE_VOIP)){
                switch (StarManager.hardEncoderConfigEnum){
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        ret = StarManager.getInstance().initEncoder(videoConfig,null,0,null, 0,null,0,null, 0,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                    // The big input and output threads start before spsBig and ppsBig are read
                    // from StarManager.
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        new Thread(new MediaCodecInputThread(shareObject)).start();
                        new Thread(new MediaCodecOutputThread(shareObject)).start();
                        byte[] sps = StarManager.spsBig;
                        byte[] pps = StarManager.ppsBig;
                        // initEncoder argument layout: big SPS and length, big PPS and length,
                        // small SPS and length, small PPS and length, then the pusher type.
                        ret = StarManager.getInstance().initEncoder(videoConfig,sps,sps.length,pps, pps.length,null,0,null, 0,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        new Thread(new MediaCodecInputThread(shareObject)).start();
                        new Thread(new MediaCodecOutputThread(shareObject)).start();
                        sps = StarManager.spsBig;
                        pps = StarManager.ppsBig;
                        ret = StarManager.getInstance().initEncoder(videoConfig,sps,sps.length,pps, pps.length,null,0,null, 0,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                }
            }else{//直播类型情况
                switch (StarManager.hardEncoderConfigEnum){
                    // For live with only the small side in hardware, the big slots are empty and
                    // the small SPS/PPS fill the last four parameter slots.
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                        new Thread(new SmallMediaCodecInputThread(shareObject)).start();
                        new Thread(new SmallMediaCodecOutputThread(shareObject)).start();
                        byte[] smallSps = StarManager.spsSmall;
                        byte[] smallPps = StarManager.ppsSmall;
                        ret = StarManager.getInstance().initEncoder(videoConfig,null,0,null, 0,smallSps,smallSps.length,smallPps, smallPps.length,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                        new Thread(new MediaCodecInputThread(shareObject)).start();
                        new Thread(new MediaCodecOutputThread(shareObject)).start();
                        byte[] sps = StarManager.spsBig;
                        byte[] pps = StarManager.ppsBig;
                        ret = StarManager.getInstance().initEncoder(videoConfig,sps,sps.length,pps, pps.length,null,0,null, 0,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                        new Thread(new MediaCodecInputThread(shareObject)).start();
                        new Thread(new MediaCodecOutputThread(shareObject)).start();
                        sps = StarManager.spsBig;
                        pps = StarManager.ppsBig;
                        new Thread(new SmallMediaCodecInputThread(shareObject)).start();
                        new Thread(new SmallMediaCodecOutputThread(shareObject)).start();
                        smallSps = StarManager.spsSmall;
                        smallPps = StarManager.ppsSmall;
                        // With both sides in hardware, all four codec threads are started and both
                        // sets of parameter sets are passed.
                        ret = StarManager.getInstance().initEncoder(videoConfig,sps,sps.length,pps, pps.length,smallSps,smallSps.length,smallPps, smallPps.length,pusherType);
                        if(callback != null){
                            if(ret == -1){
                                callback.callback(false,"fail","");
                            }else{
                                callback.callback(true,"success","");
                            }
                        }
                        break;
                }
            }
            // Set after the switch whatever ret was; for a config matching no case, such as
            // ALL_SF, ret stays -1 and the callback is not invoked.
            shareObject.setHardEncoderReady(true);
        }
    }

    /**
     * Producer loop: takes raw camera frames, rotates and crops them into the big and small
     * buffers, pushes the preview, and routes the frames by encoder config while recording.
     */
    class CameraPreViewThread implements Runnable{
        private EncodeShareObject _shareObject;
        public CameraPreViewThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }

        @Override
        public void run() {
            StarCameraConfig cameraConfig = new StarCameraConfig();
            cameraConfig.previewW = StarManager.cameraPreviewW ;
            cameraConfig.previewH = StarManager.cameraPreviewH ;
            cameraConfig.frameRate = StarManager.cameraPreviewFramrate ;
            cameraConfig.uploadGap = StarManager.cameraUploadInterval ;

            // A buffer is allocated only when both of its dimensions are nonzero; otherwise it
            // stays null and null is passed to the rotate call.
            if(StarManager.smallVideoH != 0 && StarManager.smallVideoW != 0){
                smallDatas = new byte[StarManager.smallVideoH*StarManager.smallVideoW*3/2];
            }

            if(StarManager.bigVideoH != 0 && StarManager.bigVideoW != 0){
                bigDatas = new byte[StarManager.bigVideoH*StarManager.bigVideoW*3/2];
            }
            // The camera is given the same share object from which this loop takes its raw frames.
            StarCamera.getInstance().initCamera(theContext,_shareObject,cameraConfig,StarManager.ctrlFps);

            boolean hardEncode = StarManager.hardEncode();
            while (true) {
                byte [] frame = _shareObject.takeWaitRotationData();
                // A zero-length frame is the stop signal.
                if (frame.length==0){
                    StarLog.d(TEXTTAG,"CameraPreViewThread need stop!");
                    return;
                }
                if(smallDatas == null && bigDatas == null){//挂断时置null，通知终止
                    return;
                }

                // The frame index is taken right after its frame so the two stay paired; it
                // travels with the frame to the encoder or raw push and into the delay logs.
                int frameIndex = _shareObject.takeCameraFrameIndex();
                StarLog.d("CALC_DELAY["+frameIndex+"]","rotationDataNV12 start"+StarManager.getInstance().getRelativeTime() + ", dataLen=" + (frame.length));
                // The front-facing camera uses rotation 270 with flag 1 and any other camera uses
                // 90 with 0; cameraIndex is read on every frame, so switchCamera takes effect on
                // the next frame.
                if(StarCamera.getInstance().cameraIndex==Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    StarManager.getInstance().rotateAndCropVideoRawYV12toNV12(cameraConfig.previewW, cameraConfig.previewH, bigDatas, smallDatas, frame, frame.length, starCropTypeEnum.ordinal(),270, 1,frameIndex);
                }else{
                    StarManager.getInstance().rotateAndCropVideoRawYV12toNV12(cameraConfig.previewW, cameraConfig.previewH, bigDatas, smallDatas, frame, frame.length, starCropTypeEnum.ordinal(),90, 0,frameIndex);
                }

                // The switch has only a default branch, so every crop type runs this code.
                switch (starCropTypeEnum) {
                    default:
                        if(bigDatas!=null){
                            rotationDataNV12 = bigDatas;
                        }
                        // The two SMALL_NONE crop types clear the small reference, so no small
                        // stream is queued or pushed for them.
                        if (starCropTypeEnum == StarCropTypeEnum.STAR_VIDEO_CROP_CONFIG_368BW_640BH_SMALL_NONE || starCropTypeEnum == StarCropTypeEnum.STAR_VIDEO_CROP_CONFIG_720BW_1280BH_SMALL_NONE) {
                            rotationDataNV12Small = null;
                        }else{
                            if(smallDatas!=null) {
                                rotationDataNV12Small = smallDatas;
                            }
                        }
                        break;
                }

                // Nothing is sent until bigDatas exists; the big preview is pushed whether or not
                // recording is on.
                if(rotationDataNV12!=null) {
                    StarLog.d("INSERT_VIDEO","upload preView" + rotationDataNV12.length);
                    StarManager.getInstance().pushVideoPreview(1, StarManager.encodeWidthBig, StarManager.encodeHeightBig, rotationDataNV12);
                    if(isLoopTest && rotationDataNV12Small!=null) {
                        StarManager.getInstance().pushVideoPreview(0, StarManager.encodeWidthSmall, StarManager.encodeHeightSmall, rotationDataNV12Small);
                        StarLog.d("INSERT_VIDEO","upload preViewSmall" + rotationDataNV12Small.length);
                    }
                    if(isRecording){
                        if(hardEncode){
                            StarLog.d("CALC_DELAY["+frameIndex+"]","rotationDataNV12 end"+StarManager.getInstance().getRelativeTime() + ", dataLen=" + (rotationDataNV12.length));
                            // VOIP routing: SMALL_HW_BIG_SF pushes the big frame raw, and the
                            // other two configs queue it for the big hardware encoder.
                            if(pusherType.equals(PUSHER_TYPE_VOIP)) {
                                switch (StarManager.hardEncoderConfigEnum) {
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                                        if (rotationDataNV12 != null) {
                                            StarLog.d("INSERT_VIDEO","upload pushVideoRaw" + rotationDataNV12.length);
                                            StarManager.getInstance().pushVideoRaw(StarManager.bigCodecTypeEnum,rotationDataNV12, rotationDataNV12.length,frameIndex);
                                        }
                                        break;
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                                        if (rotationDataNV12 != null) {
                                            // The index is added before the data and taken after
                                            // it by MediaCodecInputThread; the two queues stay
                                            // aligned only if every insertion adds both.
                                            _shareObject.addEncodeFrameIndex(frameIndex);
                                            _shareObject.addWaitEncodeData(rotationDataNV12);
                                        }
                                        break;
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                                        if (rotationDataNV12 != null) {
                                            _shareObject.addEncodeFrameIndex(frameIndex);
                                            _shareObject.addWaitEncodeData(rotationDataNV12);
                                        }
                                        break;
                                }
                            }else{//直播
                                // Live routing: each stream goes to its hardware queue when its
                                // side is hardware and is pushed raw for software encoding
                                // otherwise.
                                switch (StarManager.hardEncoderConfigEnum) {
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_SF:
                                        if(rotationDataNV12Small!=null){
                                            _shareObject.addSmallEncodeFrameIndex(frameIndex);
                                            _shareObject.addSmallWaitEncodeData(rotationDataNV12Small);
                                        }
                                        if (rotationDataNV12 != null) {
                                            StarLog.d("INSERT_VIDEO","upload pushVideoRaw" + rotationDataNV12.length);
                                            StarManager.getInstance().pushVideoRaw(StarManager.bigCodecTypeEnum,rotationDataNV12, rotationDataNV12.length,frameIndex);
                                        }
                                        break;
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_SF_BIG_HW:
                                        if (rotationDataNV12 != null) {
                                            _shareObject.addEncodeFrameIndex(frameIndex);
                                            _shareObject.addWaitEncodeData(rotationDataNV12);
                                        }
                                        if(rotationDataNV12Small!=null){
                                            StarLog.d("INSERT_VIDEO","upload pushVideoRawSmall" + rotationDataNV12Small.length);
                                            StarManager.getInstance().pushVideoRaw(StarManager.smallCodecTypeEnum,rotationDataNV12Small, rotationDataNV12Small.length,frameIndex);
                                        }
                                        break;
                                    case STAR_HARD_ENCODER_CONFIG_ENUM_SMALL_HW_BIG_HW:
                                        if (rotationDataNV12 != null) {
                                            _shareObject.addEncodeFrameIndex(frameIndex);
                                            _shareObject.addWaitEncodeData(rotationDataNV12);
                                        }
                                        if(rotationDataNV12Small!=null){
                                            _shareObject.addSmallEncodeFrameIndex(frameIndex);
                                            _shareObject.addSmallWaitEncodeData(rotationDataNV12Small);
                                        }
                                        break;
                                }
                            }
                        }else {
                            // Software path: the big frame is always pushed raw, and the small
                            // frame only for non-VOIP types and only when it is non-empty.
                            if (rotationDataNV12 != null && rotationDataNV12.length != 0) {
                                StarLog.d("INSERT_VIDEO","upload pushVideoRaw" + rotationDataNV12.length);
                                StarManager.getInstance().pushVideoRaw(StarManager.bigCodecTypeEnum,rotationDataNV12, rotationDataNV12.length,frameIndex);
                            }
                            if (!pusherType.equals(PUSHER_TYPE_VOIP)){
                                if (rotationDataNV12Small != null&&rotationDataNV12Small.length != 0) {
                                    StarLog.d("INSERT_VIDEO","upload pushVideoRawSmall" + rotationDataNV12Small.length);
                                    StarManager.getInstance().pushVideoRaw(StarManager.smallCodecTypeEnum,rotationDataNV12Small, rotationDataNV12Small.length,frameIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Consumer of the big encode queue: feeds each frame and its index to the big hardware encoder
     * unless a screen recorder is active.
     */
    class MediaCodecInputThread implements Runnable{
        private EncodeShareObject _shareObject;
        public MediaCodecInputThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }
        @Override
        public void run() {
            while (true) {
                byte[] frame = _shareObject.takeWaitEncodeData();
                int frameIndex = _shareObject.takeEncodeFrameIndex();
                // The zero-length stop frame also reaches this call before the length check ends
                // the loop.
                if(hardEncoder != null && recorder == null){
                    hardEncoder.offerEncoder(frame,frameIndex);
                }
                if(frame.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecInputThread need stop!");
                    StarLog.d(TEXTTAG,"MediaCodecInputThread stop!!!!");
                    return;
                }
            }
        }
    }

    /**
     * Drains encoded units from the big hardware encoder and pushes each one with the frame index
     * the encoder queued for it.
     */
    class MediaCodecOutputThread implements Runnable{
        private EncodeShareObject _shareObject;
        public MediaCodecOutputThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }
        @Override
        public void run() {
            boolean hasSetSpsPps = false;
            int frameIndex = 0;
            while (true) {
                byte[] naluData = hardEncoder.takeOutputData();
                if(naluData.length==0){
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread need stop!");
                    StarLog.d(TEXTTAG,"MediaCodecOutputThread  stop!!!!");
                    return;
                }

                try {
                    // If the take is interrupted, frameIndex keeps its previous value and the unit
                    // is still pushed.
                    frameIndex = (Integer) hardEncoder.indexQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When hardware decoding is enabled, each encoded unit is also fed to hardDecoder
                // with the same index.
                if(StarManager.hardDecode) {
                    hardDecoder.offerDecoder(naluData, frameIndex);
                }
                if(naluData.length>0){
                    StarLog.d("INSERT_VIDEO","upload naluData , dataLen=" + (naluData.length) + "  orderIndex=" + frameIndex);
                    StarLog.d("CALC_DELAY["+frameIndex+"]","pushVideoNalu  " + StarManager.getInstance().getRelativeTime() + ", dataLen=" + (naluData.length));
                    StarManager.getInstance().pushVideoNalu(StarManager.bigCodecTypeEnum, naluData, frameIndex);
                }
            }
        }
    }

    /**
     * Consumer of the small encode queue; unlike the big input thread, it checks for the stop
     * frame before taking an index, so the stop frame never reaches the encoder.
     */
    class SmallMediaCodecInputThread implements Runnable{
        private EncodeShareObject _shareObject;
        public SmallMediaCodecInputThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }
        @Override
        public void run() {
            while (true) {
                byte[] frame = _shareObject.takeSmallWaitEncodeData();
                if(frame.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread need stop!");
                    StarLog.d(TEXTTAG,"SmallMediaCodecInputThread stop!!!!");
                    return;
                }
                int frameIndex = _shareObject.takeSmallEncodeFrameIndex();
                if(recorder == null) {
                    hardEncoderSmall.offerEncoder(frame, frameIndex);
                }
            }
        }
    }

    /**
     * Mirrors MediaCodecOutputThread for the small encoder and pushes with smallCodecTypeEnum.
     */
    class SmallMediaCodecOutputThread implements Runnable{
        private EncodeShareObject _shareObject;
        public SmallMediaCodecOutputThread(EncodeShareObject shareObject){
            _shareObject = shareObject;
        }
        @Override
        public void run() {
            boolean hasSetSpsPps = false;
            int frameIndex = 0;
            while (true) {
                byte[] naluData = hardEncoderSmall.takeOutputData();
                if(naluData.length==0){
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread need stop!");
                    StarLog.d(TEXTTAG,"SmallMediaCodecOutputThread  stop!!!!");
                    return;
                }

                try {
                    frameIndex = (Integer) hardEncoderSmall.indexQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(StarManager.hardDecode) {
                    hardDecoderSmall.offerDecoder(naluData, frameIndex);
                }
                if(naluData.length>0){
                    StarLog.d("INSERT_VIDEO","upload naluDataSmall , dataLen=" + (naluData.length) + "  orderIndex=" + frameIndex);
                    StarLog.d("CALC_DELAY["+frameIndex+"]","pushVideoNaluSmall  " + StarManager.getInstance().getRelativeTime() + ", dataLen=" + (naluData.length));
                    StarManager.getInstance().pushVideoNalu(StarManager.smallCodecTypeEnum, naluData, frameIndex);
                }
            }
        }
    }


    /**
     * Starts recording by setting the flag and starting audio; the camera and threads are already
     * running from construction.
     */
    public void push() {
        StarLog.d(TEXTTAG, "push StarVideoPusher!!!!!!!");
        isRecording = true;
        StarManager.getInstance().startAudioManager();
    }
    /**
     * Only clears the flag: the camera and threads keep running and the big preview is still
     * pushed.
     */
    public void pause(){
        isRecording =false;
    }

    /**
     * Tears down in order: stops the share object, closes all four codecs, and nulls both frame
     * buffers so the preview loop returns at its null check. It then quits any recorder and stops
     * the camera, the GL view and audio. init is called only from the constructors, so a stopped
     * pusher cannot be restarted and a new one must be constructed.
     */
    public void stop(){
        StarLog.d(TEXTTAG, "stop StarVideoPusher!!!!!!!");
        if(isRecording) {
            isRecording = false;
        }
        shareObject.stop();
        if(hardEncoder != null){
            hardEncoder.close();
            hardEncoder = null;
        }
        if(hardEncoderSmall != null){
            hardEncoderSmall.close();
            hardEncoderSmall = null;
        }
        if(hardDecoder != null){
            hardDecoder.close();
            hardDecoder = null;
        }
        if(hardDecoderSmall != null){
            hardDecoderSmall.close();
            hardDecoderSmall = null;
        }
        if(bigDatas != null){
            bigDatas = null;
        }
        if(smallDatas != null){
            smallDatas = null;
        }
        if(recorder != null){
            recorder.quit();
            recorder = null;
        }
        StarCamera.getInstance().stopCamera();
        StarManager.getInstance().clearGLSurfaceView();
        StarManager.getInstance().stopAudioManager();
    }

    /**
     * Sets the flag and resumes the camera; it does not recreate threads or codecs released by
     * stop().
     */
    public void resume(){
        isRecording =true;
        StarCamera.getInstance().resumeCamera();
    }

    public void switchCamera(){
        StarCamera.getInstance().switchCamera();
    }

    public void uploadVideoData(byte[] bufferData){

    }

    /**
     * While a recorder is set, the hardware input threads discard camera frames instead of
     * encoding them.
     */
    public void pushScreenView(ScreenRecorder scr){
        this.recorder = scr;
        this.recorder.start();
    }

    /**
     * Quitting and clearing the recorder lets camera frames reach the hardware encoders again.
     */
    public void pushCameraView(){
        if(recorder!=null) {
            this.recorder.quit();
            this.recorder = null;
        }
    }

}
