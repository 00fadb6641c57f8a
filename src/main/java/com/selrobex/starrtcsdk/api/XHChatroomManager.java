package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHChatroomManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.HashMap;
import java.util.Map;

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
    /** One pending callback per key; a repeated request replaces the earlier callback. */
    private Map callbackMap = new HashMap();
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
        callbackMap.clear();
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
                answer("createChatroom", false, error);
            }

            @Override
            public void onJoinFailed(String id, String error) {
                answer("joinChatroom", false, error);
            }

            @Override
            public void onChatroomError(String error) {
                // A schedule failure while creating or joining fails that request; otherwise the
                // room the user is in has been closed.
                boolean pending = answer("createChatroom", false, error);
                pending |= answer("joinChatroom", false, error);
                if (!pending && listening()) {
                    chatroomManagerListener.onClosed();
                }
            }

            @Override
            public void onChatroomStopped() {
                XHRoomManager.roomHolder = null;
                answer("exitChatroom", true, chatroomId);
            }

            @Override
            public void onChatroomDeleted(String id) {
                answer("deleteChatroom", true, id);
            }

            @Override
            public void onDeleteFailed(String id, String error) {
                answer("deleteChatroom", false, error);
            }

            @Override
            public void onBanUserOk(String userId, int seconds) {
                answer(seconds == 0 ? "unMuteMember" : "muteMember", true, userId);
            }

            @Override
            public void onBanUserFailed(String userId, int seconds, String error) {
                answer(seconds == 0 ? "unMuteMember" : "muteMember", false, error);
            }

            @Override
            public void onKickOutOk(String userId) {
                answer("kickMember", true, userId);
            }

            @Override
            public void onKickOutFailed(String userId, String error) {
                answer("kickMember", false, error);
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
                answer("sendMessage" + msgIndex, true, msgIndex);
            }

            @Override
            public void onCodeChanged(int msgIndex) {
                answer("sendMessage" + msgIndex, false, msgIndex + "");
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

    /** Completes and removes the callback under key; false when none was pending. */
    private boolean answer(String key, boolean ok, Object data) {
        IXHResultCallback cb = (IXHResultCallback) callbackMap.remove(key);
        if (cb == null) {
            return false;
        }
        if (ok) {
            cb.success(data);
        } else {
            cb.failed((String) data);
        }
        return true;
    }

    /** A requested room was created or joined: it becomes the current room; its count is asked for. */
    private void entered(String key, String id) {
        if (callbackMap.containsKey(key)) {
            chatroomId = id;
            XHRoomManager.roomHolder = this;
            answer(key, true, id);
            core.queryRoomOnlineNumber(id);
        }
    }

    private void put(String key, IXHResultCallback cb) {
        if (cb != null) {
            callbackMap.put(key, cb);
        }
    }

    public void createChatroom(String chatroomId, XHConstants.XHChatroomType type, IXHResultCallback cb) {
        // The server names the room; chatroomId travels as the room's user-defined data.
        put("createChatroom", cb);
        core.createChatRoom(chatroomId, type.ordinal());
    }

    public void deleteChatroom(String chatroomId, IXHResultCallback cb) {
        // The core deletes the current room.
        put("deleteChatroom", cb);
        core.deleteChatRoom();
    }

    public void joinChatroom(String chatroomId, IXHResultCallback cb) {
        put("joinChatroom", cb);
        core.joinChatRoom(chatroomId);
    }

    public void exitChatroom(String chatroomId, IXHResultCallback cb) {
        // The core leaves the current room.
        put("exitChatroom", cb);
        core.quitChatRoom();
    }

    public void muteMember(String toId, String memList, int minutes, IXHResultCallback cb) {
        // The ban applies in the current room and its time is in seconds.
        put("muteMember", cb);
        core.banToSendMessage(memList, minutes * 60);
    }

    public void unMuteMember(String toId, String memList, IXHResultCallback cb) {
        // The core has no unban call: a ban of zero time lifts the ban.
        put("unMuteMember", cb);
        core.banToSendMessage(memList, 0);
    }

    public void kickMember(String toId, String memList, IXHResultCallback cb) {
        put("kickMember", cb);
        core.kickOutUser(memList);
    }

    public XHIMMessage sendMessage(String xml, IXHResultCallback cb) {
        // The counter is read before the core builds the message with it. The core's two string
        // arguments become the message's target and content.
        put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
        return core.sendChatRoomTextMessage(chatroomId, xml);
    }

    public XHIMMessage sendPrivateMessage(String toId, String xml, IXHResultCallback cb) {
        // Routed through the current room to the message's target, toId.
        put("sendMessage" + StarIMMessageBuilder.getMsgIndexCounter(), cb);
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
