package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.DeviceUtils;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class SelroBexCore{
    private String logTag = "SelroBexCore";
    public static Context appContext;
    private String userKey;
    private IXHResultCallback resultCallback;
    private IXHResultCallback pendingResultCallback;
    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarUserStatusListener userStatusListener;
    private ArrayList savedItems;
    private ArrayList pendingItems;
    private StarSocket socket;
    private StarScheduleInfo scheduleInfo;
    @KeepMe
    public static boolean hardEncode = false;
    @KeepMe
    public static int audioProcessAECDelay =0;
    @KeepMe
    public static boolean audioProcessAECEnable =true;

    @KeepMe
    public static byte[] spsPortrait;
    @KeepMe
    public static byte[] ppsPortrait;
    @KeepMe
    public static byte[] spsLandscape;
    @KeepMe
    public static byte[] ppsLandscape;

    @KeepMe
    public static int gopBig = 2;
    @KeepMe
    public static int gopSmall = 2;

    @KeepMe
    public static int bigVideoW =0;
    @KeepMe
    public static int bigVideoH =0;
    @KeepMe
    public static int fpsBig =-1;
    @KeepMe
    public static int bitRateBig = -1;

    @KeepMe
    public static int smallVideoW =0;
    @KeepMe
    public static int smallVideoH =0;
    @KeepMe
    public static int fpsSmall =-1;
    @KeepMe
    public static int bitRateSmall =-1;

    @KeepMe
    public static int currentBitRate =0;
    @KeepMe
    public static int currentFPS =0;
    @KeepMe
    public static int currentVideoWidth =0;
    @KeepMe
    public static int currentVideoHeight =0;

    @KeepMe
    public static int currentBitRateSmall =0;
    @KeepMe
    public static int currentFPSSmall =0;
    @KeepMe
    public static int currentVideoWidthSmall =0;
    @KeepMe
    public static int currentVideoHeightSmall =0;

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private StarVideoPusher bigPusher;
    private StarVideoPusher smallPusher;
    private ArrayList activeItems = new ArrayList<>();
    private Map bigPlayers;
    private Map chatRoomMap;

    public static Boolean cropOverride = false;
    public static String videoSizeDesc ="大图：368*640 | 小图：80*160";
    public static String codecDesc ="视频 H264 | 音频 OPUS";
    public static String encodeMode ="硬编";
    private static boolean hardEncodeSupported = true;

    public static int callState =0;
    public static int frameCounter =0;
    public static BlockingQueue eventQueue = new LinkedBlockingQueue();
    private static Timer heartbeatTimer = null;
    private static TimerTask heartbeatTask = null;

    private static boolean configureHardEncode(boolean hardEncode){
        boolean configSuccess = true;
        StarHardEncoder hardEncoderPortrait = null;
        StarHardEncoder hardEncoderLandscape = null;
        byte[] tmpSPSPortrait = null;
        byte[] tmpPPSPortrait = null;
        byte[] tmpSPSLandscape = null;
        byte[] tmpPPSLandscape = null;
        try
        {
            if (hardEncode) {
                hardEncoderLandscape = new StarHardEncoder(bigVideoH, bigVideoW, fpsBig, bitRateBig*1000,new IStarCallback() {
                    @Override
                    public void callback(boolean reqSuccess, String statusCode, String data) {
                        StarLog.d("SelroBexCore","initVideoSize hardEncoderBig backfillVideoData reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                    }
                });
                hardEncoderPortrait = new StarHardEncoder(bigVideoW, bigVideoH, fpsBig, bitRateBig*1000, new IStarCallback() {
                    @Override
                    public void callback(boolean reqSuccess, String statusCode, String data) {
                        StarLog.d("SelroBexCore","initVideoSize hardEncoderBig backfillVideoData reqSuccess="+reqSuccess+"|statusCode="+statusCode+"|data="+data);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            StarLog.e("Exception",e.getMessage());
            if(hardEncoderLandscape!=null){
                hardEncoderLandscape.stop();
                hardEncoderLandscape =null;
            }
            if(hardEncoderPortrait!=null){
                hardEncoderPortrait.stop();
                hardEncoderPortrait =null;
            }
        }
        if(hardEncoderLandscape!=null) {
            tmpSPSLandscape = hardEncoderLandscape.getSps();
            tmpPPSLandscape = hardEncoderLandscape.getPps();
            hardEncoderLandscape.stop();
            hardEncoderLandscape = null;
        }
        if(hardEncoderPortrait!=null) {
            tmpSPSPortrait = hardEncoderPortrait.getSps();
            tmpPPSPortrait = hardEncoderPortrait.getPps();
            hardEncoderPortrait.stop();
            hardEncoderPortrait = null;
        }
        if( (hardEncode && (
                (tmpSPSLandscape == null)
                        || (tmpPPSLandscape == null)
                        || (tmpSPSPortrait == null)
                        || (tmpPPSPortrait == null) )))
        {
            configSuccess = false;
        }

        if(configSuccess) {
            currentVideoWidth = bigVideoW;
            currentVideoHeight = bigVideoH;
            currentFPS = fpsBig;
            currentBitRate = bitRateBig;
            currentVideoWidthSmall = smallVideoW;
            currentVideoHeightSmall = smallVideoH;
            currentFPSSmall = fpsSmall;
            currentBitRateSmall = bitRateSmall;

            spsLandscape = tmpSPSLandscape;
            ppsLandscape = tmpPPSLandscape;
            spsPortrait = tmpSPSPortrait;
            ppsPortrait = tmpPPSPortrait;

            gopSmall = 2;
            gopBig = 2;
            SelroBexCore.hardEncode = hardEncode;
            notifyStateChanged("HardEncode",SelroBexCore.hardEncode);
        }
        StarLog.d("SPSPPS","initVideoSize Landscape  sps="+spsLandscape+"|pps="+ppsLandscape);
        StarLog.d("SPSPPS","initVideoSize Portrait  sps="+spsPortrait+"|pps="+ppsPortrait);
        StarLog.d("SPSPPS","====================================================================================");
        return configSuccess;
    }

    public static void startStatsTimer(int _callstate){
        callState = _callstate;
        if(heartbeatTimer!=null){
            heartbeatTimer.cancel();
            heartbeatTask.cancel();
            heartbeatTimer=null;
            heartbeatTask=null;
        }
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {
            public void run() {
                try {
                    eventQueue.put(frameCounter);
                    frameCounter=0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask,1000,1000);
    }
    public static void stopStatsTimer(){
        if(heartbeatTimer!=null){
            heartbeatTimer.cancel();
            heartbeatTask.cancel();
            heartbeatTimer=null;
            heartbeatTask=null;
        }
        try {
            eventQueue.put(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void fetchAecConfig(final IStarCallback callback){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/config.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String tmpStr="model="+ DeviceUtils.getModel()+
                            "&brand="+DeviceUtils.getBrand();

                    StarLog.d("reportDelayOnline","====== getDelayOnline url======"+url+"?"+tmpStr);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(tmpStr);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== getDelayOnline responseCode======"+responseCode);
                        callback.callback(false,"","responseCode");
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }

                        String retStr = result.toString();
                        StarLog.d("reportDelayOnline","======getDelayOnline  retStr======"+retStr);
                        JSONObject retJson = new JSONObject(retStr);
                        if(retJson.getInt("status")==1){
                            JSONObject dataJson = retJson.getJSONObject("data");
                            int delay = dataJson.getInt("delay");
                            int source = dataJson.getInt("source");
                            int nativeAecSupport = dataJson.getInt("native_aec_support");
                            saveAudioSetting("AECConfigDelay",delay);
                            audioProcessAECDelay = delay;
                            saveAudioSetting("AECNativeSuport",nativeAecSupport);
                            audioProcessAECEnable = nativeAecSupport!=0;
                            callback.callback(true,"",retStr);
                        }else{
                            callback.callback(false,"",retStr);
                        }
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                    callback.callback(false,"","ProtocolException");
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false,"","MalformedURLException");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    callback.callback(false,"","IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false,"","JSONException");
                }
            }
        }).start();
    }
    public static void reportAecDelay(final int delayVal){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/report.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String tmpStr="uuid="+ DeviceUtils.getDeviceID(appContext)+
                            "&brand="+DeviceUtils.getBrand()+
                            "&model="+DeviceUtils.getModel()+
                            "&version="+DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+
                            "&delay="+delayVal;

                    StarLog.d("reportDelayOnline","====== url======"+url+"?"+tmpStr);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(tmpStr);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== reportDelayOnline responseCode======"+responseCode);
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String retStr = result.toString();
                        StarLog.d("reportDelayOnline","====== reportDelayOnline retStr======"+retStr);
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    public static void updateAecConfig(final int delay,final int source,final int hasNative,final IStarCallback callback){
        new Thread(new Runnable() {
            public void run() {
                String url="http://203.0.113.10/agent_api/se/aec/update.php";
                HttpURLConnection conn = null;
                PrintWriter out = null;
                BufferedReader in = null;
                StringBuffer result = new StringBuffer();
                try {
                    String tmpStr="uuid="+ DeviceUtils.getDeviceID(appContext)+
                            "&brand="+DeviceUtils.getBrand()+
                            "&model="+DeviceUtils.getModel()+
                            "&version="+DeviceUtils.getSystemVersionInfo()+
                            "&level="+DeviceUtils.getSystemVersion()+
                            "&delay="+delay+
                            "&source="+source+
                            "&native_aec_support="+hasNative;

                    StarLog.d("reportDelayOnline","====== url======"+url+"?"+tmpStr);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    out = new PrintWriter(conn.getOutputStream());
                    out.print(tmpStr);
                    out.flush();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != 200) {
                        StarLog.d("reportDelayOnline","====== reportDelayOnline responseCode======"+responseCode);
                        callback.callback(false,"","responseCode");
                    } else {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line);
                        }
                        String retStr = result.toString();
                        JSONObject retJson = new JSONObject(retStr);
                        int status = retJson.getInt("status");
                        StarLog.d("reportDelayOnline","====== reportDelayOnline retStr======"+retStr);

                        if(status == 1){
                            callback.callback(true,"","");
                        }else{
                            callback.callback(false,"","");
                        }
                    }
                } catch (ProtocolException ee){
                    ee.printStackTrace();
                    callback.callback(false,"","ProtocolException");
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.callback(false,"","MalformedURLException");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    callback.callback(false,"","IOException");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(false,"","JSONException");
                }
            }
        }).start();
    }

  public void sendRealtimeData(int groupId, byte[] data, int mediaType){
        StarLog.d("SelroBexCore"," sendRealtimeData "+new String(data));
        socket.interface_insertRealtimeData( groupId,data,mediaType);
    }

    public void setSocketCallbacks(IXHResultCallback reloginCallback, IStarCallback pushCallback){
        socket.setCallbacks(reloginCallback,pushCallback);
    }
    public void setLoginToken(String token){
        socket.setToken(token);
    }
    public void sendSocketMessage(String msg,int tag){
        socket.sendMessage(msg,tag);
    }
    public void pauseSocket(){
        socket.pause();
    }
    public void resumeSocket(){ socket.resume(); }

    public void startVoipDirectLink(){
      StarLog.d("VOIP P2P","=====VOIP P2P:initStarVoipDirectLink=====");
        setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        socket.interface_initStarVoipDirectLink();
    }
    public void stopVoipDirectLink(){
        StarLog.d("VOIP P2P","=====VOIP P2P:stopStarVoipDirectLink=====");
        socket.stopVoipDirectLink();
    }
    public void connectFarVoip(String pid){
        StarLog.d("VOIP P2P","=====VOIP P2P:connectFarVoip=====");
        socket.interface_connectFarVoip(pid);
    }
    public void closeFarVoipAsync(){
        StarLog.d("VOIP P2P","=====VOIP P2P:closeFarVoip=====");
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          socket.closeStream(1,bigPusher.getChannelId());
          socket.interface_closeFarVoip();
          bigPlayers.remove(bigPusher.getChannelId());
          chatRoomMap.remove(bigPusher.getChannelId());
          socket.releaseStream(bigPusher.getChannelId());
        }
      }).start();
    }
    public void startTransVoipData(){
        StarLog.d("VOIP P2P","=====VOIP P2P:startTransVoipData=====");
        socket.interface_startTransVoipData();
    }
    public void sendMsgDataToFar(String value,int channelFlag){
        StarLog.d("VOIP P2P","=====VOIP P2P:sendMsgDataToFar====="+value);
        socket.interface_sendMsgDataToFar(value,channelFlag);
    }

    public void detectAecSupport(){
      AudioRecord mAudioRecord = createAudioRecord();
      if (mAudioRecord == null){
        StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
        saveAudioSetting("AECNativeSuport",0);
        return;
      }
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        AcousticEchoCanceler mAcousticEchoCanceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
        boolean isAvailable = android.media.audiofx.AcousticEchoCanceler.isAvailable();
        StarLog.d(logTag, "是否支持回声消除(AEC) ========== " +isAvailable);
        boolean micAvailable = hasMicrophone();
        StarLog.d(logTag, "是否支持麦克风 ========== " +micAvailable);
        if (mAcousticEchoCanceler != null && isAvailable && hasMicrophone()) {
          try{
            mAcousticEchoCanceler.setEnabled(true);
            StarLog.d(logTag, "AEC is Enable");
            mAcousticEchoCanceler.setEnabled(false);
            StarLog.d(logTag, "AEC is Disable");
            saveAudioSetting("AECNativeSuport",1);
          }catch(IllegalStateException e){
            StarLog.e(logTag,"setEnabled() in wrong state");
            saveAudioSetting("AECNativeSuport",0);
          }
        }else{
          saveAudioSetting("AECNativeSuport",0);
        }
      }else {
        StarLog.d(logTag, "无法初始化AudioRecord,不能判断回声消除AEC是否可用");
        saveAudioSetting("AECNativeSuport",0);
      }
    }

    public void detectAgcSupport(){
        AudioRecord mAudioRecord = createAudioRecord();
        if (mAudioRecord == null){
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            saveAudioSetting("AGCNativeSuport",0);
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            AutomaticGainControl mAutomaticGainControl = AutomaticGainControl.create(mAudioRecord.getAudioSessionId());
            boolean isAvailable = android.media.audiofx.AutomaticGainControl.isAvailable();
            StarLog.d(logTag, "是否支持自动增益控制(AGC) ========== " +isAvailable);
            if (mAutomaticGainControl != null && isAvailable && hasMicrophone()) {
                try{
                    mAutomaticGainControl.setEnabled(true);
                    StarLog.d(logTag, "AGC is Enable");
                    mAutomaticGainControl.setEnabled(false);
                    StarLog.d(logTag, "AGC is Disable");
                    saveAudioSetting("AGCNativeSuport",1);
                }catch(IllegalStateException e){
                    StarLog.e(logTag,"setEnabled() in wrong state");
                    saveAudioSetting("AGCNativeSuport",0);
                }finally {
                    mAutomaticGainControl.release();
                    mAudioRecord.release();
                }
            }else{
                saveAudioSetting("AGCNativeSuport",0);
            }
        }else {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断自动增益控制(AGC)是否可用");
            saveAudioSetting("AGCNativeSuport",0);
        }
    }

    public void detectNsSupport(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean isAvailable = android.media.audiofx.NoiseSuppressor.isAvailable();
            StarLog.d(logTag, "是否支持噪声抑制器(NS) ========== " +isAvailable);
            AudioRecord mAudioRecord = createAudioRecord();
            if (mAudioRecord == null){
                StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
                saveAudioSetting("NSNativeSuport",0);
                return;
            }
            NoiseSuppressor mNoiseSuppressor = NoiseSuppressor.create(mAudioRecord.getAudioSessionId());
            if (mNoiseSuppressor != null && isAvailable && hasMicrophone()) {
                try{
                    mNoiseSuppressor.setEnabled(true);
                    StarLog.d(logTag, "AGC is Enable");
                    mNoiseSuppressor.setEnabled(false);
                    StarLog.d(logTag, "AGC is Disable");
                    saveAudioSetting("NSNativeSuport",1);
                }catch(IllegalStateException e){
                    StarLog.e(logTag,"setEnabled() in wrong state");
                    saveAudioSetting("NSNativeSuport",0);
                }finally {
                    mNoiseSuppressor.release();
                    mAudioRecord.release();
                }
            }else{
                saveAudioSetting("NSNativeSuport",0);
            }
        }else {
            StarLog.d(logTag, "无法初始化AudioRecord,不能判断噪声抑制器（NS）是否可用");
            saveAudioSetting("NSNativeSuport",0);
        }
    }

    private AudioRecord createAudioRecord(){
        AudioRecord mAudioRecord = null;
        try{
            int sampleRate = 8000;
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize*10
            );
        }catch(IllegalArgumentException e){
            StarLog.e(logTag,"AudioRecord invalid parameter");
        }
        return mAudioRecord;
    }
    private boolean hasMicrophone() {
        PackageManager pmanager = appContext.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
