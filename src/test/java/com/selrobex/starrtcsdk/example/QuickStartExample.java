/*
 * Walks the quick start under Robolectric. It resets the shadow server, starts the stub HTTP
 * server, points every server URL of a config at it and starts the SDK as alice with a main-looper
 * handler. It then logs in, sends alice a message from herself and waits for it to come back. Each
 * wait idles the main looper and sleeps 10 ms until the needed state appears; neither loop has a
 * time limit.
 */
package com.selrobex.starrtcsdk.example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHCustomConfig;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;
import com.selrobex.starrtcsdk.stubs.StubHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's quick start: starts the SDK against the stand-in servers, logs in, sends itself a
 * message and prints what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartExample {
    /**
     * volatile so that the listener's write, from whatever thread delivers it, is seen by the
     * polling loop.
     */
    private volatile String received;

    @Test
    public void run() throws Exception {
        // Users left online by an earlier test in the same JVM are cleared, because the shadow's
        // state is static.
        ShadowStarSocket.reset();
        StubHttpServer.start();
        Context context = RuntimeEnvironment.getApplication();

        XHCustomConfig config = new XHCustomConfig(context);
        config.setAppId("demo");
        config.setLoginServerUrl(StubHttpServer.loginUrl());
        // The three schedule URLs all point at the same stub endpoint.
        config.setImScheduleUrl(StubHttpServer.scheduleUrl());
        config.setLiveSrcScheduleUrl(StubHttpServer.scheduleUrl());
        config.setLiveVdnScheduleUrl(StubHttpServer.scheduleUrl());
        XHClient.getInstance().initSDK(context, config, "alice", null, new Handler(Looper.getMainLooper()));

        XHClient.getInstance().getLoginManager().addListener(null);
        XHClient.getInstance().getLoginManager().login("alice", new IXHResultCallback() {
            @Override
            public void success(Object data) {
                System.out.println("logged in");
            }

            @Override
            public void failed(String errMsg) {
                System.out.println("login failed: " + errMsg);
            }
        });
        while (!XHClient.getInstance().getIsOnline()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        XHClient.getInstance().getChatManager().addListener(new IXHChatManagerListener() {
            @Override
            public void onReceivedMessage(XHIMMessage message) {
                received = message.fromId + ": " + message.contentData;
            }

            @Override
            public void onReceivedSystemMessage(XHIMMessage message) {
            }
        });
        // The shadow's sendMsg finds the receiver online with a socket of her own, so the message
        // comes straight back to alice's listener.
        XHClient.getInstance().getChatManager().sendMessage("alice", "hello, me", null);
        while (received == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("received " + received);
        XHClient.getInstance().getLoginManager().logout();
    }
}
