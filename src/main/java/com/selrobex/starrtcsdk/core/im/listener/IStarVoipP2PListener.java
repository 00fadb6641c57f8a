/*
 * Apart from the call signals, link events such as onConnected, onStarted and onLinkFailed take no
 * arguments. Data arrives as raw bytes, and availability is a boxed Boolean, so it can be null.
 */
package com.selrobex.starrtcsdk.core.im.listener;

/**
 * Callbacks for a direct peer connection. Call signals arrive with the peer's id.
 */
public interface IStarVoipP2PListener {
    void onAvailabilityChanged(Boolean avail);
    void onConnected();
    void onInvite(String peerId);
    void onDataReceived(byte[] data);
    void onDisconnected();
    void onAudioInvite(String peerId);
    void onStarted();
    void onRefuse(String peerId);
    void onLinkFailed();
    void onHangup(String peerId);
    void onBusy(String peerId);
    void onConnect(String peerId);
    void onCallHangup(String peerId);
    void onCallBusy(String peerId);
    void onCallTimeout(String peerId);
    void onCallCancelled(String peerId);
}
