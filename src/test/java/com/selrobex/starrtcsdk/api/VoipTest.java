/*
 * Drives VoIP calls through the server-based manager and, in the last four tests, through the P2P
 * manager, with ShadowStarSocket playing the servers and the far users. Outgoing signalling is
 * read back from the last JSON the shadow recorded for sendMsg (server) or
 * interface_sendMsgDataToFar (direct link), and lastSignal reduces it to "target:code". Incoming
 * signals come from deliver, deliverP2P or the shadow's callFrom, answerCall and linkP2P. Listener
 * callbacks land in events as "method:firstArgument", and tests wait on those strings. In the
 * assertions 1000 is a video call, 1100 an audio call, 1001 a refusal, 1002 a hang-up, 1003 busy
 * and 1004 an accept.
 */
package com.selrobex.starrtcsdk.api;

import android.graphics.SurfaceTexture;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Calls through the VoIP server and over the direct link, with "bob" and "carol" played by the
 * stand-in.
 */
public class VoipTest extends SdkTestSupport {
    private static final String IM = "sendMsg";
    private static final String P2P = "interface_sendMsgDataToFar";
    /**
     * Synchronized because adds come from whatever thread runs the listeners, while the test
     * thread reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private IXHVoipManager voip;

    @Before
    public void setUpCalls() {
        // bob and carol are online but have no socket of their own, so messages sent to them are
        // only recorded, and their replies must be played by hand.
        ShadowStarSocket.addUser("bob");
        ShadowStarSocket.addUser("carol");
        login();
        voip = XHClient.getInstance().getVoipManager(context);
        voip.addListener(recorder(IXHVoipManagerListener.class));
    }

    /** Lets the server's stop of the last call reach the core, which outlives the test. */
    @After
    public void letCallsEnd() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void outgoingVideoCallIsAnsweredAndHungUp() {
        Result views = new Result();
        voip.setupView(readyPlayer(), readyPlayer(), views);
        Result call = new Result();
        voip.call(context, "bob", call);
        // The 1000 signal goes out before anyone answers; bob never reacts, so answerCall below
        // plays his answer.
        waitFor(() -> "bob:1000".equals(lastSignal(IM)));
        assertTrue(views.await());
        // answerCall finds the call placed to bob, marks both sides as talking and calls
        // voipCallingOk on this socket, which completes the call's callback and raises
        // onConnected.
        ShadowStarSocket.answerCall("bob", me);
        assertTrue(call.await());
        assertTrue(events.contains("onConnected:bob"));
        // The pusher opens its stream once the call is connected.
        waitFor(() -> ShadowStarSocket.sent("sendAudioFrame") == 1);
        // The socket's recorder, started when the call was placed, sends the microphone's sound.
        waitFor(() -> ShadowStarSocket.sent("insertAudioRaw") > 0);
        // Hangup signals bob before returning, which is why the next assertion needs no wait.
        voip.hangup(null);
        assertEquals("bob:1002", lastSignal(IM));
    }

    @Test
    public void incomingCallIsAcceptedAndHungUpByTheCaller() {
        acceptCallFromBob();
        assertEquals("bob:1004", lastSignal(IM));
        assertTrue(events.contains("onConnected:bob"));
        // bob's 1002 reaches an accepted call, so the SDK reports onHangup rather than a cancel.
        deliver("bob", 1002);
        waitFor(() -> events.contains("onHangup:bob"));
    }

    @Test
    public void refusedCallTellsTheCallerAndTheNextCallRings() {
        // callFrom records bob's call to this user and delivers the 1000 message with the VoIP
        // server address.
        ShadowStarSocket.callFrom("bob", me, 1000);
        waitFor(() -> events.contains("onCalling:bob"));
        voip.refuse(null);
        assertEquals("bob:1001", lastSignal(IM));
        // A second call ringing after the refusal shows that refusing left no call behind.
        ShadowStarSocket.callFrom("carol", me, 1000);
        waitFor(() -> events.contains("onCalling:carol"));
        // The ringing call is refused so none is left open when the test ends.
        voip.refuse(null);
    }

