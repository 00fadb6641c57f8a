/*
 * Receives decoded messages from the socket layer, split into control, one-to-one and group
 * messages, plus integer error codes and untyped dispatches.
 */
package com.selrobex.starrtcsdk.im.callback;

import com.selrobex.starrtcsdk.im.message.StarIMMessage;

/**
 * 用于Socket层的数据交互
 */
public interface IStarSocketCallback {
    void getControlMessage(final StarIMMessage message);
    void getC2CMessage(final StarIMMessage message);
    void getGroupMessage(final StarIMMessage message);
    void onError(final int code);
    void dispatch(String from, Object object);
}
