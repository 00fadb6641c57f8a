package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;


/**
 * One call at a time through the VoIP server. The call signals travel as online messages:
 * 1000 call, 1100 audio call, 1001 refuse, 1002 hang up, 1003 busy, 1004 accept. The peer's
 * business index keys the call's surface and pusher in the core. Core events arrive only after
 * addListener; onCalling and onAudioCalling come on a thread of their own, the others on the
 * Handler given to initSDK.
 */
@KeepMe
public class XHVoipManager implements IXHVoipManager {
    private static XHVoipManager instance;
    private IXHVoipManagerListener voipManagerListener;
    private IStarVoipListener voipListener;
    private SelroBexCore core = SelroBexCore.getInstance();
    private XHConstants.XHRtcMediaTypeEnum rtcMediaType = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    private boolean viewsSet;
    private StarPlayer localPlayer;
    private StarPlayer remotePlayer;
    // The peer of the current call, its pusher once this side calls or accepts, and whether the
    // server has connected it.
    private String callId;
    private StarVideoPusher pusher;
    private boolean connected;
    private XHResultCallbacks callbacks = new XHResultCallbacks();

    public static XHVoipManager getInstance() {
        if (instance == null) {
            instance = new XHVoipManager();
        }
        return instance;
    }

    private XHVoipManager() {}

    public void clear() {
        instance = null;
        if (voipListener != null) {
            core.removeVoipListener(voipListener);
        }
        voipManagerListener = null;
        core = null;
        callbacks.clear();
    }

