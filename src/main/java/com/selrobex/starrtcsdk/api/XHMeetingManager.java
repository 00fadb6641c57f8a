/*
 * Runs a meeting room through one shared manager: calls go down to XHRoomManager and the core, and
 * the core's events come back through the base class's adapters into the hooks here, which pass
 * them to the single registered IXHMeetingManagerListener. It differs from the live manager in
 * that joinMeeting always uploads and the upload is asked for with a meeting request rather than a
 * live one. createMeeting must run before the channel is made, since createChannel reads the
 * stored item.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManager;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * A meeting: every member who joins uploads, and sees the others as they join and leave.
 */
@KeepMe
public class XHMeetingManager extends XHRoomManager implements IXHMeetingManager {
    /**
     * Built lazily by getInstance and dropped by clear, so later calls get a fresh manager.
     */
    private static XHMeetingManager instance;
    private IXHMeetingManagerListener listener;
    private XHMeetingItem item;

    public static XHMeetingManager getInstance() {
        if (instance == null) {
            instance = new XHMeetingManager();
        }
        return instance;
    }

    public static XHMeetingManager getInstance(Context context) {
        // Keeps the application context so the singleton holds no Activity.
        getInstance().context = context.getApplicationContext();
        return instance;
    }

    private XHMeetingManager() {}

    @Override
    public void clear() {
        instance = null;
        listener = null;
        super.clear();
    }

    public void addListener(IXHMeetingManagerListener listener) {
        this.listener = listener;
    }

    /** Answers with the meeting id, which is also the id of the meeting's chatroom. */
    public void createMeeting(XHMeetingItem xhMeetingItem, IXHResultCallback cb) {
        item = xhMeetingItem;
        // The meeting type's ordinal is the chatroom type; the channel is made in createChannel
        // after the core reports the chatroom.
        create(item.getMeetingName(), item.getMeetingType().ordinal(), cb);
    }

    @Override
    void createChannel(String id) {
        // Called from onChatroomCreated with the new chatroom's id, so the meeting and its
        // chatroom share one id.
        core.createMeetingRoom(id, item.getMeetingType(), MAX_MEMBERS, item.getMeetingName());
    }

    @Override
    void requestUpload(int id) {
        // Used by startMedia in place of the base sendLiveRequest; the apply result then answers
        // the join callback.
        core.sendMeetingRequest(id, roomId);
    }

    public void joinMeeting(String meetingId, IXHResultCallback cb) {
        // Every participant uploads, so there is no watching variant.
        enter(meetingId, true, cb);
    }

    public void leaveMeeting(String meetingId, IXHResultCallback cb) {
        // Leaves the room held in roomId; the callback is answered when the core reports the
        // chatroom stopped.
        leave(cb);
    }

    public void muteMember(String toId, String memList, int minutes, IXHResultCallback cb) {
        // Delegates to the base muteMember, which bans memList for minutes * 60 seconds under the
        // shared ban key.
        muteMember(memList, minutes, cb);
    }

    public void unMuteMember(String memList, String toId, IXHResultCallback cb) {
        unMuteMember(memList, cb);
    }

    public void kickMember(String memList, String toId, IXHResultCallback cb) {
        kickMember(memList, cb);
    }

    @Override
    void actorJoined(String userId) {
        if (listener != null) {
            // Called after the base class stored the member's upId, so attachPlayerView can find
            // this member.
            listener.onJoined(userId, roomId);
        }
    }

    @Override
    void actorLeft(String userId) {
        if (listener != null) {
            listener.onLeft(userId, roomId);
        }
    }

    @Override
    void error(String err) {
        if (listener != null) {
            listener.onMeetingError(roomId, err);
        }
    }

    @Override
    void membersUpdated(int num) {
        if (listener != null) {
            listener.onMembersUpdated(num);
        }
    }

    @Override
    void selfKicked() {
        if (listener != null) {
            listener.onSelfKicked();
        }
    }

    @Override
    void selfMuted(int seconds) {
        if (listener != null) {
            listener.onSelfMuted(seconds);
        }
    }

    @Override
    void receivedMessage(XHIMMessage message) {
        if (listener != null) {
            listener.onReceivedMessage(message);
        }
    }

    @Override
    void receivedPrivateMessage(XHIMMessage message) {
        if (listener != null) {
            listener.onReceivePrivateMessage(message);
        }
    }

    @Override
    void receivedRealtimeData(byte[] data, String streamId) {
        if (listener != null) {
            listener.onReceiveRealtimeData(data, streamId);
        }
    }

    @Override
    void pushStreamError(String err) {
        if (listener != null) {
            listener.onPushStreamError(err);
        }
    }
}
