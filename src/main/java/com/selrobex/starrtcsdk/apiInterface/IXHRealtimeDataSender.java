/*
 * Sends one block of real-time data, given as a byte array, per call.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHRealtimeDataSender {
    void sendRealtimeData(byte[] data);
}
