package com.selrobex.starrtcsdk.core.im.callback;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks from the socket layer about message delivery. onEvent passes an untyped value, so
 * receivers must cast it according to the key.
 */
public interface IStarSocketCallback {
    void onMessageReceived(XHIMMessage message);
    void onMessageSent(XHIMMessage message);
    void onMessageFailed(XHIMMessage message);
    void onMessageAcknowledged(XHIMMessage message);
    void onMessageRevoked(XHIMMessage message);
    void onError(int code);
    void onEvent(String key, Object value);
}
