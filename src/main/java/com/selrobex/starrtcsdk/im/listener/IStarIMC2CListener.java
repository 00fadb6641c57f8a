/*
 * Notifies one-to-one chat events: an incoming message, and send success or failure identified by
 * local message index.
 */
package com.selrobex.starrtcsdk.im.listener;

import com.selrobex.starrtcsdk.im.message.StarIMMessage;

public interface IStarIMC2CListener {
    public void onNewMessage(StarIMMessage message);
    public void onSendMessageSuccess(int msgIndex);
    public void onSendMessageFailed(int msgIndex);
}
