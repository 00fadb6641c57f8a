/*
 * Base class for Robolectric tests of the SDK. Before each test it resets the socket shadow,
 * starts the stub HTTP server and initializes XHClient with every server URL pointing at that
 * stub; after each test it logs out. login records login events and blocks until the SDK is
 * online. waitFor pumps the main looper until a condition holds or ten seconds pass, and Result
 * turns the result callback into something waitFor can poll.
 */
package com.selrobex.starrtcsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHCustomConfig;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHLoginManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;
import com.selrobex.starrtcsdk.stubs.StubHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the SDK as an app does, against the stand-ins of stubs/, as user "me".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected static final String APP_ID = "app";
    protected final String me = "me";
    protected Context context;
    protected XHCustomConfig config;
    /**
     * Names of login listener events in arrival order: connection state names, "kicked" and
     * "logout".
     */
    protected final List<String> loginEvents = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Reset before the server starts so that no socket state from a previous test carries into
        // this one.
        ShadowStarSocket.reset();
        StubHttpServer.start();
        context = RuntimeEnvironment.getApplication();
        config = new XHCustomConfig(context);
        config.setAppId(APP_ID);
        // The schedule services all share one stub endpoint; only the VoIP server gets the bare
        // address.
        config.setLoginServerUrl(StubHttpServer.loginUrl());
        config.setImScheduleUrl(StubHttpServer.scheduleUrl());
        config.setChatroomScheduleUrl(StubHttpServer.scheduleUrl());
        config.setLiveSrcScheduleUrl(StubHttpServer.scheduleUrl());
        config.setLiveVdnScheduleUrl(StubHttpServer.scheduleUrl());
        config.setVoipServerUrl(StubHttpServer.address());
        // Errors reported here are ignored; tests check for failures through Result instead.
        XHClient.getInstance().initSDK(context, config, me, new IXHErrorCallback() {
            @Override
            public void error(String errMsg, Object data) {
            }
        }, new Handler(Looper.getMainLooper()));
    }

    @After
    public void stopSdk() {
        // Runs after every test, including tests that never called login.
        XHClient.getInstance().getLoginManager().logout();
    }

    /** Logs in as "me" and waits until the SDK is online. */
    protected void login() {
        XHClient.getInstance().getLoginManager().addListener(new IXHLoginManagerListener() {
            @Override
            public void onConnectionStateChanged(XHConstants.XHSDKConnectionState state) {
                loginEvents.add(state.name());
            }

            @Override
            public void onKickedByOtherDeviceLogin() {
                loginEvents.add("kicked");
            }

            @Override
            public void onLogout() {
                loginEvents.add("logout");
            }
        });
        Result result = new Result();
        XHClient.getInstance().getLoginManager().login(me, result);
        // The assertion message carries the failure text that the login callback reported.
        assertTrue("login failed: " + result.error, result.await());
        // The callback answers the login server; the message server connects after it.
        waitFor(() -> XHClient.getInstance().getIsOnline());
    }

    /** Runs the main looper, where the SDK's events arrive, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured on the wall clock, ten seconds from the first check.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // Runs the tasks queued on the main looper, then sleeps briefly so that other
                // threads can make progress before the next check.
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition or by the sleep become test failures, so callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** A result callback that remembers its answer. */
    public static class Result implements IXHResultCallback {
        /**
         * Volatile so the polling thread sees answers written from another thread.
         */
        public volatile Object value;
        public volatile String error;
        public volatile boolean done;

        @Override
        public void success(Object object) {
            value = object;
            done = true;
        }

        @Override
        public void failed(String errMsg) {
            error = errMsg;
            done = true;
        }

        /** Waits for the answer; true when it was a success. */
        public boolean await() {
            waitFor(() -> done);
            // Success is judged by error alone, and only failed sets it.
            return error == null;
        }
    }
}
