/*
 * Drives the client-level API against socket and HTTP stubs. It covers logging in and out in
 * several modes, counting and listing online users, chatting to oneself and to an absent user, and
 * uploading the log directory. Each test makes an SDK call with a Result, blocks on await() for
 * the success flag, then reads value or error. State that arrives later, such as the online flag
 * or received messages, is polled with waitFor. ShadowStarSocket keeps its own record of who is
 * online, so its checks confirm what reached the connection layer and not only the client's flag.
 * After a logout, startAgain runs before the next login.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;
import com.selrobex.starrtcsdk.stubs.StubHttpServer;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ClientTest extends SdkTestSupport {

    @Test
    public void logsInAndOut() throws Exception {
        assertFalse(XHClient.getInstance().getIsOnline());
        login();
        assertTrue(XHClient.getInstance().getIsOnline());
        assertTrue(ShadowStarSocket.isOnline(me));
        XHClient.getInstance().getLoginManager().logout();
        assertFalse(ShadowStarSocket.isOnline(me));
        // A logout while the connection thread still talks to the login server stops that thread.
        startAgain();
        XHClient.getInstance().getLoginManager().login(me, new Result());
        XHClient.getInstance().getLoginManager().logout();
        // Without this wait the check could run before the stopped thread had any chance to put
        // the user online, and would prove nothing.
        Thread.sleep(500);
        assertFalse(ShadowStarSocket.isOnline(me));
    }

    @Test
    public void publicAndFreeLoginsSucceed() {
        XHClient.getInstance().getLoginManager().addListener(null);
        Result publicLogin = new Result();
        XHClient.getInstance().getLoginManager().loginPublic(publicLogin);
        assertTrue(publicLogin.await());
        // The online flag is polled rather than asserted at once, since it may turn on after the
        // login callback has fired.
        waitFor(() -> XHClient.getInstance().getIsOnline());
        XHClient.getInstance().getLoginManager().logout();
        // The SDK is initialised again after the logout before the second, free login is tried.
        startAgain();
        Result freeLogin = new Result();
        XHClient.getInstance().getLoginManager().loginFree(freeLogin);
        assertTrue(freeLogin.await());
        waitFor(() -> XHClient.getInstance().getIsOnline());
    }

    @Test
    public void refusedLoginFails() {
        XHClient.getInstance().getLoginManager().addListener(null);
        Result result = new Result();
        XHClient.getInstance().getLoginManager().login("", result);
        // A refused login makes await() return false, and the client must stay offline as well.
        assertFalse(result.await());
        assertFalse(XHClient.getInstance().getIsOnline());
    }

    @Test
    public void countsAndListsAliveUsers() throws Exception {
        ShadowStarSocket.addUser("bob");
        login();
        Result num = new Result();
        XHClient.getInstance().getAliveUserNum(num);
        assertTrue(num.await());
        // The count is two: bob, added to the stub before login, and this user.
        assertEquals(2, ((Number) num.value).intValue());
        Result list = new Result();
        XHClient.getInstance().getAliveUserList(1, list);
        assertTrue(list.await());
        assertTrue(list.value.toString().contains("bob"));
        Result outOfRange = new Result();
        // An index of 0 is reported as a failure, while index 1 returned a list holding bob.
        XHClient.getInstance().getAliveUserList(0, outOfRange);
        assertFalse(outOfRange.await());
    }

    @Test
    public void messageToSelfArrivesWithItsText() {
        login();
        final List<XHIMMessage> received = new ArrayList<>();
        XHClient.getInstance().getChatManager().addListener(new IXHChatManagerListener() {
            @Override
            public void onReceivedMessage(XHIMMessage message) {
                received.add(message);
            }

            @Override
            public void onReceivedSystemMessage(XHIMMessage message) {
            }
        });
        Result sent = new Result();
        XHIMMessage msg = XHClient.getInstance().getChatManager().sendMessage(me, "hello", sent);
        assertTrue(sent.await());
        // The send result's value equals the index of the message that sendMessage returned, tying
        // the callback to that message.
        assertEquals(msg.msgIndex, sent.value);
        // The echo arrives later through the chat listener, so the list is polled before it is
        // read.
        waitFor(() -> !received.isEmpty());
        assertEquals("hello", received.get(0).contentData);
        assertEquals(me, received.get(0).fromId);
    }

    @Test
    public void onlineMessageToOfflineUserFails() {
        login();
        XHClient.getInstance().getChatManager().addListener(null);
        Result sent = new Result();
        // An online-only send to a user the stub does not know must report failure.
        XHClient.getInstance().getChatManager().sendOnlineMessage("nobody", "hello", sent);
        assertFalse(sent.await());
    }

    @Test
    public void uploadsLogs() throws Exception {
        File dir = new File(context.getFilesDir(), "logs");
        config.setLogDirPath(dir.getPath());
        // Appending a known line to star.rtc in the configured log directory gives the upload
        // something to look for.
        try (FileWriter w = new FileWriter(new File(dir, "star.rtc"), true)) {
            w.write("log line");
        }
        // Any earlier upload for this user is deleted so that an old file cannot satisfy the wait
        // below.
        new File(StubHttpServer.UPLOADS, me).delete();
        config.uploadLogs();
        waitFor(() -> StubHttpServer.uploaded(me) != null && new String(StubHttpServer.uploaded(me)).contains("log line"));
    }

    /** Starts the SDK again after a logout, as an app does. */
    private void startAgain() {
        // Passes a fresh Handler on the main looper and then re-registers a login listener, the
        // same steps a test needs before logging in again.
        XHClient.getInstance().initSDK(context, config, me, null, new android.os.Handler(android.os.Looper.getMainLooper()));
        XHClient.getInstance().getLoginManager().addListener(null);
    }
}
