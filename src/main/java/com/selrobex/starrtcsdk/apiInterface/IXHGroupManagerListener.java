/*
 * Receives group events: every callback except onReceivedMessage is passed the groupId it
 * concerns.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHGroupManagerListener {
    /**
     * num is the member count for groupId.
     */
    void onMembersUpdeted(String groupId, int num);

    void onSelfKicked(String groupId);

    void onGroupDeleted(String groupId);

    void onReceivedMessage(XHIMMessage message);
}
