/*
 * Drives one live room through a single shared manager: create and enter calls go down to
 * XHRoomManager and the core, and the core's events come back through XHRoomManager's adapters
 * into the hooks overridden here, which hand them to the one registered IXHLiveManagerListener.
 * Becoming a broadcaster is a dialogue of control codes: sendCode sends one to a member, and
 * roomCode turns an incoming one into a listener call, or into a switch to audience when told to
 * stop. The inviter field ties both halves together, since the answer to an invitation goes to
 * whoever sent the last one. createLive must run before the channel is made, because createChannel
 * reads the stored item.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageType;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * A live: the creator broadcasts (startLive), the audience watches (watchLive), and an audience
 * member becomes a broadcaster by an application or an invitation that is agreed to. Link requests
 * travel as control codes in the live's chatroom.
 */
@KeepMe
public class XHLiveManager extends XHRoomManager implements IXHLiveManager {
    /**
     * Built lazily by getInstance and dropped by clear, so the next getInstance starts from a
     * fresh object with no listener, callbacks or adapters.
     */
    private static XHLiveManager instance;
    /**
     * Only one listener is kept; addListener replaces any earlier one, and every hook below does
     * nothing while it is null.
     */
    private IXHLiveManagerListener listener;
    /**
     * Set by createLive and read by createChannel once the chatroom exists.
     */
    private XHLiveItem item;
    /** Who invited this user to broadcast; the answer goes back to him. */
    private String inviter;

    public static XHLiveManager getInstance() {
        if (instance == null) {
            instance = new XHLiveManager();
        }
        return instance;
    }

    public static XHLiveManager getInstance(Context context) {
        // Keeps the application context rather than the one passed, so the long-lived singleton
        // holds no Activity; startMedia falls back to SelroBexCore.appContext when this was never
        // called.
        getInstance().context = context.getApplicationContext();
        return instance;
    }

    private XHLiveManager() {}

    @Override
    public void clear() {
        // Cleared first so no later getInstance returns this manager, whose core super.clear sets
        // to null.
        instance = null;
        listener = null;
        super.clear();
    }

    public void addListener(IXHLiveManagerListener listener) {
        this.listener = listener;
    }

    /** Answers with the live id, which is also the id of the live's chatroom. */
    public void createLive(XHLiveItem xhLiveItem, IXHResultCallback cb) {
        item = xhLiveItem;
        // The live type's ordinal is sent as the chatroom type; the media channel follows in
        // createChannel once the core reports the chatroom.
        create(item.getLiveName(), item.getLiveType().ordinal(), cb);
    }

    @Override
    void createChannel(String id) {
        // Runs from the chatroom adapter's onChatroomCreated with the new chatroom's id; the
        // create callback is answered later by onCreateResult.
        core.createLiveRoom(id, item.getLiveType(), MAX_MEMBERS, item.getLiveName());
    }

    public void startLive(String liveId, IXHResultCallback cb) {
        // Uploads: after the chatroom join the base class builds a pusher and asks for an upload
        // slot, and the apply result answers cb.
        enter(liveId, true, cb);
    }

    public void watchLive(String liveId, IXHResultCallback cb) {
        // Downloads only: after the chatroom join a media session starts instead of a pusher.
        enter(liveId, false, cb);
    }

    /** Goes to the live's chatroom; every broadcaster there hears it. */
    public void applyToBroadcaster(String password) {
        core.sendChatRoomMessage(roomId, StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK);
    }

    public void agreeApplyToBroadcaster(String userId) {
        // Sent to the applicant alone, whose roomCode turns it into onApplyResponsed with accept.
        sendCode(userId, StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE);
    }

    public void refuseApplyToBroadcaster(String userId) {
        sendCode(userId, StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_DISAGREE);
    }

    public void inviteToBroadcaster(String userId) {
        sendCode(userId, StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK);
    }

    public void agreeInviteToBroadcaster(String liveId) {
        // Goes to the member recorded in inviter by the last invitation code, not to an id given
        // here.
        sendCode(inviter, StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_AGREE);
    }

    public void refuseInviteToBroadcaster(String liveId) {
        sendCode(inviter, StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_DISAGREE);
    }

    public void commandToAudience(String userId) {
        // The target, if it is uploading, gets onCommandToStopPlay and drops to audience in its
        // own roomCode.
        sendCode(userId, StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP);
    }

    public void changeToAudience(IXHResultCallback cb) {
        // Stays in the same chatroom and only swaps the pusher for a download; a non-null cb is
        // answered by the download's apply result.
        changeRole(false, cb);
    }

    public void changeToBroadcaster(IXHResultCallback cb) {
        // Builds a new pusher and asks for an upload slot in the current room; cb is answered by
        // the apply result.
        changeRole(true, cb);
    }

    public void leaveLive(IXHResultCallback cb) {
        leave(cb);
    }

    public void setNullVideo(Boolean ischeck) {
        // A null or false ischeck both pass false.
        core.setNullVideo(index(), Boolean.TRUE.equals(ischeck));
    }

    @Override
    void roomCode(String fromId, int code) {
        // Reached only while this manager holds the room, since the base class filters
        // onRoomStateChanged with inRoom.
        if (listener == null) {
            return;
        }
        switch (code) {
            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK:
                // Only a broadcaster can take an application.
                if (isUploading()) {
                    listener.onApplyBroadcast(fromId, "");
                }
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_AGREE:
                listener.onApplyResponsed(fromId, XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept);
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_APPLY_LINK_DISAGREE:
                listener.onApplyResponsed(fromId, XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK:
                // Remembered so agreeInviteToBroadcaster and refuseInviteToBroadcaster answer this
                // sender; a later invitation overwrites it.
                inviter = fromId;
                listener.onInviteBroadcast(fromId, "");
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_AGREE:
                listener.onInviteResponsed(fromId, XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept);
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_INVITE_LINK_DISAGREE:
                listener.onInviteResponsed(fromId, XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                break;
            case StarIMMessageType.CONTROL_CODE_LIVE_LINK_STOP:
                // A member that is only watching ignores the stop code.
                if (isUploading()) {
                    // Reports its own user id, then switches; a null callback is not stored, so
                    // nothing waits on this switch.
                    listener.onCommandToStopPlay(core.getUserId());
                    changeToAudience(null);
                }
                break;
        }
    }

    @Override
    void actorJoined(String userId) {
        if (listener != null) {
            // Called after the base class stored the uploader's upId in actors, so
            // attachPlayerView can already find this user.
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
            // Live errors, a bad network and channel leave reach here even when this manager
            // doesn't hold the room; chatroom errors only when it does.
            listener.onLiveError(roomId, err);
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
            // Reached only for an RTMP failure with no pending pushRtmp callback, so a failed
            // pushRtmp request goes to its callback instead.
            listener.onPushStreamError(err);
        }
    }
}
