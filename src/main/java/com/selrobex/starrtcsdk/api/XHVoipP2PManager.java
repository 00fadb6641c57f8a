package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;


/**
 * One call at a time over the direct link, which XHCustomConfig.initStarDirectLink starts. The
 * call signals go straight to the peer: 1000 call, 1100 audio call, 1001 refuse, 1002 hang up,
 * 1003 busy, 1004 accept. On 1004 the caller links to the callee; both sides push once the link
 * is up. Core events arrive only after addListener. The core reports no realtime data over the
 * link, so onReceiveRealtimeData is never called.
 */
@KeepMe
public class XHVoipP2PManager implements IXHVoipP2PManager {
    private static XHVoipP2PManager instance;
    private IXHVoipP2PManagerListener voipP2PManagerListener;
    private SelroBexCore core = SelroBexCore.getInstance();
    private XHConstants.XHRtcMediaTypeEnum rtcMediaType = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    private boolean viewsSet;
    private StarPlayer localPlayer;
    private StarPlayer remotePlayer;
    // The peer of the current call, its pusher once the call is accepted, and whether the link
    // is up.
    private String callId;
    private StarVideoPusher pusher;
    private boolean connected;
    // Set while this side has called or accepted; the pusher is built with it.
    private Context context;
    private XHResultCallbacks callbacks = new XHResultCallbacks();

    public static XHVoipP2PManager getInstance() {
        if (instance == null) {
            instance = new XHVoipP2PManager();
        }
        return instance;
    }

    private XHVoipP2PManager() {}

    public void clear() {
        instance = null;
        core.removeVoipP2PListener(null);
        voipP2PManagerListener = null;
        core = null;
        callbacks.clear();
    }