    @Test
    public void audioCallSignalsAudioAndPushesAudioOnly() {
        Result call = new Result();
        voip.audioCall(context, "bob", call);
        waitFor(() -> "bob:1100".equals(lastSignal(IM)));
        ShadowStarSocket.answerCall("bob", me);
        assertTrue(call.await());
        waitFor(() -> ShadowStarSocket.sent("sendAudioFrame") == 1);
        // Index 11 of sendAudioFrame's recorded arguments is audioType, the twelfth parameter; an
        // audio call passes the ordinal of the audio-only media type.
        assertEquals(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_AUDIO_ONLY.ordinal(),
                ShadowStarSocket.lastSent("sendAudioFrame")[11]);
        voip.hangup(null);
    }

    @Test
    public void callToAUserWhoIsNotOnlineFailsAndLeavesNoCall() {
        Result call = new Result();
        // "nobody" was never added, so the shadow's voipCalling reports VOIP_USER_OFFLINE and then
        // stops, and the call fails.
        voip.call(context, "nobody", call);
        assertFalse(call.await());
        // A later incoming call still rings, so the failed attempt left no call state.
        ShadowStarSocket.callFrom("bob", me, 1000);
        waitFor(() -> events.contains("onCalling:bob"));
        voip.refuse(null);
    }

    @Test
    public void calleeRefusalFailsTheCall() {
        Result call = new Result();
        voip.call(context, "bob", call);
        waitFor(() -> "bob:1000".equals(lastSignal(IM)));
        // bob's 1001 arrives while the outgoing call rings, so the call fails and onRefused fires.
        deliver("bob", 1001);
        assertFalse(call.await());
        assertTrue(events.contains("onRefused:bob"));
    }

    @Test
    public void callerHangingUpBeforeTheAnswerIsACancel() {
        ShadowStarSocket.callFrom("bob", me, 1000);
        waitFor(() -> events.contains("onCalling:bob"));
        // A 1002 before the call is accepted is a cancel: onCancled fires and onHangup does not.
        deliver("bob", 1002);
        waitFor(() -> events.contains("onCancled:bob"));
        assertFalse(events.contains("onHangup:bob"));
    }

    @Test
    public void secondCallDuringACallIsAnsweredBusy() {
        acceptCallFromBob();
        // carol's call during bob's call is answered busy with 1003 and reported as onMiss. bob's
        // call stays up, since hangup still signals him.
        ShadowStarSocket.callFrom("carol", me, 1000);
        waitFor(() -> events.contains("onMiss:carol"));
        assertEquals("carol:1003", lastSignal(IM));
        voip.hangup(null);
        assertEquals("bob:1002", lastSignal(IM));
    }

    @Test
    public void peerToPeerCallIsConnectedAndHungUpAndASecondCallIsBusy() {
        // Registers this socket as a direct-link endpoint; without it, deliverP2P drops messages
        // addressed to this user.
        config.initStarDirectLink();
        IXHVoipP2PManager p2p = XHClient.getInstance().getVoipP2PManager(context);
        p2p.addListener(recorder(IXHVoipP2PManagerListener.class));
        Result views = new Result();
        p2p.setupView(readyPlayer(), readyPlayer(), views);
        Result call = new Result();
        p2p.call(context, "bob", call);
        // Unlike the server call, the P2P call signal is sent before call returns, so no wait is
        // needed.
        assertEquals("bob:1000", lastSignal(P2P));
        // bob's accept; the call is expected to succeed because addUser gave bob a direct-link
        // entry, which dave in the next test lacks.
        deliverP2P("bob", 1004);
        assertTrue(call.await());
        assertTrue(views.await());
        assertTrue(events.contains("onConnected:bob"));
        waitFor(() -> ShadowStarSocket.sent("sendAudioFrame") == 1);
        // carol's call during the P2P call is answered busy over the direct link and never rings.
        deliverP2P("carol", 1000);
        waitFor(() -> "carol:1003".equals(lastSignal(P2P)));
        assertFalse(events.contains("onCalling:carol"));
        p2p.hangup(null);
        assertEquals("bob:1002", lastSignal(P2P));
        // Stopping the link removes this socket's entry so it does not reach later tests.
        config.stopStarDircetLink();
    }

