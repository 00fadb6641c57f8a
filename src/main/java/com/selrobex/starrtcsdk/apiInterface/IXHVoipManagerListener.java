/*
 * Receives call events: the state-change callbacks carry a callId, while errors, realtime bytes
 * and transport state changes do not.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHVoipManagerListener {
    void onCalling(String callId);

    void onAudioCalling(String callId);

    void onCancled(String callId);

    void onRefused(String callId);

    void onBusy(String callId);

    void onMiss(String callId);

    void onConnected(String callId);

    void onHangup(String callId);

    /**
     * Gives only an error message, with no callId.
     */
    void onError(String errMsg);

    /**
     * The raw bytes arrive without a callId or stream id.
     */
    void onReceiveRealtimeData(byte[] data);

    /**
     * The state is reported as a plain int.
     */
    void onTransStateChanged(int state);
}