    public void addListener(IXHVoipP2PManagerListener listener) {
        this.voipP2PManagerListener = listener;
        core.addVoipP2PListener(new IStarVoipP2PListener() {
            @Override
            public void onAvailabilityChanged(Boolean avail) {
                if (avail) {
                    callbacks.complete("setupView", true, null);
                } else {
                    error("setupView", "view error");
                }
            }

            @Override
            public void onInvite(String peerId) {
                incoming(peerId, false);
            }

            @Override
            public void onAudioInvite(String peerId) {
                // 1100: an audio call.
                incoming(peerId, true);
            }

            @Override
            public void onRefuse(String peerId) {
                endCall("refused");
                if (voipP2PManagerListener != null) {
                    voipP2PManagerListener.onRefused(peerId);
                }
            }

            @Override
            public void onHangup(String peerId) {
                // 1002: the peer hung up, or cancelled before the call was connected.
                boolean wasConnected = connected;
                endCall("cancelled");
                if (voipP2PManagerListener != null) {
                    if (wasConnected) {
                        voipP2PManagerListener.onHangup(peerId);
                    } else {
                        voipP2PManagerListener.onCancled(peerId);
                    }
                }
            }

            @Override
            public void onBusy(String peerId) {
                // 1003: the peer is busy.
                endCall("busy");
                if (voipP2PManagerListener != null) {
                    voipP2PManagerListener.onBusy(peerId);
                }
            }

            @Override
            public void onConnect(String peerId) {
                // 1004: the callee accepted; link to it.
                createPusher(peerId);
                core.startP2PVideoPush(BusinessIndexUtils.getIndex(peerId), peerId, pusher);
            }

            @Override
            public void onStarted() {
                // The link to the peer is up.
                connected = true;
                if (pusher != null) {
                    pusher.start();
                }
                if (!callbacks.complete("call", true, callId)) {
                    callbacks.complete("accept", true, callId);
                }
                if (voipP2PManagerListener != null) {
                    voipP2PManagerListener.onConnected(callId);
                }
            }

            @Override
            public void onLinkFailed() {
                linkError("p2p connect failed");
            }

            @Override
            public void onCallTimeout(String errMsg) {
                linkError(errMsg);
            }

            @Override
            public void onCallCancelled(String peerId) {
                // The core stopped the call locally.
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDataReceived(byte[] data) {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onCallHangup(String peerId) {
            }

            @Override
            public void onCallBusy(String peerId) {
            }
        });
    }

    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum) {
        rtcMediaType = rtcMediaEnum;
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
        if (context != null) {
            core.bindVoipPlayers(BusinessIndexUtils.getIndex(callId), localPlayer, remotePlayer);
        }
    }

    /**
     * Calls with the media type set by setRtcMediaType (audio only sends the audio call signal).
     * cb succeeds when the link to the callee is up and fails when the call ends otherwise.
     */
    public void call(Context context, String toUserId, IXHResultCallback cb) {
        int index = startCall(context, toUserId, "call", cb);
        if (rtcMediaType == XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY) {
            core.sendP2PCallEnd(index, toUserId);
        } else {
            core.sendP2PCallCancel(index, toUserId);
        }
    }

    public void cancel(IXHResultCallback cb) {
        hangup(cb);
    }

    public void accept(Context context, String callId, IXHResultCallback cb) {
        int index = startCall(context, callId, "accept", cb);
        createPusher(callId);
        core.startP2PCallWithTimeout(index, callId, pusher);
    }

    public void refuse(IXHResultCallback cb) {
        core.refuseP2PCall(BusinessIndexUtils.getIndex(callId), callId);
        endCall("refused");
        succeed(cb);
    }

    public void hangup(IXHResultCallback cb) {
        core.sendP2PCallHangup(BusinessIndexUtils.getIndex(callId), callId);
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
     * Ends a call in progress without telling the peer, and stops the direct link.
     */
    public void exit() {
        if (callId != null) {
            core.stopVoipAndNotify(BusinessIndexUtils.getIndex(callId), false);
            endCall("exit");
        }
        core.stopVoipDirectLink();
    }

    /**
     * A call signal from peerId. During a call with someone else it is answered busy.
     */
    private void incoming(String peerId, boolean audioOnly) {
        if (callId != null && !callId.equals(peerId)) {
            core.sendP2PCallBusy(BusinessIndexUtils.getIndex(peerId), peerId);
            return;
        }
        callId = peerId;
        connected = false;
        if (voipP2PManagerListener != null) {
            if (audioOnly) {
                voipP2PManagerListener.onAudioCalling(peerId);
            } else {
                voipP2PManagerListener.onCalling(peerId);
            }
        }
    }

    private int startCall(Context context, String peerId, String key, IXHResultCallback cb) {
        this.context = context.getApplicationContext();
        callId = peerId;
        connected = false;
        callbacks.put(key, cb);
        int index = BusinessIndexUtils.getIndex(peerId);
        core.setMediaType(rtcMediaType);
        if (viewsSet) {
            core.bindVoipPlayers(index, localPlayer, remotePlayer);
        }
        return index;
    }

    /**
     * The pusher starts once the link is up.
     */
    private void createPusher(String peerId) {
        pusher = new StarVideoPusher(context, new StarAudioConfig(), SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP", rtcMediaType, BusinessIndexUtils.getIndex(peerId));
        pusher.setRecorder(new XHCameraRecorder());
    }

    /**
     * A link failure fails the pending call or answer, or else goes to the listener, and ends
     * the call.
     */
    private void linkError(String errMsg) {
        if (!callbacks.complete("call", false, errMsg)) {
            error("accept", errMsg);
        }
        if (callId != null) {
            core.stopVoipAndNotify(BusinessIndexUtils.getIndex(callId), false);
        }
        endCall(errMsg);
    }

    /**
     * Fails a call or answer still waiting for the link, and forgets the call.
     */
    private void endCall(String reason) {
        callbacks.complete("call", false, reason);
        callbacks.complete("accept", false, reason);
        callId = null;
        connected = false;
        pusher = null;
        context = null;
    }

    /**
     * An error goes to the pending callback of key, or else to the listener.
     */
    private void error(String key, String errMsg) {
        if (!callbacks.complete(key, false, errMsg) && voipP2PManagerListener != null) {
            voipP2PManagerListener.onError(errMsg);
        }
    }

    private void succeed(IXHResultCallback cb) {
        if (cb != null) {
            cb.success(null);
        }
    }
}
