/*
 * Tests lives, meetings and super rooms end to end against ShadowStarSocket. It covers creating,
 * starting, watching and leaving lives, room and private messages, muting and kicking, the apply
 * and invite handshakes, RTMP push, the microphone in super rooms, whiteboard strokes sent as
 * realtime data, and one manager leaving without disturbing another. createLive logs in, registers
 * the shared Events recorder and stores liveId. startLive also starts broadcasting, and leave ends
 * a live and waits until no pusher thread is left. Events turns each listener call into a string,
 * so tests wait for exact texts such as "joined bob <id>". Upload is detected through live threads
 * whose names begin with StarVideoPusher.
 */
package com.selrobex.starrtcsdk.api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.selrobex.starrtcsdk.SdkTestSupport;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManager;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageReader;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageType;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.StarWhitePanel;
import com.selrobex.starrtcsdk.stubs.ShadowStarSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

public class RoomTest extends SdkTestSupport {
    /**
     * One recorder serves as the live, meeting and super room listener, so the same event texts
     * are checked across all room kinds.
     */
    private final Events events = new Events();

    /** Robolectric's microphone answers at once; this one takes as long as 16 kHz 16-bit mono. */
    @Before
    public void pacedMicrophone() {
        // Each read sleeps one millisecond per 32 bytes, because 16 000 samples of 2 bytes make 32
        // 000 bytes a second. A 3200-byte read therefore takes 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the read reports 0 bytes instead of a full
                    // buffer.
                    return 0;
                }
                return size;
            }
        });
    }

    @Test
    public void liveIsCreatedStartedJoinedByASecondBroadcasterAndLeft() {
        IXHLiveManager live = startLive();
        // A pusher thread appearing shows that upload has begun before bob joins.
        waitFor(() -> pusherThreads() > 0);
        ShadowStarSocket.addUploader(liveId, "bob");
        // Bob becoming an uploader in the stub must come back to the listener as "joined bob
        // <liveId>".
        waitFor(() -> events.contains("joined bob " + liveId));
        leave(live);
    }

    @Test
    public void aBroadcasterWithAPlayerAttachedLeaves() {
        IXHLiveManager live = startLive();
        ShadowStarSocket.addUploader(liveId, "bob");
        waitFor(() -> events.contains("joined bob " + liveId));
        // Players are attached both for an id that is not in the room and for bob. Bob's leave
        // event and the final leave must still arrive.
        live.attachPlayerView("nobody", new StarPlayer(context), false);
        live.attachPlayerView("bob", new StarPlayer(context), false);
        ShadowStarSocket.removeUploader(liveId, "bob");
        waitFor(() -> events.contains("left bob " + liveId));
        leave(live);
    }

    @Test
    public void aBroadcasterIsSwitchedToTheBigStreamAndBack() {
        IXHLiveManager live = startLive();
        ShadowStarSocket.addUploader(liveId, "bob");
        waitFor(() -> events.contains("joined bob " + liveId));
        live.changeToBig("bob");
        // After each switch, the download configuration last sent to the socket is compared byte
        // for byte with the expected array.
        assertArrayEquals(new byte[]{1, 2, 1, 1, 1, 1, 1}, (byte[]) ShadowStarSocket.lastSent("setPeerStreamDownloadConfig")[0]);
        live.changeToSmall("bob");
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 1, 1}, (byte[]) ShadowStarSocket.lastSent("setPeerStreamDownloadConfig")[0]);
        leave(live);
    }

    @Test
    public void roomMessagesGoOutAndComeIn() {
        IXHLiveManager live = createLive();
        // Bob is put in the chatroom so the room has a peer for room and private messages.
        ShadowStarSocket.joinChatroom(liveId, "bob");
        Result sent = new Result();
        live.sendMessage("hello all", sent);
        assertTrue(sent.await());
        // The chat text handed to the socket is parsed back with the message reader to confirm its
        // content.
        assertEquals("hello all", StarIMMessageReader.parseMessage((String) ShadowStarSocket.lastSent("sendChat")[0], 0L).contentData);
        Result sentPrivately = new Result();
        live.sendPrivateMessage("bob", "hello bob", sentPrivately);
        assertTrue(sentPrivately.await());
        assertEquals("bob", ShadowStarSocket.lastSent("sendPrivateChat")[0]);
        // A null target makes this a room message, while targeting this user makes the next one
        // private. They must show up as "message bob hi" and "private bob psst".
        ShadowStarSocket.deliverChatroomMessage(liveId, "bob", null, StarIMMessageBuilder.createCustomMessage("bob", liveId, "hi").toJson());
        ShadowStarSocket.deliverChatroomMessage(liveId, "bob", me, StarIMMessageBuilder.createCustomMessage("bob", me, "psst").toJson());
        waitFor(() -> events.contains("message bob hi") && events.contains("private bob psst"));
        Result muted = new Result();
        // Once this user mutes itself, the next room message it sends is refused.
        live.muteMember(me, 1, muted);
        assertTrue(muted.await());
        Result refused = new Result();
        live.sendMessage("hello all", refused);
        assertFalse(refused.await());
        leave(live);
    }

    @Test
    public void creatorMutesAndKicksAMember() {
        IXHLiveManager live = createLive();
        ShadowStarSocket.joinChatroom(liveId, "bob");
        Result muted = new Result();
        live.muteMember("bob", 1, muted);
        // Each step passes the error text to the assertion so a failure shows why the stub refused
        // it.
        assertTrue(muted.error, muted.await());
        Result unmuted = new Result();
        live.unMuteMember("bob", unmuted);
        assertTrue(unmuted.error, unmuted.await());
        Result kicked = new Result();
        live.kickMember("bob", kicked);
        assertTrue(kicked.error, kicked.await());
        Result kickedAgain = new Result();
        // Kicking bob a second time fails, because the first kick already removed him.
        live.kickMember("bob", kickedAgain);
        assertFalse(kickedAgain.await());
        leave(live);
    }

    @Test
    public void audienceAgreesToAnInvitationFromTheBroadcaster() {
        IXHLiveManager live = createLive();
        Result watched = new Result();
        // Watching the live puts this user in the audience, where an invite from bob is expected.
        live.watchLive(liveId, watched);
        assertTrue(watched.await());
        ShadowStarSocket.joinChatroom(liveId, "bob");
        // Bob's invite code, sent privately to this user, must reach onInviteBroadcast as "invite
        // bob".
        bobSends(StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK);
        waitFor(() -> events.contains("invite bob"));
        live.agreeInviteToBroadcaster(liveId);
        // Agreeing answers bob with a private chat whose parsed control code is the invite-agree
        // code.
        Object[] sent = ShadowStarSocket.lastSent("sendPrivateChat");
        assertEquals("bob", sent[0]);
        assertEquals(StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_AGREE, StarIMMessageReader.parseMessage((String) sent[1], 0L).code);
        leave(live);
    }

    @Test
    public void audienceWatchesTheBroadcastersOfALive() {
        IXHLiveManager live = createLive();
        ShadowStarSocket.addUploader(liveId, "bob");
        Result watched = new Result();
        live.watchLive(liveId, watched);
        assertTrue(watched.error, watched.await());
        waitFor(() -> events.contains("joined bob " + liveId));
        // Watching uploads nothing, so no pusher thread may be running for an audience member.
        assertEquals(0, pusherThreads());
        leave(live);
    }

    @Test
    public void watchingALiveThatDoesNotExistFails() {
        login();
        Result watched = new Result();
        // A live id the stub never created makes watchLive fail.
        XHClient.getInstance().getLiveManager(context).watchLive("nolive", watched);
        assertFalse(watched.await());
    }

    @Test
    public void broadcasterHearsAnApplicationAndAgrees() {
        IXHLiveManager live = startLive();
        ShadowStarSocket.joinChatroom(liveId, "bob");
        // As broadcaster, this user must be told of bob's application as "apply bob".
        bobSends(StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK);
        waitFor(() -> events.contains("apply bob"));
        live.agreeApplyToBroadcaster("bob");
        // The agreement goes back to bob as a private chat carrying the apply-agree control code.
        Object[] sent = ShadowStarSocket.lastSent("sendPrivateChat");
        assertEquals("bob", sent[0]);
        assertEquals(StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE, StarIMMessageReader.parseMessage((String) sent[1], 0L).code);
        leave(live);
    }

    @Test
    public void broadcasterPushesToRtmpAndStops() {
        IXHLiveManager live = startLive();
        Result refused = new Result();
        // An http URL is refused, while the rtmp URL below is accepted and then stopped.
        live.pushRtmp("http://not.rtmp/live", refused);
        assertFalse(refused.await());
        Result pushed = new Result();
        live.pushRtmp("rtmp://cdn.test/live", pushed);
        assertTrue(pushed.error, pushed.await());
        Result stopped = new Result();
        live.stopPushRtmp(stopped);
        assertTrue(stopped.error, stopped.await());
        // No push error may be reported during the push and stop; the whole event list is printed
        // if one was.
        assertFalse(events.list.toString(), events.list.toString().contains("push error"));
        leave(live);
    }

    @Test
    public void meetingIsCreatedJoinedAndLeft() {
        login();
        IXHMeetingManager meeting = XHClient.getInstance().getMeetingManager(context);
        meeting.addListener(events);
        Result created = new Result();
        // The created meeting's id comes back as the Result value and is used to join, to add bob
        // and to leave.
        meeting.createMeeting(new XHMeetingItem(XHConstants.XHMeetingType.XH_MEETING_TYPE_PUBLIC, "standup", null), created);
        assertTrue(created.error, created.await());
        Result joined = new Result();
        meeting.joinMeeting((String) created.value, joined);
        assertTrue(joined.error, joined.await());
        // Joining a meeting starts upload, seen as a pusher thread, and leaving must end it.
        waitFor(() -> pusherThreads() > 0);
        ShadowStarSocket.addUploader((String) created.value, "bob");
        waitFor(() -> events.contains("joined bob " + created.value));
        Result left = new Result();
        meeting.leaveMeeting((String) created.value, left);
        assertTrue(left.error, left.await());
        waitFor(() -> pusherThreads() == 0);
    }

    @Test
    public void superRoomIsCreatedJoinedTheMicPickedUpAndLaidDownAndLeft() {
        login();
        IXHSuperRoomManager room = XHClient.getInstance().getSuperRoomManager(context);
        Result created = new Result();
        room.createSuperRoom(new XHSuperRoomItem(XHConstants.XHSuperRoomType.XH_SUPER_ROOM_TYPE_PUBLIC, "hall", null), created);
        assertTrue(created.error, created.await());
        Result joined = new Result();
        room.joinSuperRoom((String) created.value, joined);
        assertTrue(joined.error, joined.await());
        // Joining a super room uploads nothing: only pickUpMic starts a pusher thread, and
        // layDownMic ends it.
        assertEquals(0, pusherThreads());
        Result picked = new Result();
        room.pickUpMic(picked);
        assertTrue(picked.error, picked.await());
        waitFor(() -> pusherThreads() > 0);
        Result laid = new Result();
        room.layDownMic(laid);
        assertTrue(laid.error, laid.await());
        waitFor(() -> pusherThreads() == 0);
        Result left = new Result();
        room.leaveSuperRoom(left);
        assertTrue(left.error, left.await());
    }

    @Test
    public void whiteboardStrokesGoIntoTheRoomAndComeBackAsRealtimeData() {
        IXHLiveManager live = startLive();
        StarWhitePanel panel = new StarWhitePanel(context);
        // The panel publishes through the live manager, cast to its realtime sender interface.
        panel.publish((IXHRealtimeDataSender) live);
        // A touch down at (10, 20) must be sent as the realtime text "10,20", tagged with the
        // room's business index.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        waitFor(() -> ShadowStarSocket.lastSent("interface_insertRealtimeData") != null);
        panel.pause();
        Object[] sent = ShadowStarSocket.lastSent("interface_insertRealtimeData");
        assertEquals(BusinessIndexUtils.getIndex(liveId), sent[0]);
        assertEquals("10,20", new String((byte[]) sent[1]));
        ShadowStarSocket.addUploader(liveId, "bob");
        // Bob's data "5,5/6,6" holds two points and must come back to the listener through
        // onReceiveRealtimeData.
        ShadowStarSocket.deliverRealtimeData(liveId, "bob", "5,5/6,6".getBytes());
        waitFor(() -> events.data != null);
        StarWhitePanel other = new StarWhitePanel(context);
        // The received data is replayed on a second panel and drawn onto a Canvas that records
        // each drawLine call as an "x,y-x,y" string.
        other.setPaintData(events.data, "bob");
        List<String> lines = new CopyOnWriteArrayList<>();
        other.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add((int) startX + "," + (int) startY + "-" + (int) stopX + "," + (int) stopY);
            }
        });
        float density = context.getResources().getDisplayMetrics().density;
        // Points are scaled by the screen density and rounded. At density 2.0, 5 becomes (int)
        // 10.5 = 10 and 6 becomes (int) 12.5 = 12, giving "10,10-12,12".
        int from = (int) (5 * density + 0.5f), to = (int) (6 * density + 0.5f);
        assertEquals(Collections.singletonList(from + "," + from + "-" + to + "," + to), lines);
        leave(live);
    }

    @Test
    public void broadcasterCommandedToTheAudienceStopsUploadingAndWatches() {
        IXHLiveManager live = startLive();
        waitFor(() -> pusherThreads() > 0);
        ShadowStarSocket.joinChatroom(liveId, "bob");
        // Bob's stop code must raise onCommandToStopPlay with this user's own id and end its
        // upload.
        bobSends(StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP);
        waitFor(() -> events.contains("stop " + me));
        waitFor(() -> pusherThreads() == 0);
        // After being stopped, this user still sees bob join, as any viewer would.
        ShadowStarSocket.addUploader(liveId, "bob");
        waitFor(() -> events.contains("joined bob " + liveId));
        leave(live);
    }

    @Test
    public void audienceHearsNoApplicationButItsAnswer() {
        IXHLiveManager live = createLive();
        Result watched = new Result();
        live.watchLive(liveId, watched);
        assertTrue(watched.await());
        ShadowStarSocket.joinChatroom(liveId, "bob");
        // The apply code reaches an audience member here, but only the agree code that follows may
        // raise an event, recorded with the accept result.
        bobSends(StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK);
        bobSends(StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE);
        waitFor(() -> events.contains("applied bob XHLiveJoinResult_accept"));
        // This is checked only after the answer is seen, which gives the apply code delivered
        // before it time to be handled.
        assertFalse(events.contains("apply bob"));
        leave(live);
    }

    /** A manager that leaves takes only its own adapters out of the core: the meeting still answers. */
    @Test
    public void leavingALiveLeavesTheMeetingManagerWorking() {
        login();
        IXHMeetingManager meeting = XHClient.getInstance().getMeetingManager(context);
        meeting.addListener(events);
        Result meetingCreated = new Result();
        meeting.createMeeting(new XHMeetingItem(XHConstants.XHMeetingType.XH_MEETING_TYPE_PUBLIC, "m", null), meetingCreated);
        assertTrue(meetingCreated.await());
        String meetingId = (String) meetingCreated.value;
        // A live is created and left while the meeting exists. The meeting must still join and
        // receive chat afterwards.
        IXHLiveManager live = createLive();
        Result left = new Result();
        live.leaveLive(left);
        assertTrue(left.await());
        Result joined = new Result();
        meeting.joinMeeting(meetingId, joined);
        assertTrue(joined.error, joined.await());
        ShadowStarSocket.joinChatroom(meetingId, "bob");
        ShadowStarSocket.deliverChatroomMessage(meetingId, "bob", null, StarIMMessageBuilder.createCustomMessage("bob", meetingId, "hi").toJson());
        waitFor(() -> events.contains("message bob hi"));
        // Exactly one copy of the message is recorded, so no leftover adapter delivers it a second
        // time.
        assertEquals(1, Collections.frequency(events.list, "message bob hi"));
        Result meetingLeft = new Result();
        meeting.leaveMeeting(meetingId, meetingLeft);
        assertTrue(meetingLeft.await());
        // Leaving the meeting ends the upload that joining it began.
        waitFor(() -> pusherThreads() == 0);
    }

    /**
     * Set by createLive to the created live's id, and read by the helpers and tests that follow
     * it.
     */
    private String liveId;

    /**
     * Logs in, attaches Events to the live manager and creates a public live named show. It stores
     * the new id in liveId and returns the manager.
     */
    private IXHLiveManager createLive() {
        login();
        IXHLiveManager live = XHClient.getInstance().getLiveManager(context);
        live.addListener(events);
        Result created = new Result();
        live.createLive(new XHLiveItem(XHConstants.XHLiveType.XH_LIVE_TYPE_PUBLIC, "show", null), created);
        assertTrue(created.error, created.await());
        liveId = (String) created.value;
        return live;
    }

    /**
     * Builds on createLive and starts broadcasting on the new live, asserting that the start
     * succeeded.
     */
    private IXHLiveManager startLive() {
        IXHLiveManager live = createLive();
        Result started = new Result();
        live.startLive(liveId, started);
        assertTrue(started.error, started.await());
        return live;
    }

    /**
     * Delivers a control message with the given code from bob to this user, in the chatroom of the
     * current live.
     */
    private void bobSends(int code) {
        ShadowStarSocket.deliverChatroomMessage(liveId, "bob", me, StarIMMessageBuilder.createControlMessage("bob", me, code).toJson());
    }

    /**
     * Leaves the live, asserts success, then waits until every pusher thread has ended so the next
     * test starts with none.
     */
    private void leave(IXHLiveManager live) {
        Result left = new Result();
        live.leaveLive(left);
        assertTrue(left.error, left.await());
        waitFor(() -> pusherThreads() == 0);
    }

    /**
     * Counts live threads whose names begin with StarVideoPusher. The tests take a count above
     * zero as the sign that media is being uploaded.
     */
    private static int pusherThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("StarVideoPusher")) {
                n++;
            }
        }
        return n;
    }

    /** Every listener call, as "event arguments". */
    static class Events implements IXHLiveManagerListener, IXHMeetingManagerListener, IXHSuperRoomManagerListener {
        /**
         * A copy-on-write list, so callbacks on SDK threads can append while the test thread reads
         * it.
         */
        final List<String> list = new CopyOnWriteArrayList<>();
        /** The last realtime data received. */
        volatile byte[] data;

        /**
         * Matches whole entries by equality, not substrings, so each expected text must be
         * complete.
         */
        boolean contains(String event) {
            return list.contains(event);
        }

        public void onActorJoined(String userId, String roomId) { list.add("joined " + userId + " " + roomId); }
        /**
         * The live and meeting join callbacks record the same text, so one check covers both kinds
         * of room.
         */
        public void onJoined(String userId, String roomId) { list.add("joined " + userId + " " + roomId); }
        public void onActorLeft(String userId, String roomId) { list.add("left " + userId + " " + roomId); }
        public void onLeft(String userId, String roomId) { list.add("left " + userId + " " + roomId); }
        /**
         * All three error callbacks record "error <text>" and leave out the room id.
         */
        public void onLiveError(String roomId, String s) { list.add("error " + s); }
        public void onMeetingError(String roomId, String s) { list.add("error " + s); }
        public void onSuperRoomError(String roomId, String s) { list.add("error " + s); }
        public void onApplyBroadcast(String userId, String pair) { list.add("apply " + userId); }
        public void onApplyResponsed(String userId, XHConstants.XHLiveJoinResult r) { list.add("applied " + userId + " " + r); }
        public void onInviteBroadcast(String userId, String pair) { list.add("invite " + userId); }
        public void onInviteResponsed(String userId, XHConstants.XHLiveJoinResult r) { list.add("invited " + userId + " " + r); }
        public void onMembersUpdated(int num) { list.add("members " + num); }
        public void onSelfKicked() { list.add("kicked"); }
        public void onSelfMuted(int seconds) { list.add("muted " + seconds); }
        /**
         * The stream id is recorded as given; the stop test expects it to equal this user's id.
         */
        public void onCommandToStopPlay(String streamId) { list.add("stop " + streamId); }
        public void onReceivePrivateMessage(XHIMMessage m) { list.add("private " + m.fromId + " " + m.contentData); }
        public void onReceivedMessage(XHIMMessage m) { list.add("message " + m.fromId + " " + m.contentData); }
        /**
         * Records the bytes as text and keeps the array, which the whiteboard test replays on a
         * second panel.
         */
        public void onReceiveRealtimeData(byte[] data, String streamId) {
            list.add("data " + streamId + " " + new String(data));
            this.data = data;
        }
        public void onPushStreamError(String error) { list.add("push error " + error); }
    }
}
