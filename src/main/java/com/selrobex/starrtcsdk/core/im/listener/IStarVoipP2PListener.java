package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Callbacks for a direct peer connection. SDP offers, answers and ICE candidates arrive as
 * strings.
 */
public interface IStarVoipP2PListener {
    void onAvailabilityChanged(Boolean avail);
    void onConnected();
    void onPeerJoined(String peerId);
    void onDataReceived(byte[] data);
    void onDisconnected();
    void onPeerLeft(String peerId);
    void onStarted();
    void onOfferReceived(String sdp);
    void onStopped();
    void onAnswerReceived(String sdp);
    void onIceCandidate(String candidate);
    void onCallRefused(String peerId);
    void onCallHangup(String peerId);
    void onCallBusy(String peerId);
    void onCallTimeout(String peerId);
    void onCallCancelled(String peerId);
}
