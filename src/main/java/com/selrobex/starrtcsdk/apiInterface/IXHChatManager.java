/*
 * Declares one-to-one messaging: a listener hook, a reset, and two sends that each return an
 * XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatManager {
    void clear();

    void addListener(IXHChatManagerListener listener);

    /**
     * Both sends take a target id, an XML string and a result callback, and both return an
     * XHIMMessage.
     */
    XHIMMessage sendMessage(String toId, String xml, IXHResultCallback cb);

    XHIMMessage sendOnlineMessage(String toId, String xml, IXHResultCallback cb);
}
