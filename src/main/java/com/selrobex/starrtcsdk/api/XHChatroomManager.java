package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;


/**
 * Chatroom operations are asynchronous: each request stores its result callback under the
 * operation's name and calls the core, and the core event that completes it answers the callback.
 * Results arrive only after addListener, which registers the one adapter with the core. The core
 * works on the current room, so the room last created or joined is kept here. The core hands
 * every room's events to every manager: they reach the listener only while this manager holds
 * the socket's room.
 */
@KeepMe
public class XHChatroomManager implements IXHChatroomManager {
    private static XHChatroomManager instance;
    private IXHChatroomManagerListener chatroomManagerListener;
    private IStarIMChatroomListener chatroomListener;
    private SelroBexCore core = SelroBexCore.getInstance();
    private XHResultCallbacks callbacks = new XHResultCallbacks();
    private String chatroomId;

    public static XHChatroomManager getInstance() {
        if (instance == null) {
            instance = new XHChatroomManager();
        }
        return instance;
    }

    private XHChatroomManager() {}

    public void clear() {
        instance = null;
        if (chatroomListener != null) {
            core.removeChatroomListener(chatroomListener);
        }
        chatroomManagerListener = null;
        core = null;
        callbacks.clear();
    }

    public void addListener(IXHChatroomManagerListener listener) {
        chatroomManagerListener = listener;
        if (chatroomListener != null) {
            return;
        }
        chatroomListener = new IStarIMChatroomListener() {
            @Override
            public void onChatroomCreated(String id, int value) {
                entered("createChatroom", id);
            }

            @Override
            public void onChatroomJoined(String id, int value) {
                entered("joinChatroom", id);
            }

            @Override
            public void onCreateFailed(String error) {
                callbacks.complete("createChatroom", false, error);
            }

            @Override
            public void onJoinFailed(String id, String error) {
                callbacks.complete("joinChatroom", false, error);
            }

            @Override
            public void onChatroomError(String error) {
                // A schedule failure while creating or joining fails that request; otherwise the
                // room the user is in has been closed.
                boolean pending = callbacks.complete("createChatroom", false, error);
                pending |= callbacks.complete("joinChatroom", false, error);
                if (!pending && listening()) {
                    chatroomManagerListener.onClosed();
                }
            }

            @Override
            public void onChatroomStopped() {
                XHRoomManager.roomHolder = null;
                callbacks.complete("exitChatroom", true, chatroomId);
            }

            @Override
            public void onChatroomDeleted(String id) {
                callbacks.complete("deleteChatroom", true, id);
            }

            @Override
            public void onDeleteFailed(String id, String error) {
                callbacks.complete("deleteChatroom", false, error);
            }

            @Override
            public void onBanUserOk(String userId, int seconds) {
                callbacks.complete(seconds == 0 ? "unMuteMember" : "muteMember", true, userId);
            }

            @Override
            public void onBanUserFailed(String userId, int seconds, String error) {
                callbacks.complete(seconds == 0 ? "unMuteMember" : "muteMember", false, error);
            }

            @Override
            public void onKickOutOk(String userId) {
                callbacks.complete("kickMember", true, userId);
            }

            @Override
            public void onKickOutFailed(String userId, String error) {
                callbacks.complete("kickMember", false, error);
            }

            @Override
            public void onSendMessageNoFee() {
                if (chatroomManagerListener != null) {
                    chatroomManagerListener.onError("SEND_MSG_NO_FEE");
                }
            }

            @Override
            public void onSelfBanned(int secondsLeft) {
                if (listening()) {
                    chatroomManagerListener.onSelfMuted((secondsLeft + 59) / 60);
                }
            }

            @Override
            public void onSelfKicked() {
                if (listening()) {
                    chatroomManagerListener.onSelfKicked();
                }
            }

            @Override
            public void onReceivedMessage(XHIMMessage message) {
                if (listening()) {
                    chatroomManagerListener.onReceivedMessage(message);
                }
            }

            @Override
            public void onReceivedPrivateMessage(XHIMMessage message) {
                if (listening()) {
                    chatroomManagerListener.onReceivePrivateMessage(message);
                }
            }

            @Override
            public void onOnlineNumber(String id, int value) {
                if (listening()) {
                    chatroomManagerListener.onMembersUpdated(value);
                }
            }

            @Override
            public void onStatus(int msgIndex) {
                // A room or private message was sent, reported by its index.
                callbacks.complete("sendMessage" + msgIndex, true, msgIndex);
            }

            @Override
            public void onCodeChanged(int msgIndex) {
                callbacks.complete("sendMessage" + msgIndex, false, msgIndex + "");
            }

            @Override
            public void onRoomStateChanged(String id, int value) {
                // Link control codes of live rooms; not chatroom events.
            }
        };
        core.addChatroomListener(chatroomListener);
    }

