package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks for one-to-one chat. Delivery results arrive as XHIMMessage objects, and errors and
 * status arrive as int codes.
 */
public interface IStarIMC2CListener {
    void onMessageReceived(XHIMMessage message);
    void onSystemMessageReceived(XHIMMessage message);
    void onError(int code);
    void onStatusChanged(int newStatus);
}
