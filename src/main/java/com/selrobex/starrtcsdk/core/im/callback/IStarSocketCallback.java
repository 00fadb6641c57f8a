package com.selrobex.starrtcsdk.core.im.callback;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * Callbacks from the socket layer: incoming messages by kind, and events. onEvent passes an untyped
 * value, so receivers must cast it according to the key.
 */
public interface IStarSocketCallback {
    void onP2PMessage(XHIMMessage message);
    void onControlMessage(XHIMMessage message);
    void onGroupMessage(XHIMMessage message);
    void onChatMessage(XHIMMessage message);
    void onSystemMessage(XHIMMessage message);
    void onError(int code);
    void onEvent(String key, Object value);
}
