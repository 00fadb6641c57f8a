/*
 * Callback for incoming chat messages: ordinary ones arrive through onReceivedMessage and system
 * messages through onReceivedSystemMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatManagerListener {
    void onReceivedMessage(XHIMMessage message);

    void onReceivedSystemMessage(XHIMMessage message);
}
