/*
 * End-to-end tests of the chatroom manager against the socket shadow. A listener turns every
 * chatroom callback into a short text in a shared list, and the tests wait either for those texts
 * or for Result answers. The ok helper issues one request, fails the test unless it succeeds and
 * returns the Result so its value can be read. The tests cover messaging and the room lifecycle,
 * muting, keeping live-room messages apart from chatroom ones, the list store, joining an unknown
 * room and an unreachable schedule server.
 */
package com.selrobex.starrtcsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.*;

public class ChatroomTest extends SdkTestSupport {
    /**
     * Copy-on-write, so entries can be added and read from different threads without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private IXHChatroomManager rooms;

    @Test
    public void chatroomsWorkEndToEnd() {
        String id = create();
        waitFor(() -> events.contains("members 1"));
        // Bob joins through the shadow; the test then leaves and rejoins, and expects a count of
        // two members afterwards.
        ShadowStarSocket.joinChatroom(id, "bob");
        ok(r -> rooms.exitChatroom(id, r));
        ok(r -> rooms.joinChatroom(id, r));
        waitFor(() -> events.contains("members 2"));
        // A null recipient sends to the whole room, which is expected through onReceivedMessage;
        // naming me sends privately, which is expected through onReceivePrivateMessage.
        ShadowStarSocket.deliverChatroomMessage(id, "bob", null, fromBob("to all"));
        ShadowStarSocket.deliverChatroomMessage(id, "bob", me, fromBob("to me"));
        waitFor(() -> events.contains("message bob to all") && events.contains("private bob to me"));
        ok(r -> rooms.sendMessage("hello", r));
        ok(r -> rooms.sendPrivateMessage("bob", "hello bob", r));
        ok(r -> rooms.kickMember(id, "bob", r));
        ok(r -> rooms.deleteChatroom(id, r));
    }

    @Test
    public void mutedMemberCannotSendUntilUnmuted() {
        String id = create();
        // Mutes this client for 2, so its next message must be refused and the listener must
        // receive onSelfMuted with 2.
        ok(r -> rooms.muteMember(id, me, 2, r));
        Result refused = new Result();
        rooms.sendMessage("hello", refused);
        assertFalse(refused.await());
        waitFor(() -> events.contains("muted 2"));
        ok(r -> rooms.unMuteMember(id, me, r));
        ok(r -> rooms.sendMessage("hello", r));
    }

    @Test
    public void aLiveRoomsMessageDoesNotReachTheChatroomListener() {
        login();
        listen();
        IXHLiveManager live = XHClient.getInstance().getLiveManager(context);
        RoomTest.Events liveEvents = new RoomTest.Events();
        live.addListener(liveEvents);
        // The shadow lets bob join and post to the live id as if it were a chatroom id.
        String liveId = (String) ok(r -> live.createLive(new XHLiveItem(XHConstants.XHLiveType.XH_LIVE_TYPE_PUBLIC, "show", null), r)).value;
        ShadowStarSocket.joinChatroom(liveId, "bob");
        ShadowStarSocket.deliverChatroomMessage(liveId, "bob", null, fromBob("hi"));
        waitFor(() -> liveEvents.contains("message bob hi"));
        // Checked only after the live listener has received the message.
        assertFalse(events.contains("message bob hi"));
        ok(live::leaveLive);
    }

    @Test
    public void savesQueriesAndDeletesListEntries() {
        login();
        rooms = XHClient.getInstance().getChatroomManager();
        // Saves r9 with info9 in list "rooms"; the query below expects exactly ["info9"], so the
        // list must start empty in each test.
        ok(r -> rooms.saveToList("rooms", 0, "r9", "info9", r));
        assertEquals(Arrays.asList("info9"), Arrays.asList((String[]) ok(r -> rooms.queryList("rooms", "", r)).value));
        ok(r -> rooms.deleteFromList("rooms", 0, "r9", r));
        // Deletion is checked only by the entry being absent, not by the result being empty.
        assertFalse(Arrays.asList((String[]) ok(r -> rooms.queryList("rooms", "", r)).value).contains("info9"));
    }

    @Test
    public void joiningMissingRoomFails() {
        login();
        listen();
        Result result = new Result();
        rooms.joinChatroom("nothing", result);
        assertFalse(result.await());
    }

    @Test
    public void scheduleFailureFailsCreateWithoutClosing() {
        // Port 1 on the local host is expected to refuse connections, so chatroom scheduling fails
        // while the other services still reach the stub.
        config.setChatroomScheduleUrl("http://127.0.0.1:1/schedule");
        // Initializes again so that the changed URL takes effect; this call passes no error
        // callback.
        XHClient.getInstance().initSDK(context, config, me, null, new Handler(Looper.getMainLooper()));
        login();
        listen();
        Result result = new Result();
        rooms.createChatroom("room", XHConstants.XHChatroomType.XH_CHATROOM_TYPE_PUBLIC, result);
        assertFalse(result.await());
        // A failed create must not be reported as the room closing.
        assertFalse(events.contains("closed"));
    }

    /** Logs in, adds a listener and creates a room; returns its id. */
    private String create() {
        login();
        listen();
        return (String) ok(r -> rooms.createChatroom("room", XHConstants.XHChatroomType.XH_CHATROOM_TYPE_PUBLIC, r)).value;
    }

    private void listen() {
        rooms = XHClient.getInstance().getChatroomManager();
        rooms.addListener(new IXHChatroomManagerListener() {
            @Override
            public void onMembersUpdated(int num) {
                events.add("members " + num);
            }

            @Override
            public void onSelfKicked() {
                events.add("kicked");
            }

            @Override
            public void onSelfMuted(int minute) {
                events.add("muted " + minute);
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onReceivedMessage(XHIMMessage message) {
                events.add("message " + message.fromId + " " + message.contentData);
            }

            @Override
            public void onReceivePrivateMessage(XHIMMessage message) {
                events.add("private " + message.fromId + " " + message.contentData);
            }

            @Override
            public void onError(String errorStr) {
                events.add("error " + errorStr);
            }
        });
    }

    private static String fromBob(String text) {
        // Bob's custom message, as the JSON text that the shadow delivers.
        return StarIMMessageBuilder.createCustomMessage("bob", "", text).toJson();
    }

    private static Result ok(Consumer<Result> request) {
        Result result = new Result();
        request.accept(result);
        // The failure text becomes the assertion message.
        assertTrue(result.error, result.await());
        return result;
    }
}
