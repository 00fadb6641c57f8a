/*
 * Runs a super room on top of the shared room logic in XHRoomManager, as one shared instance.
 * createSuperRoom keeps the room item so the createChannel hook can build the core's super room
 * from its name and type. Taking and laying down the mic are role changes. Hooks called by the
 * base class are passed to the one registered listener, and each is dropped while no listener is
 * set. A stop code from another member makes this side lay down its mic, but only while it is
 * uploading.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManagerListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageType;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * A super room: members join listening and watching, and speak while they hold the mic.
 */
@KeepMe
public class XHSuperRoomManager extends XHRoomManager implements IXHSuperRoomManager {
    /**
     * Built lazily by getInstance; clear sets it back to null, so the next getInstance builds a
     * fresh manager.
     */
    private static XHSuperRoomManager instance;
    private IXHSuperRoomManagerListener listener;
    private XHSuperRoomItem item;

    public static XHSuperRoomManager getInstance() {
        if (instance == null) {
            instance = new XHSuperRoomManager();
        }
        return instance;
    }

    public static XHSuperRoomManager getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the context passed in must
        // not be null.
        getInstance().context = context.getApplicationContext();
        return instance;
    }

    private XHSuperRoomManager() {}

    @Override
    public void clear() {
        // The instance and listener are dropped before the base class clears its own state.
        instance = null;
        listener = null;
        super.clear();
    }

    public void addListener(IXHSuperRoomManagerListener listener) {
        // Only one listener is held, so a later call replaces the earlier one.
        this.listener = listener;
    }

    /** Answers with the room id, which is also the id of the room's chatroom. */
    public void createSuperRoom(XHSuperRoomItem superRoomItem, IXHResultCallback cb) {
        // createChannel reads this item for the room's name and type, so it is stored before
        // create runs.
        item = superRoomItem;
        create(item.getSuperRoomName(), item.getSuperRoomType().ordinal(), cb);
    }

    @Override
    void createChannel(String id) {
        // The room is created with the base class's MAX_MEMBERS cap.
        core.createSuperRoom(id, item.getSuperRoomType(), MAX_MEMBERS, item.getSuperRoomName());
    }

    public void joinSuperRoom(String roomId, IXHResultCallback cb) {
        enter(roomId, false, cb);
    }

    public void pickUpMic(IXHResultCallback cb) {
        // changeRole(true) puts this member on the mic, and layDownMic passes false to take it
        // off.
        changeRole(true, cb);
    }

    public void layDownMic(IXHResultCallback cb) {
        changeRole(false, cb);
    }

    public void leaveSuperRoom(IXHResultCallback cb) {
        leave(cb);
    }

    public void commandToAudience(String userId) {
        // The member who receives this code handles it in its own roomCode.
        sendCode(userId, StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP);
    }

    @Override
    void roomCode(String fromId, int code) {
        // Any other code, or this code while not uploading, is ignored.
        if (code == StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP && isUploading()) {
            if (listener != null) {
                listener.onCommandToStopPlay(core.getUserId());
            }
            // The mic is laid down with no callback, so the caller's only notice is
            // onCommandToStopPlay.
            layDownMic(null);
        }
    }

    @Override
    void actorJoined(String userId) {
        if (listener != null) {
            listener.onActorJoined(userId, roomId);
        }
    }

    @Override
    void actorLeft(String userId) {
        if (listener != null) {
            listener.onActorLeft(userId, roomId);
        }
    }

    @Override
    void error(String err) {
        if (listener != null) {
            listener.onSuperRoomError(roomId, err);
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
