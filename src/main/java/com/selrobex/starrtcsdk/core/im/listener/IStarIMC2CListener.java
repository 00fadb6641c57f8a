package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks for one-to-one chat. Messages arrive as XHIMMessage objects, and send results as the
 * sent message's index.
 */
public interface IStarIMC2CListener {
    void onMessageReceived(XHIMMessage message);
    void onSystemMessageReceived(XHIMMessage message);
    void onMessageSent(int msgIndex);
    void onMessageFailed(int msgIndex);
}