    public void addListener(IXHVoipManagerListener listener) {
        this.voipManagerListener = listener;
        voipListener = new IStarVoipListener() {
            @Override
            public void onAvailabilityChanged(Boolean available) {
                // The players of setupView are ready, or one of them failed.
                if (available) {
                    callbacks.complete("setupView", true, null);
                } else {
                    error("setupView", "view error");
                }
            }

            @Override
            public void onCallingOk(String videoSize) {
                // The callee answered: the server connected the call and the core starts pushing.
                connected = true;
                callbacks.complete("call", true, callId);
                if (voipManagerListener != null) {
                    voipManagerListener.onConnected(callId);
                }
            }

            @Override
            public void onCallingFailed(String errMsg) {
                // The server could not place the call.
                error("call", errMsg);
            }

            @Override
            public void onResponseOk(String videoSize) {
                // This side's answer went through: the call is connected.
                connected = true;
                callbacks.complete("accept", true, callId);
                if (voipManagerListener != null) {
                    voipManagerListener.onConnected(callId);
                }
            }

            @Override
            public void onResponseFailed(String errMsg) {
                // The server refused this side's answer.
                error("accept", errMsg);
            }

            @Override
            public void onInviteMessage(XHIMMessage message) {
                callId = message.fromId;
                connected = false;
                if (voipManagerListener != null) {
                    voipManagerListener.onCalling(message.fromId);
                }
            }

            @Override
            public void onAudioInviteMessage(XHIMMessage message) {
                // 1100: an audio call.
                callId = message.fromId;
                connected = false;
                if (voipManagerListener != null) {
                    voipManagerListener.onAudioCalling(message.fromId);
                }
            }

            @Override
            public void onRefuseMessage(XHIMMessage message) {
                endCall("refused");
                if (voipManagerListener != null) {
                    voipManagerListener.onRefused(message.fromId);
                }
            }

            @Override
            public void onMissedCallMessage(XHIMMessage message) {
                // A call from someone else during this call: the core answered it busy.
                if (voipManagerListener != null) {
                    voipManagerListener.onMiss(message.fromId);
                }
            }

            @Override
            public void onHangupMessage(XHIMMessage message) {
                // 1002: the peer hung up, or cancelled before the call was connected.
                boolean wasConnected = connected;
                endCall("cancelled");
                if (voipManagerListener != null) {
                    if (wasConnected) {
                        voipManagerListener.onHangup(message.fromId);
                    } else {
                        voipManagerListener.onCancled(message.fromId);
                    }
                }
            }

            @Override
            public void onBusyMessage(XHIMMessage message) {
                // 1003: the peer is busy.
                endCall("busy");
                if (voipManagerListener != null) {
                    voipManagerListener.onBusy(message.fromId);
                }
            }

            @Override
            public void onConnectMessage(XHIMMessage message) {
                // 1004: the peer accepted; the server's connect event follows.
            }

            @Override
            public void onCallTimeout(String errMsg) {
                if (!callbacks.complete("accept", false, errMsg)) {
                    error("call", errMsg);
                }
            }

            @Override
            public void onCallCancelled(String peerId) {
                // The server stopped the call; the core has already torn it down.
            }

            @Override
            public void onDataReceived(byte[] data) {
                if (voipManagerListener != null) {
                    voipManagerListener.onReceiveRealtimeData(data);
                }
            }

            @Override
            public void onTransStateChanged(int state) {
                if (voipManagerListener != null) {
                    voipManagerListener.onTransStateChanged(state);
                }
            }
        };
        core.addVoipListener(voipListener);
    }

    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum) {
        rtcMediaType = rtcMediaEnum;
    }

    public XHConstants.XHRtcMediaTypeEnum getRtcMediaType() {
        return rtcMediaType;
    }

    public void switchCamera() {
        core.switchCamera();
    }

    public void switchCamera(int id) {
        core.switchCameraById(id);
    }

    /**
     * The players are bound to the call's surface when the call starts (at once if it already
     * has); cb answers when both are ready.
     */
    public void setupView(StarPlayer localPlayer, StarPlayer remotePlayer, IXHResultCallback cb) {
        this.localPlayer = localPlayer;
        this.remotePlayer = remotePlayer;
        viewsSet = true;
        callbacks.put("setupView", cb);
        if (pusher != null) {
            core.bindVideoPlayers(BusinessIndexUtils.getIndex(callId), localPlayer, remotePlayer);
        }
    }

    /**
     * cb succeeds when the callee answers and fails when the call ends otherwise.
     */
    public void call(Context context, String toUserId, IXHResultCallback cb) {
        int index = prepareCall(context, toUserId, "call", cb, rtcMediaType);
        core.startLiveVideoPush(index, toUserId, pusher);
    }

    public void audioCall(Context context, String toUserId, IXHResultCallback cb) {
        int index = prepareCall(context, toUserId, "call", cb, XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY);
        core.startLiveVideoPushAudioOnly(index, toUserId, pusher);
    }

    public void cancel(IXHResultCallback cb) {
        core.hangupVoip(BusinessIndexUtils.getIndex(callId), callId, pusher);
        endCall("cancelled");
        succeed(cb);
    }

    /**
     * Answers with the media type set by setRtcMediaType.
     */
    public void accept(Context context, String callId, IXHResultCallback cb) {
        int index = prepareCall(context, callId, "accept", cb, rtcMediaType);
        core.sendVoipCallRequest(index, callId, pusher);
    }

    public void refuse(IXHResultCallback cb) {
        core.refuseVoip(BusinessIndexUtils.getIndex(callId), callId, pusher);
        endCall("refused");
        succeed(cb);
    }

    public void hangup(IXHResultCallback cb) {
        core.hangupVoip(BusinessIndexUtils.getIndex(callId), callId, pusher);
        endCall("hangup");
        succeed(cb);
    }

    public void setAudioEnable(Boolean ischeck) {
        core.enableRuntimeAudio(ischeck ? 1 : 0);
    }

    public void setVideoEnable(Boolean ischeck) {
        core.enableRuntimeVideo(ischeck ? 1 : 0);
    }

    /**
     * Builds the call's pusher (started by the core once the call is connected) and binds the
     * players; returns the peer's business index.
     */
    private int prepareCall(Context context, String peerId, String key, IXHResultCallback cb, XHConstants.XHRtcMediaTypeEnum type) {
        callId = peerId;
        connected = false;
        callbacks.put(key, cb);
        int index = BusinessIndexUtils.getIndex(peerId);
        core.setMediaType(type);
        pusher = new StarVideoPusher(context.getApplicationContext(), new StarAudioConfig(), SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP", type, index);
        pusher.setRecorder(new XHCameraRecorder());
        if (viewsSet) {
            core.bindVideoPlayers(index, localPlayer, remotePlayer);
        }
        return index;
    }

    /**
     * Fails a call or answer still waiting to connect, and forgets the call.
     */
    private void endCall(String reason) {
        callbacks.complete("call", false, reason);
        callbacks.complete("accept", false, reason);
        callId = null;
        connected = false;
        pusher = null;
    }

    /**
     * An error goes to the pending callback of key, or else to the listener.
     */
    private void error(String key, String errMsg) {
        if (!callbacks.complete(key, false, errMsg) && voipManagerListener != null) {
            voipManagerListener.onError(errMsg);
        }
    }

    private void succeed(IXHResultCallback cb) {
        if (cb != null) {
            cb.success(null);
        }
    }
}
