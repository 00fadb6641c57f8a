/*
 * Receives peer-to-peer call events: every call state callback carries a callId, while errors and
 * raw data bytes do not.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHVoipP2PManagerListener {
    void onCalling(String callId);

    void onAudioCalling(String callId);

    void onCancled(String callId);

    void onRefused(String callId);

    void onBusy(String callId);

    void onConnected(String callId);

    void onHangup(String callId);

    void onError(String errMsg);

    /**
     * The raw bytes arrive without a callId.
     */
    void onReceiveRealtimeData(byte[] data);
}
