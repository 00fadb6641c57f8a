/*
 * Callbacks for voice calls. Call request and response results pass the peer id as a String.
 * Incoming call signals such as invite, refuse, hangup and busy arrive as whole XHIMMessage
 * objects. Raw data arrives as bytes and transport state as an int.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarVoipListener {
    void onAvailabilityChanged(Boolean available);
    void onCallingOk(String fromId);
    void onCallingFailed(String fromId);
    void onResponseOk(String fromId);
    void onResponseFailed(String fromId);
    void onInviteMessage(XHIMMessage message);
    void onAudioInviteMessage(XHIMMessage message);
    void onRefuseMessage(XHIMMessage message);
    void onMissedCallMessage(XHIMMessage message);
    void onHangupMessage(XHIMMessage message);
    void onBusyMessage(XHIMMessage message);
    void onConnectMessage(XHIMMessage message);
    void onCallTimeout(String fromId);
    void onCallCancelled(String fromId);
    void onDataReceived(byte[] data);
    void onTransStateChanged(int state);
}
