/*
 * Exercises the group manager from creation to deletion against the socket stub. It adds and
 * removes members, lists groups, toggles push, sends and receives group messages, checks that an
 * unknown group is refused, and checks that events are dropped after clear(). start() logs in,
 * keeps the manager in groups and installs a listener that appends incoming messages to received,
 * so it runs before any other group call in a test. Requests go through ok(), which fails the test
 * with the reported error unless the Result succeeds, then returns the Result for its value.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.*;

public class GroupTest extends SdkTestSupport {
    /**
     * Filled by the listener that start() installs, and read by the tests once waitFor has seen an
     * entry.
     */
    private final List<XHIMMessage> received = new ArrayList<>();
    private IXHGroupManager groups;

    @Test
    public void groupsWorkEndToEnd() throws Exception {
        ShadowStarSocket.addUser("bob");
        // The create result's value is the new group id, which every later call in the test uses.
        String id = (String) start().value;
        ok(r -> groups.addGroupMembers(id, new ArrayList<>(Arrays.asList("bob")), r));
        // After one create the list holds a single entry, and its groupId must equal the id from
        // the create.
        assertEquals(id, ((JSONArray) ok(r -> groups.queryGroupList(r)).value).getJSONObject(0).getString("groupId"));
        ok(r -> groups.setPushEnable(id, false, r));
        // With push turned off, the group info must show bob among the members and ignore set to
        // true. Push is turned back on before messaging.
        JSONObject info = (JSONObject) ok(r -> groups.queryGroupInfo(id, r)).value;
        assertTrue(info.getString("userIdList").contains("bob"));
        assertTrue(info.getBoolean("ignore"));
        ok(r -> groups.setPushEnable(id, true, r));
        ok(r -> groups.sendMessage(id, new ArrayList<String>(), "to all", r));
        // A message from bob is injected as if the server had relayed it, and it must reach the
        // listener installed by start().
        ShadowStarSocket.deliverGroupMessage(id, "bob",
                StarIMMessageBuilder.createCustomMessage("bob", id, "from bob").toJson());
        waitFor(() -> !received.isEmpty());
        assertEquals("from bob", received.get(0).contentData);
        ok(r -> groups.deleteGroupMembers(id, new ArrayList<>(Arrays.asList("bob")), r));
        ok(r -> groups.deleteGroup(id, r));
        // Once the only group is deleted, the list is empty.
        assertEquals(0, ((JSONArray) ok(r -> groups.queryGroupList(r)).value).length());
    }

    @Test
    public void refusedRequestFails() {
        start();
        Result result = new Result();
        // Deleting a group that was never created is refused, so await() reports false.
        groups.deleteGroup("nothing", result);
        assertFalse(result.await());
    }

    @Test
    public void groupEventAfterClearIsIgnored() {
        String id = (String) start().value;
        // clear() comes after the group exists, so the event delivered next for that group must
        // not reach the listener.
        groups.clear();
        ShadowStarSocket.deliverGroupMessage(id, "bob",
                StarIMMessageBuilder.createCustomMessage("bob", id, "late").toJson());
        // Runs everything posted to the main looper, so a delivery that had been queued would have
        // landed before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());
    }

    /** Logs in, adds a listener and creates a group; returns the create result. */
    private Result start() {
        login();
        groups = XHClient.getInstance().getGroupManager();
        groups.addListener(new IXHGroupManagerListener() {
            @Override
            public void onMembersUpdeted(String groupId, int num) {
            }

            @Override
            public void onSelfKicked(String groupId) {
            }

            @Override
            public void onGroupDeleted(String groupId) {
            }

            @Override
            public void onReceivedMessage(XHIMMessage message) {
                received.add(message);
            }
        });
        // The create result is returned so callers can read the group id from its value.
        return ok(r -> groups.createGroup("team", r));
    }

    /**
     * Hands a fresh Result to the request and asserts success, using the error text as the failure
     * message. It returns the Result so the caller can read its value.
     */
    private static Result ok(Consumer<Result> request) {
        Result result = new Result();
        request.accept(result);
        assertTrue(result.error, result.await());
        return result;
    }
}