    @Test
    public void aFailedDirectLinkEndsTheCallAndTheNextCallRings() {
        config.initStarDirectLink();
        IXHVoipP2PManager p2p = XHClient.getInstance().getVoipP2PManager(context);
        p2p.addListener(recorder(IXHVoipP2PManagerListener.class));
        Result call = new Result();
        // dave has no direct-link entry, so linking to him after his accept fails and the call
        // fails.
        p2p.call(context, "dave", call);
        deliverP2P("dave", 1004);
        assertFalse(call.await());
        deliverP2P("carol", 1000);
        waitFor(() -> events.contains("onCalling:carol"));
        p2p.refuse(null);
        config.stopStarDircetLink();
    }

    @Test
    public void peerToPeerCallIsAcceptedAndExitLeavesTheLink() {
        config.initStarDirectLink();
        IXHVoipP2PManager p2p = XHClient.getInstance().getVoipP2PManager(context);
        p2p.addListener(recorder(IXHVoipP2PManagerListener.class));
        deliverP2P("bob", 1000);
        waitFor(() -> events.contains("onCalling:bob"));
        Result accept = new Result();
        p2p.accept(context, "bob", accept);
        assertEquals("bob:1004", lastSignal(P2P));
        // bob has no socket, so linkP2P plays his side connecting; it calls voipP2PConnectOK on
        // this socket, which completes the accept.
        ShadowStarSocket.linkP2P("bob", me);
        assertTrue(accept.await());
        assertTrue(events.contains("onConnected:bob"));
        p2p.exit();
        deliverP2P("bob", 1000);
        // The looper is run so that a late onCalling would already be recorded before the count,
        // which must stay at one.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Collections.frequency(events, "onCalling:bob"));
    }

    @Test
    public void refusingAPeerToPeerCallCrashesNoThread() throws Exception {
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread, including the one that closes the far link, are collected instead
        // of ending the run; the earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            config.initStarDirectLink();
            IXHVoipP2PManager p2p = XHClient.getInstance().getVoipP2PManager(context);
            p2p.addListener(recorder(IXHVoipP2PManagerListener.class));
            deliverP2P("bob", 1000);
            waitFor(() -> events.contains("onCalling:bob"));
            p2p.refuse(null);
            assertEquals("bob:1001", lastSignal(P2P));
            // The far link is closed 500 ms later on a thread of its own.
            Thread.sleep(700);
            // Comparing with an empty list makes a failure print the collected crashes.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private void acceptCallFromBob() {
        ShadowStarSocket.callFrom("bob", me, 1000);
        waitFor(() -> events.contains("onCalling:bob"));
        Result accept = new Result();
        voip.accept(context, "bob", accept);
        assertTrue(accept.await());
    }

    /**
     * A server control message without schedule info, as the far side sends for an answer, refusal
     * or hang-up.
     */
    private void deliver(String from, int code) {
        ShadowStarSocket.deliverMessage(from, me, StarIMMessageBuilder.createScheduleControlMessage(from, me, code, null).toJson());
    }

    private void deliverP2P(String from, int code) {
        ShadowStarSocket.deliverP2PMessage(from, me, StarIMMessageBuilder.createControlMessageWithData(from, me, code, null).toJson());
    }

    /** "to:code" of the last call signal sent through the given native, or null. */
    private static String lastSignal(String nativeName) {
        Object[] args = ShadowStarSocket.lastSent(nativeName);
        if (args == null) {
            return null;
        }
        try {
            // sendMsg is recorded as (to, msgJson), so the JSON is argument 1;
            // interface_sendMsgDataToFar is recorded as (msgData, length), so it is argument 0.
            JSONObject message = new JSONObject((String) args[nativeName.equals(IM) ? 1 : 0]);
            return message.getString("targetId") + ":" + message.getInt("code");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A listener that records each event as "method:argument". */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Only the first argument is recorded, so each listener method used must take at least
            // one: args is null for a method without arguments.
            events.add(method.getName() + ":" + args[0]);
            return null;
        }));
    }

    /** A player whose surface is ready, as the system reports once the view is shown. */
    private StarPlayer readyPlayer() {
        StarPlayer player = new StarPlayer(context);
        TextureVideoView view = (TextureVideoView) player.videoView;
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The surface is handed over and announced directly, at 640×480, because these views are
        // never shown on screen.
        view.onSurfaceTextureAvailable(texture, 640, 480);
        return player;
    }
}
