/*
 * Routes call audio on Android between the loudspeaker, a wired or USB headset and a Bluetooth
 * headset, and puts the earlier audio settings back afterwards. start() saves the audio mode,
 * speakerphone and microphone-mute flags, picks a first route with chooseAudioDevice and registers
 * AudioStateReceiver for headset, Bluetooth adapter, Bluetooth connection, becoming-noisy and SCO
 * broadcasts. The receiver re-checks the peripherals on plug, unplug and Bluetooth changes and
 * passes each new route to setAudioDeviceInternal, which remembers it in selectedAudioDevice.
 * stop() is meant to follow start(): it unregisters the receiver, restores the saved flags and
 * mode, and clears the remembered route.
 */
package com.selrobex.starrtcsdk.audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.selrobex.starrtcsdk.utils.StarLog;

import java.util.Set;

public class StarAudioManager {
    /**
     * AudioDevice is the names of possible audio devices that we currently
     * support.
     */
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE,
    }
    /**
     * The StarAudioManager has a state machine that is implemented as a simple enum.
     */
    public enum AudioManagerState {
        UNINITIALIZED,
        PREINITIALIZED,
        RUNNING,
    }
    /**
     * Context used both to register the receiver in start() and to unregister it in stop(), and to
     * query system features in hasEarpiece().
     */
    private Context apprtcContext;
    private AudioManager audioManager;

    /**
     * stop() does its work only when this is RUNNING, so a stop() without a preceding start() just
     * logs and returns.
     */
    private AudioManagerState amState;
    /**
     * These three values are captured by start() before any routing and written back by stop().
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    private boolean hasWiredHeadset = false;

    private static final String TAG = "StarAudioManager";


    // Contains the currently selected audio device.
    // This device is changed automatically using a certain scheme where e.g.
    // a wired headset "wins" over speaker phone.
    private AudioDevice defaultAudioDevice;
    /**
     * Null until the first routing and again after stop(); setAudioDeviceInternal compares against
     * it to skip a switch to the route already in use.
     */
    private AudioDevice selectedAudioDevice;
    /**
     * Written only by chooseAudioDevice, which overwrites it on each start() with the route it
     * picked from the connected peripherals.
     */
    private AudioDevice userSelectedAudioDevice;

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;


    /**
     * Only looks up the AudioManager service; nothing on the device is read or changed until
     * start().
     */
    public StarAudioManager(Context context) {
        apprtcContext = context;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        amState = AudioManagerState.UNINITIALIZED;
    }

    /**
     * The saved values must be read before routing, because routing changes the speakerphone flag
     * and saving afterwards would lose the user's original setting. start() does not check
     * amState, so the receiver registered here is the one stop() later removes.
     */
    public void start(){
        amState = AudioManagerState.RUNNING;

        //存入当前状态信息，恢复时使用
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();


        //根据外设状态，设置默认的选中设备
        setAudioDeviceInternal(chooseAudioDevice());

        //设置麦克风无静音
        setMicrophoneMute(false);

        //注册广播
        audioStateReceiver = new AudioStateReceiver();
        // The five actions added here are exactly the cases AudioStateReceiver switches on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        registerReceiver(audioStateReceiver, intentFilter);
    }

    public void stop(){
        if (amState != AudioManagerState.RUNNING) {
            StarLog.d(TAG, "Trying to stop AudioManagerState in incorrect state: " + amState);
            return;
        }
        // Unregistering first means no broadcast can reroute audio while the saved settings are
        // being put back.
        unregisterReceiver(audioStateReceiver);

        amState = AudioManagerState.UNINITIALIZED;
        setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        setMicrophoneMute(savedIsMicrophoneMute);
        // The speaker was restored above, so the next start() routes afresh.
        selectedAudioDevice = null;

        // The audio mode is restored last, after the speakerphone and mute flags.
        audioManager.setMode(savedAudioMode);
    }

    //内部函数，设置通讯模式时状态不同组合下的当前选择的设备
    private AudioDevice chooseAudioDevice(){
        // audioType encodes the peripherals found: 0 none, 1 wired, 2 Bluetooth. The wired check
        // runs first, so with a headset plugged in and an A2DP device connected the result is 1
        // and WIRED_HEADSET is returned; EARPIECE is never chosen here.
        int audioType = 0;
        if (checkLineConnectedHeadset()) {
            audioType = 1;
        }else if (checkBluetoothHeadset()) {
            audioType = 2;
        }
        // Always predefined a default audio device.
        if (audioType == 0) {
            userSelectedAudioDevice = AudioDevice.SPEAKER_PHONE;
        }else if (audioType == 1) {
            userSelectedAudioDevice = AudioDevice.WIRED_HEADSET;
        }else if (audioType == 2){
            userSelectedAudioDevice = AudioDevice.BLUETOOTH;
        }
        return userSelectedAudioDevice;
    }
    //检测到有线耳机
    @SuppressLint("NewApi")
    private Boolean checkLineConnectedHeadset() {
        boolean connected = false;
        // Below API 23 only isWiredHeadsetOn is available; from API 23 the method scans every
        // input and output device and treats any wired headset or any USB audio device as a wired
        // connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            connected = audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] devices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    StarLog.d(TAG,"hasWiredHeadset: found wired headset");
                    connected = true;
                } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    StarLog.d(TAG,"hasWiredHeadset: found USB audio device");
                    connected = true;
                }
            }
        }
        return connected;
    }
    @SuppressLint("NewApi")
    //检测到蓝牙设备连接
    private Boolean checkBluetoothHeadset(){
        boolean connected = false;
        // A null adapter, as on hardware without Bluetooth, or a disabled adapter gives false
        // without querying profiles.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba != null && ba.isEnabled()) {
            int a2dp = ba.getProfileConnectionState(BluetoothProfile.A2DP);// 蓝牙立体声音频设备
            int headset = ba.getProfileConnectionState(BluetoothProfile.HEADSET);// 带麦克风的蓝牙耳机，支持语音输入输出
            // -1 marks "no connected profile"; A2DP is checked before the headset profile, and
            // either one being STATE_CONNECTED makes the result true.
            int connectedState = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                connectedState = a2dp;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                connectedState = headset;
            }
            if (connectedState != -1){
                connected = true;
            }
        }
        return connected;
    }

    //设置麦克风静音
    private void setMicrophoneMute(boolean on) {
        // Reads the current state first so setMicrophoneMute is called only when the value
        // actually changes.
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    //注册广播
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        apprtcContext.registerReceiver(receiver, filter);
    }
    private void unregisterReceiver(BroadcastReceiver receiver) {
        apprtcContext.unregisterReceiver(receiver);
    }


    //检测是否有听筒
    private boolean hasEarpiece() {
        // Treats the telephony feature as the sign that the device has an earpiece.
        return apprtcContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    //当前设备组合下的设置切换方案
    private void setAudioDeviceInternal(AudioDevice device) {
        // The try covers the whole switch: if any call throws, selectedAudioDevice keeps its old
        // value, so a later request for the same device is not skipped. A null device makes the
        // enum switch throw NullPointerException, which is caught and logged here.
        try {
            StarLog.d(TAG, "================================当前设备" + device);
            // Makes repeated broadcasts harmless, e.g. two plug events with state 1 leave the
            // route untouched the second time.
            if (selectedAudioDevice == device) {
                return;
            }

            // resetAudioRecorder only logs, so this step has no effect on routing.
            resetAudioRecorder();
            // EARPIECE, WIRED_HEADSET and BLUETOOTH turn the speaker off; BLUETOOTH also asks for
            // the SCO link, which the receiver turns on once it reports connected. NONE falls to
            // the default branch but is still recorded as selected.
            switch (device) {
                case SPEAKER_PHONE:
                    setSpeakerphoneOn(true);
                    break;
                case EARPIECE:
                    setSpeakerphoneOn(false);
                    break;
                case WIRED_HEADSET:
                    setSpeakerphoneOn(false);
                    break;
                case BLUETOOTH:
                    setSpeakerphoneOn(false);
                    audioManager.startBluetoothSco();
                    break;
                default:
                    StarLog.d(TAG, "Invalid audio device selection");
                    break;
            }
            selectedAudioDevice = device;
        }catch (Exception e){
            StarLog.d(TAG, "==============error==================当前设备" + device);
            e.printStackTrace();
        }
    }


    //配合其他代码使用
    private void setSpeakerphoneOn(boolean on) {
        // Same guard as setMicrophoneMute: the AudioManager setter is called only on a real
        // change.
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }
    private void resetAudioRecorder(){
        StarLog.d(TAG,"resetAudioRecorder");
    }




    //广播接收
    private AudioStateReceiver audioStateReceiver;
    /**
     * Runs on broadcasts for the actions registered in start(); it logs every extra, then
     * dispatches on the action and changes the route only through setAudioDeviceInternal or the
     * Bluetooth SCO calls.
     */
    class AudioStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();

            if (b != null) {
                Set<String> keySet = b.keySet();
                for (String key : keySet) {
                    StarLog.d(TAG, "info[" + key + "]=" + b.get(key));
                }
            }

            String action = intent.getAction();
            StarLog.d(TAG, "action = "+action);
            switch (action) {
                // Becoming-noisy is only logged; the route change after unplugging a wired headset
                // comes from the ACTION_HEADSET_PLUG case.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY://只监听手机公放
                    //耳机切换手机公放：android.media.AUDIO_BECOMING_NOISY
                    //把耳机拔掉则可以在系统广播中全局监测到 手机听筒或扬声器切换的action：
                    StarLog.d(TAG,"手机公放状态");
                    break;
                case Intent.ACTION_HEADSET_PLUG://只监听有线耳机
                    // A missing "state" extra yields -1, which matches neither branch below and
                    // leaves the route as it is.
                    int state = intent.getIntExtra("state",-1);
                    StarLog.d(TAG, "state = " + state);
                    //0 为拔出 1为插入
                    int microphone = intent.getIntExtra("microphone", -1);
                    // The microphone extra is only logged and never affects which device is
                    // chosen.
                    if (microphone == 0) {
                        // 无mic
                        StarLog.d(TAG, "没有mic");
                    } else if (microphone == 1) {
                        // 有mic
                        StarLog.d(TAG, "有mic");
                    }
                    // On unplug a connected Bluetooth headset is preferred; only when none is
                    // connected does audio go to the loudspeaker.
                    if(state==0) {
                        //有线耳机已拔出，切换到蓝牙（如未连接到蓝牙最终切换到公放）
                        StarLog.d(TAG,"耳机拔出");
                        if(checkBluetoothHeadset()){
                            setAudioDeviceInternal(AudioDevice.BLUETOOTH);
                        }else {
                            setAudioDeviceInternal(AudioDevice.SPEAKER_PHONE);
                        }
                    }else if(state==1){
                        //有线耳机已插入，切换到有线
                        StarLog.d(TAG,"耳机插入");
                        setAudioDeviceInternal(AudioDevice.WIRED_HEADSET);
                    }

                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED://本机蓝牙状态变化
                    int blueState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, -1);
                    StarLog.d(TAG, "blueState = " + blueState);

                    // Only STATE_OFF changes the route: a wired headset is kept if present,
                    // otherwise the loudspeaker is used; the transitional and STATE_ON states are
                    // ignored.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;

                        case BluetoothAdapter.STATE_ON://本机已打开蓝牙，等待更多连接中
                            /**
                             * 此方法只在蓝牙耳机已打开本机所有蓝牙连接的状态，仅仅是本机的蓝牙状态更新
                             * 手动连接蓝牙则在下方广播中得到广播，监听码为BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                             */

                            StarLog.d(TAG, "本机蓝牙打开");
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;

                        case BluetoothAdapter.STATE_OFF://关闭会自动断开蓝牙连接，不会进入BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED中
                            StarLog.d(TAG, "本机蓝牙关闭");
                            if(checkLineConnectedHeadset()){
                                setAudioDeviceInternal(AudioDevice.WIRED_HEADSET);
                            }else {
                                setAudioDeviceInternal(AudioDevice.SPEAKER_PHONE);
                            }
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED://蓝牙连接状态变化
                    int blueConnectionState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    StarLog.d(TAG, "blueConnectionState = " + blueConnectionState);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The Bluetooth class decides the handling: only AUDIO_VIDEO_WEARABLE_HEADSET
                    // devices reroute audio, microphones and other classes are just logged.
                    int deviceType = device.getBluetoothClass().getDeviceClass();
                    StarLog.d(TAG, "蓝牙设备：" + device + " 类型：" + deviceType);
                    // Intermediate states such as connecting or disconnecting match neither branch
                    // and change nothing.
                    if (blueConnectionState == BluetoothAdapter.STATE_CONNECTED) {
                        switch (deviceType) {
                            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                                StarLog.d(TAG, "蓝牙设备为：可穿戴耳机");
                                // A wired headset keeps priority even when a Bluetooth headset has
                                // just connected, matching the order used by chooseAudioDevice.
                                if(checkLineConnectedHeadset()){
                                    setAudioDeviceInternal(AudioDevice.WIRED_HEADSET);
                                }else {
                                    setAudioDeviceInternal(AudioDevice.BLUETOOTH);
                                }
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                                StarLog.d(TAG, "蓝牙设备为：麦克风");
                                break;
                        }
                        //State为已连接的状态
                        StarLog.d(TAG,"蓝牙设备已连接");
                    } else if (blueConnectionState == BluetoothAdapter.STATE_DISCONNECTED) {

                        switch (deviceType) {
                            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                                StarLog.d(TAG, "蓝牙设备为：可穿戴耳机");
                                // On a Bluetooth headset disconnect the fallback order is wired
                                // headset, then loudspeaker.
                                if(checkLineConnectedHeadset()){
                                    setAudioDeviceInternal(AudioDevice.WIRED_HEADSET);
                                }else {
                                    setAudioDeviceInternal(AudioDevice.SPEAKER_PHONE);
                                }
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                                StarLog.d(TAG, "蓝牙设备为：麦克风");
                                break;
                        }
                        StarLog.d(TAG,"蓝牙设备已断开");
                    }
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED:
                    // SCO events are acted on only when the device supports SCO outside a phone
                    // call. A connected state completes the startBluetoothSco request made by
                    // setAudioDeviceInternal for BLUETOOTH by turning SCO routing on; a
                    // disconnected or error state turns it off and stops SCO, but only if it is
                    // currently on.
                    if(audioManager.isBluetoothScoAvailableOffCall()) {
                        int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                                -1);
                        if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
                            audioManager.setBluetoothScoOn(true);
                        } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState
                                || AudioManager.SCO_AUDIO_STATE_ERROR == scoState) {
                            if (audioManager.isBluetoothScoOn()) {
                                audioManager.setBluetoothScoOn(false);
                                audioManager.stopBluetoothSco();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