    private boolean listening() {
        return chatroomManagerListener != null && XHRoomManager.roomHolder == this;
    }

    /** A requested room was created or joined: it becomes the current room; its count is asked for. */
    private void entered(String key, String id) {
        if (callbacks.containsKey(key)) {
            chatroomId = id;
            XHRoomManager.roomHolder = this;
            callbacks.complete(key, true, id);
            core.queryRoomOnlineNumber(id);
        }
    }

    public void createChatroom(String chatroomId, XHConstants.XHChatroomType type, IXHResultCallback cb) {
        // The server names the room; chatroomId travels as the room's user-defined data.
        callbacks.put("createChatroom", cb);
        core.createChatRoom(chatroomId, type.ordinal());
    }

    public void deleteChatroom(String chatroomId, IXHResultCallback cb) {
        // The core deletes the current room.
        callbacks.put("deleteChatroom", cb);
        core.deleteChatRoom();
    }

    public void joinChatroom(String chatroomId, IXHResultCallback cb) {
        callbacks.put("joinChatroom", cb);
        core.joinChatRoom(chatroomId);
    }

    public void exitChatroom(String chatroomId, IXHResultCallback cb) {
        // The core leaves the current room.
        callbacks.put("exitChatroom", cb);
        core.quitChatRoom();
    }

    public void muteMember(String toId, String memList, int minutes, IXHResultCallback cb) {
        // The ban applies in the current room and its time is in seconds.
        callbacks.put("muteMember", cb);
        core.banToSendMessage(memList, minutes * 60);
    }

    public void unMuteMember(String toId, String memList, IXHResultCallback cb) {
        // The core has no unban call: a ban of zero time lifts the ban.
        callbacks.put("unMuteMember", cb);
        core.banToSendMessage(memList, 0);
    }

    public void kickMember(String toId, String memList, IXHResultCallback cb) {
        callbacks.put("kickMember", cb);
        core.kickOutUser(memList);
    }

    public XHIMMessage sendMessage(String xml, IXHResultCallback cb) {
        // The counter is read before the core builds the message with it. The core's two string
        // arguments become the message's target and content.
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendChatRoomTextMessage(chatroomId, xml);
    }

    public XHIMMessage sendPrivateMessage(String toId, String xml, IXHResultCallback cb) {
        // Routed through the current room to the message's target, toId.
        callbacks.put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendChatRoomTextToRoom(chatroomId, toId, xml);
    }

    // The core answers the list callbacks itself.
    public void saveToList(String toId, int expiresMinutes, String appendId, String appendName, IXHResultCallback cb) {
        core.saveToChatroomList(toId, expiresMinutes, appendId, appendName, cb);
    }

    public void queryList(String toId, String queryKey, IXHResultCallback cb) {
        core.queryList(toId, queryKey, cb);
    }

    public void deleteFromList(String toId, int expiresMinutes, String appendId, IXHResultCallback cb) {
        core.deleteFromList(toId, expiresMinutes, appendId, cb);
    }
}
