/*
 * Connects one-to-one messaging between the app and the shared core. Sends go to the core. An
 * adapter registered with the core passes received messages to the app's listener and turns sent
 * or failed reports into the stored result callbacks. Each send stores its callback under
 * "sendMessage" plus the message index counter, and the core's report for that index completes it.
 * clear drops the singleton, unregisters the adapter and empties the callbacks.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * One-to-one messages. Send results arrive as core events keyed by the message index, and only
 * while a listener has been added.
 */
@KeepMe
public class XHChatManager implements IXHChatManager {
    /**
     * getInstance builds this lazily and clear resets it, so the next getInstance after clear
     * returns a new manager.
     */
    private static XHChatManager instance;
    /**
     * The adapter reads this through XHChatManager.this on every event, so once clear sets it to
     * null, no more messages reach the app.
     */
    private IXHChatManagerListener chatManagerListener;
    /**
     * This is the adapter registered with the core, and clear unregisters it.
     */
    private IStarIMC2CListener c2cListener;
    private SelroBexCore core = SelroBexCore.getInstance();
    private XHResultCallbacks callbacks = new XHResultCallbacks();

    public static XHChatManager getInstance() {
        if (instance == null) {
            instance = new XHChatManager();
        }
        return instance;
    }

    private XHChatManager() {}

    public void clear() {
        instance = null;
        if (c2cListener != null) {
            core.removeC2CListener(c2cListener);
        }
        chatManagerListener = null;
        core = null;
        callbacks.clear();
    }

    public void addListener(IXHChatManagerListener chatManagerListener) {
        this.chatManagerListener = chatManagerListener;
        // Each call builds a new adapter and registers it, and this field keeps the latest one for
        // clear to remove.
        c2cListener = new IStarIMC2CListener() {
            @Override
            public void onMessageReceived(XHIMMessage message) {
                if (XHChatManager.this.chatManagerListener != null) {
                    XHChatManager.this.chatManagerListener.onReceivedMessage(message);
                }
            }

            @Override
            public void onSystemMessageReceived(XHIMMessage message) {
                if (XHChatManager.this.chatManagerListener != null) {
                    XHChatManager.this.chatManagerListener.onReceivedSystemMessage(message);
                }
            }

            @Override
            public void onMessageSent(int msgIndex) {
                // The core reports a sent message here, by its index.
                callbacks.complete("sendMessage" + msgIndex, true, msgIndex);
            }

            @Override
            public void onMessageFailed(int msgIndex) {
                // Failure reports carry the index as text and success reports carry it as an int,
                // so index 7 yields 7 on success or "7" on failure.
                callbacks.complete("sendMessage" + msgIndex, false, msgIndex + "");
            }
        };
        core.addC2CListener(c2cListener);
    }

    public XHIMMessage sendMessage(String toId, String xml, IXHResultCallback cb) {
        // The counter is read before the core builds the message with it.
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendMessage(toId, xml);
    }

    public XHIMMessage sendOnlineMessage(String toId, String xml, IXHResultCallback cb) {
        // This uses the same sendMessage key and counter as sendMessage, so its result arrives
        // through the same onMessageSent and onMessageFailed events. With the counter at 7, the
        // key is sendMessage7.
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendOnlineMessage(toId, xml);
    }
}
