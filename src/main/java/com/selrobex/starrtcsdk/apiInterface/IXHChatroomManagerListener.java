/*
 * Receives chatroom events: member counts, being kicked or muted, room closure, public and private
 * messages, and errors as plain strings.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatroomManagerListener {
    /**
     * num is a count of members, not a list.
     */
    void onMembersUpdated(int num);

    void onSelfKicked();

    void onSelfMuted(int minute);

    void onClosed();

    void onReceivedMessage(XHIMMessage message);

    void onReceivePrivateMessage(XHIMMessage message);

    void onError(String errorStr);
}
