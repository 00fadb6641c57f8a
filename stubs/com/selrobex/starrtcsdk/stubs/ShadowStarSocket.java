/*
 * In this stub no native code runs: each shadowed native answers at once, on the calling thread
 * and under one static lock, by calling back into the StarSocket objects involved.
 */
package com.selrobex.starrtcsdk.stubs;

import android.view.Surface;

import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;
import com.selrobex.starrtcsdk.socket.StarSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stands in for the native engine behind System.loadLibrary("selroBex") and for the servers it
 * talks to (message, chatroom, live source/viewer, VoIP and P2P). Registered in
 * robolectric.properties, it replaces StarSocket's static initialiser and answers the natives the
 * SDK calls through StarSocket's own engine callbacks, from in-process server state shared by every
 * StarSocket of the test. Natives not written here return 0/null. Media natives do no media work;
 * they are only counted (sent / lastSent).
 */
@Implements(value = StarSocket.class, isInAndroidSdk = false)
public class ShadowStarSocket {
    private static final String OK = "GEN_SUCCESS";
    private static final int MAX_CONTENT_LEN = 4096;
    private static final int MAX_UPLOADERS = 7;
    private static final int PAGE_SIZE = 20;
    private static final Object LOCK = new Object();

    static class Group {
        String id, name, creator;
        Set<String> members = new LinkedHashSet<>();
    }

    static class Room {
        String id, creator, name;
        int type, max;
        Map<String, StarSocket> members = new LinkedHashMap<>();
        Map<String, Long> bannedUntil = new HashMap<>();
    }

    static class Up {
        String userId;
        int upId, w, h, sw, sh;
        StarSocket socket;
    }

    static class Channel {
        String id, creator, name, type;
        int max;
        Map<String, Up> ups = new LinkedHashMap<>();
        Set<StarSocket> viewers = new LinkedHashSet<>();
    }

    // Server state. Users mapped to null are played by the test (addUser).
    private static final Map<String, StarSocket> online = new LinkedHashMap<>();
    private static final Map<String, List<String[]>> offline = new HashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Set<String> pushIgnored = new HashSet<>();
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final Map<String, Map<String, String[]>> lists = new HashMap<>();
    private static final Map<String, Channel> channels = new LinkedHashMap<>();
    private static final Map<String, String> calls = new HashMap<>();
    private static final Map<String, String> talking = new HashMap<>();
    private static final Map<String, StarSocket> directLinks = new HashMap<>();
    private static final Map<String, String> p2pLinks = new HashMap<>();
    private static final Map<String, Integer> sentCount = new HashMap<>();
    private static final Map<String, Object[]> sentLast = new HashMap<>();
    private static int seq = 0;

    @RealObject
    private StarSocket socket;
    private String userId, roomUser, roomId, rtmpUrl;
    private String pushMode = "PUSH_MODE_ALL";
    private Channel upload, download;
    private Up myUp;
    private int bigW, bigH, smallW, smallH;

    /** Clears the server state; tests call it before each test (the state outlives a test). */
    public static void reset() {
        synchronized (LOCK) {
            for (Map<?, ?> m : Arrays.asList(online, offline, groups, rooms, lists, channels, calls, talking,
                    directLinks, p2pLinks, sentCount, sentLast)) {
                m.clear();
            }
            pushIgnored.clear();
            seq = 0;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---------------------------------------------------------------- test side

    /** A user played by the test: online for presence and messages, and reachable by P2P. */
    public static void addUser(String userId) {
        synchronized (LOCK) {
            online.put(userId, null);
            directLinks.put(userId, null);
        }
    }

    public static boolean isOnline(String userId) {
        synchronized (LOCK) {
            return online.containsKey(userId);
        }
    }

    /** Delivers a one-to-one message (text or control, as XHIMMessage JSON) from another user. */
    public static void deliverMessage(String from, String to, String json) {
        synchronized (LOCK) {
            StarSocket s = online.get(to);
            if (s != null) {
                s.starSocketGetNewMsg(from, now(), json);
            }
        }
    }

    public static void deliverSystemMessage(String to, String json) {
        synchronized (LOCK) {
            StarSocket s = online.get(to);
            if (s != null) {
                s.starSocketGetSysteMsg(now(), json);
            }
        }
    }

    public static void deliverGroupMessage(String groupId, String from, String json) {
        synchronized (LOCK) {
            Group g = groups.get(groupId);
            if (g == null) {
                return;
            }
            for (String m : new ArrayList<>(g.members)) {
                if (!m.equals(from) && online.get(m) != null) {
                    online.get(m).starSocketGetNewGroupMsg(groupId, from, now(), json);
                }
            }
        }
    }

    /** to == null sends to the whole room, otherwise a private message to that member. */
    public static void deliverChatroomMessage(String roomId, String from, String to, String json) {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            if (r != null) {
                roomSend(r, from, to, json);
            }
        }
    }

    /** A user played by the test joins a chatroom (it receives nothing). */
    public static void joinChatroom(String roomId, String userId) {
        synchronized (LOCK) {
            rooms.get(roomId).members.put(userId, null);
        }
    }

    public static void deliverP2PMessage(String from, String to, String json) {
        synchronized (LOCK) {
            StarSocket s = directLinks.get(to);
            if (s != null) {
                s.voipP2PGetMsgData(from, json);
            }
        }
    }

    /**
     * The far side calls through the VoIP server: the call is placed, and the call message (code
     * 1000, or 1100 for audio only) with the VoIP server address reaches `to`.
     */
    public static void callFrom(String from, String to, int code) {
        StarScheduleInfo info = new StarScheduleInfo();
        String[] server = (StarSocket.VOIP_SERVER + ":0").split(":");
        info.scheduleType = "TCP";
        info.scheduleServer = server[0];
        info.schedulePort = Integer.parseInt(server[1]);
        info.ts = System.currentTimeMillis();
        synchronized (LOCK) {
            calls.put(from, to);
        }
        deliverMessage(from, to, StarIMMessageBuilder.createScheduleControlMessage(from, to, code, info).toJson());
    }

    /** The far side `from` links to `to` over the direct link, as it does on accepting a P2P call. */
    public static void linkP2P(String from, String to) {
        synchronized (LOCK) {
            StarSocket s = directLinks.get(to);
            if (s != null && directLinks.containsKey(from)) {
                p2pLinks.put(from, to);
                p2pLinks.put(to, from);
                s.voipP2PConnectOK();
            }
        }
    }

    /** The far side `from` answers the call that `to` placed to it. */
    public static void answerCall(String from, String to) {
        synchronized (LOCK) {
            if (from.equals(calls.get(to))) {
                calls.remove(to);
                talking.put(to, from);
                talking.put(from, to);
                StarSocket s = online.get(to);
                if (s != null) {
                    ShadowStarSocket sh = Shadow.extract(s);
                    s.voipCallingOk(sh.bigW, sh.bigH);
                }
            }
        }
    }

    /** A user played by the test starts uploading in a live, meeting or super-room channel. */
    public static void addUploader(String channelId, String userId) {
        synchronized (LOCK) {
            Channel c = channels.get(channelId);
            if (c != null && c.ups.size() < MAX_UPLOADERS) {
                Up up = new Up();
                up.userId = userId;
                up.upId = freeUpId(c);
                c.ups.put(userId, up);
                announce(c, up, true);
            }
        }
    }

    public static void removeUploader(String channelId, String userId) {
        synchronized (LOCK) {
            Channel c = channels.get(channelId);
            Up up = c == null ? null : c.ups.remove(userId);
            if (up != null) {
                announce(c, up, false);
            }
        }
    }

    /** A user played by the test who uploads in the channel sends realtime data to its other members. */
    public static void deliverRealtimeData(String channelId, String from, byte[] data) {
        synchronized (LOCK) {
            Channel c = channels.get(channelId);
            Up up = c == null ? null : c.ups.get(from);
            if (up == null) {
                return;
            }
            for (Up o : c.ups.values()) {
                if (o.socket != null) {
                    o.socket.starLiveSrcGetRealtimeData(data, data.length, String.valueOf(up.upId));
                }
            }
            for (StarSocket v : c.viewers) {
                v.starLiveVdnGetRealtimeData(data, data.length, String.valueOf(up.upId));
            }
        }
    }

    /** How many times the native `name` was called (media and data paths, chatroom sends, P2P, sendMsg). */
    public static int sent(String name) {
        synchronized (LOCK) {
            Integer n = sentCount.get(name);
            return n == null ? 0 : n;
        }
    }

    /** The arguments of the last call of the native `name`, or null. */
    public static Object[] lastSent(String name) {
        synchronized (LOCK) {
            return sentLast.get(name);
        }
    }

    // ---------------------------------------------------------------- message server

    @Implementation
    protected int msgServerStart(String ip, int port, String agentId, String userId, String token) {
        synchronized (LOCK) {
            if (ip == null || ip.isEmpty() || port <= 0) {
                socket.starSocketMsgErr(StarSocket.MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR);
                return 0;
            }
            if (token == null || token.isEmpty()) {
                socket.starSocketMsgErr(StarSocket.MSGSERVER_ERRID_LOGIN_FAILED);
                return 0;
            }
            StarSocket old = online.get(userId);
            if (old != null && old != socket) {
                old.starSocketMsgErr(StarSocket.MSGSERVER_ERRID_DUPLICATE_LOGIN);
            }
            this.userId = userId;
            online.put(userId, socket);
            socket.starSocketOnline(MAX_CONTENT_LEN);
            if (offline.containsKey(userId)) {
                for (String[] m : offline.remove(userId)) {
                    socket.starSocketGetNewMsg(m[0], m[1], m[2]);
                }
            }
            return 0;
        }
    }

    @Implementation
    protected void msgServerStop() {
        synchronized (LOCK) {
            if (userId != null && online.get(userId) == socket) {
                online.remove(userId);
                socket.starSocketOffline();
            }
        }
    }

    /** status 1 keeps the message for a user who is offline; status 0 reaches online users only. */
    @Implementation
    protected int sendMsg(int msgIndex, String to, int status, String msgJson, String offlineData, int codecType) {
        synchronized (LOCK) {
            record("sendMsg", to, msgJson);
            if (userId == null || online.get(userId) != socket || (!online.containsKey(to) && status != 1)) {
                socket.starSocketSendMsgFailed(msgIndex, to);
                return 0;
            }
            if (online.get(to) != null) {
                online.get(to).starSocketGetNewMsg(userId, now(), msgJson);
            } else if (!online.containsKey(to)) {
                if (!offline.containsKey(to)) {
                    offline.put(to, new ArrayList<String[]>());
                }
                offline.get(to).add(new String[]{userId, now(), msgJson});
            }
            socket.starSocketSendMsgFin(msgIndex, to, now());
            return 0;
        }
    }

    /** status 0 reaches every other member online, status 1 only the users in atUserIdList. */
    @Implementation
    protected int sendGroupMsg(String atUserIdList, int msgIndex, String groupId, int status, String msgJson,
                               String offlineData, int codecType) {
        synchronized (LOCK) {
            Group g = myGroup(groupId);
            if (g == null) {
                socket.starSocketSendGroupMsgFin("GROUP_NOT_FOUND", msgIndex, groupId, now());
                return 0;
            }
            List<String> at = Arrays.asList(String.valueOf(atUserIdList).split(","));
            for (String m : g.members) {
                if (!m.equals(userId) && online.get(m) != null && (status == 0 || at.contains(m))) {
                    online.get(m).starSocketGetNewGroupMsg(groupId, userId, now(), msgJson);
                }
            }
            socket.starSocketSendGroupMsgFin(OK, msgIndex, groupId, now());
            return 0;
        }
    }

    @Implementation
    protected int applyCreateGroup(int reqId, String groupId, String desc) {
        synchronized (LOCK) {
            if (userId == null) {
                socket.starSocketApplyCreateGroupFin("NOT_LOGGED_IN", reqId, null);
                return 0;
            }
            Group g = new Group();
            g.id = "g" + (++seq);
            g.name = desc;
            g.creator = userId;
            g.members.add(userId);
            groups.put(g.id, g);
            socket.starSocketApplyCreateGroupFin(OK, reqId, g.id);
            return 0;
        }
    }

    @Implementation
    protected int applyDelGroup(int reqId, String groupId) {
        synchronized (LOCK) {
            Group g = myGroup(groupId);
            boolean ok = g != null && g.creator.equals(userId);
            if (ok) {
                groups.remove(groupId);
            }
            socket.starSocketApplyDelGroupFin(ok ? OK : "GROUP_NO_AUTH", reqId, groupId);
            return 0;
        }
    }

    @Implementation
    protected int applyAddUserToGroup(int reqId, String groupId, String userIdList, String joinAuthData) {
        synchronized (LOCK) {
            Group g = myGroup(groupId);
            if (g != null) {
                g.members.addAll(Arrays.asList(userIdList.split(",")));
            }
            socket.starSocketApplyAddUserToGroupFin(g != null ? OK : "GROUP_NOT_FOUND", reqId, groupId);
            return 0;
        }
    }

    /** Only the creator removes others; a member may remove himself. */
    @Implementation
    protected int applyRemoveUserToGroup(int reqId, String groupId, String userIdList) {
        synchronized (LOCK) {
            Group g = myGroup(groupId);
            List<String> users = Arrays.asList(userIdList.split(","));
            boolean ok = g != null && (g.creator.equals(userId) || users.equals(Arrays.asList(userId)));
            if (ok) {
                g.members.removeAll(users);
            }
            socket.starSocketApplyRemoveUserFromGroupFin(ok ? OK : "GROUP_NO_AUTH", reqId, groupId);
            return 0;
        }
    }

    @Implementation
    protected int applyGetGroupList() {
        synchronized (LOCK) {
            JSONArray list = new JSONArray();
            for (Group g : groups.values()) {
                if (g.members.contains(userId)) {
                    list.put(json("groupId", g.id, "groupName", g.name, "creator", g.creator));
                }
            }
            socket.starSocketApplyGetGroupListFin(userId == null ? "NOT_LOGGED_IN" : OK, list.toString());
            return 0;
        }
    }

    @Implementation
    protected int applyGetUserList(String groupId) {
        synchronized (LOCK) {
            Group g = myGroup(groupId);
            if (g == null) {
                socket.starSocketApplyGetUserListFin("GROUP_NOT_FOUND", groupId, "GROUP_NOT_FOUND");
                return 0;
            }
            JSONObject data = json("groupId", g.id, "groupName", g.name, "creator", g.creator,
                    "userIdList", new JSONArray(g.members), "ignore", pushIgnored.contains(userId + "/" + groupId));
            socket.starSocketApplyGetUserListFin(OK, groupId, data.toString());
            return 0;
        }
    }

    @Implementation
    protected int applySetGroupPushIgnore(String groupId) {
        synchronized (LOCK) {
            boolean ok = myGroup(groupId) != null;
            if (ok) {
                pushIgnored.add(userId + "/" + groupId);
            }
            socket.starSocketSetPushIgnoreFin(ok ? OK : "GROUP_NOT_FOUND", groupId);
            return 0;
        }
    }

    @Implementation
    protected int applyUnsetGroupPushIgnore(String groupId) {
        synchronized (LOCK) {
            boolean ok = myGroup(groupId) != null;
            if (ok) {
                pushIgnored.remove(userId + "/" + groupId);
            }
            socket.starSocketUnsetPushIgnoreFin(ok ? OK : "GROUP_NOT_FOUND", groupId);
            return 0;
        }
    }

    @Implementation
    protected int setPushMode(String mode) {
        synchronized (LOCK) {
            pushMode = mode;
            socket.starSocketSetPushModeOK();
            return 0;
        }
    }

    @Implementation
    protected int getPushMode() {
        socket.starSocketGetPushMode(pushMode);
        return 0;
    }

    @Implementation
    protected void getALiveUserNum() {
        synchronized (LOCK) {
            socket.starSocketGetAliveUserNumFin(online.size());
        }
    }

    /** Pages of 20 user ids in name order, the first page being 1. */
    @Implementation
    protected void queryAliveUserList(int pageNum) {
        synchronized (LOCK) {
            if (pageNum < 1) {
                socket.starSocketQueryAliveUserListFin("PAGE_OUT_OF_RANGE", "PAGE_OUT_OF_RANGE");
                return;
            }
            List<String> users = new ArrayList<>(new TreeSet<>(online.keySet()));
            int from = Math.min(users.size(), (pageNum - 1) * PAGE_SIZE);
            JSONArray page = new JSONArray(users.subList(from, Math.min(users.size(), from + PAGE_SIZE)));
            socket.starSocketQueryAliveUserListFin(OK, page.toString());
        }
    }

    // ---------------------------------------------------------------- chatroom server

    @Implementation
    protected int createAndJoinChatRoom(String ip, int port, String agentId, String userId, String token,
                                        int maxConnNum, String userDefineData, int roomType) {
        synchronized (LOCK) {
            leaveRoom();
            Room r = new Room();
            r.id = "r" + (++seq);
            r.creator = userId;
            r.name = userDefineData;
            r.type = roomType;
            r.max = maxConnNum;
            r.members.put(userId, socket);
            rooms.put(r.id, r);
            roomUser = userId;
            roomId = r.id;
            socket.chatroomCreateOK(r.id, MAX_CONTENT_LEN);
            return 0;
        }
    }

    @Implementation
    protected int joinChatRoom(String ip, int port, String agentId, String userId, String token, String roomId) {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            if (r == null || r.members.size() >= r.max) {
                socket.chatroomJoinFailed(roomId, r == null ? "CHATROOM_NOT_FOUND" : "CHATROOM_FULL");
                return 0;
            }
            leaveRoom();
            r.members.put(userId, socket);
            roomUser = userId;
            this.roomId = roomId;
            socket.chatroomJoinOK(roomId, MAX_CONTENT_LEN);
            return 0;
        }
    }

    /** Returns -1 when not in a room or banned (the latter also reported by chatroomSendMsgBanned). */
    @Implementation
    protected int sendChat(String msgData) {
        synchronized (LOCK) {
            record("sendChat", msgData);
            Room r = sendableRoom();
            if (r == null) {
                return -1;
            }
            roomSend(r, roomUser, null, msgData);
            return 0;
        }
    }

    @Implementation
    protected int sendPrivateChat(String targetUserId, String msgData) {
        synchronized (LOCK) {
            record("sendPrivateChat", targetUserId, msgData);
            Room r = sendableRoom();
            if (r == null || !r.members.containsKey(targetUserId)) {
                return -1;
            }
            roomSend(r, roomUser, targetUserId, msgData);
            return 0;
        }
    }

    @Implementation
    protected void stopChatRoomConnection() {
        synchronized (LOCK) {
            leaveRoom();
            socket.chatroomStopOK();
        }
    }

    @Implementation
    protected int banToSendMsg(String targetUserId, int timeoutSec) {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            if (r == null || !r.creator.equals(roomUser)) {
                socket.chatroomBanToSendMsgFailed(targetUserId, timeoutSec, r == null ? "NOT_IN_CHATROOM" : "NO_AUTH");
                return 0;
            }
            if (timeoutSec > 0) {
                r.bannedUntil.put(targetUserId, System.currentTimeMillis() + timeoutSec * 1000L);
            } else {
                r.bannedUntil.remove(targetUserId);
            }
            socket.chatroomBanToSendMsgOK(targetUserId, timeoutSec);
            return 0;
        }
    }

    @Implementation
    protected int kickOutUser(String targetUserId) {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            if (r == null || !r.creator.equals(roomUser) || !r.members.containsKey(targetUserId)) {
                socket.chatroomKickOutFailed(targetUserId, r == null ? "NOT_IN_CHATROOM"
                        : r.members.containsKey(targetUserId) ? "NO_AUTH" : "USER_NOT_IN_CHATROOM");
                return 0;
            }
            StarSocket kicked = r.members.remove(targetUserId);
            if (kicked != null) {
                ((ShadowStarSocket) Shadow.extract(kicked)).roomId = null;
                kicked.chatroomKickedOut();
            }
            socket.chatroomKickOutOK(targetUserId);
            return 0;
        }
    }

    @Implementation
    protected int deleteChatRoom() {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            if (r == null || !r.creator.equals(roomUser)) {
                socket.chatroomDeleteFailed(String.valueOf(roomId), r == null ? "NOT_IN_CHATROOM" : "NO_AUTH");
                return 0;
            }
            rooms.remove(r.id);
            roomId = null;
            for (StarSocket s : r.members.values()) {
                if (s != null && s != socket) {
                    ((ShadowStarSocket) Shadow.extract(s)).roomId = null;
                    s.chatRoomErr("CHATROOM_DELETED");
                }
            }
            socket.chatroomDeleteOK(r.id);
            return 0;
        }
    }

    @Implementation
    protected void queryRoomOnlineNumber(String roomId) {
        synchronized (LOCK) {
            Room r = rooms.get(roomId);
            socket.getRoomOnlineNumber(roomId, r == null ? 0 : r.members.size());
        }
    }

    /** Keeps info under msg in the list `name`, for type minutes when type > 0. */
    @Implementation
    protected void saveToList(String name, int type, String msg, String info) {
        synchronized (LOCK) {
            if (msg == null || msg.isEmpty() || userId == null) {
                socket.chatroomSaveToListFailed(userId == null ? "NOT_LOGGED_IN" : "EMPTY_ID");
                return;
            }
            if (!lists.containsKey(name)) {
                lists.put(name, new LinkedHashMap<String, String[]>());
            }
            long until = type > 0 ? System.currentTimeMillis() + type * 60000L : Long.MAX_VALUE;
            lists.get(name).put(msg, new String[]{userId, info, String.valueOf(until)});
            socket.chatroomSaveToListOK(msg);
        }
    }

    @Implementation
    protected void queryList(String name, String service) {
        synchronized (LOCK) {
            List<String> ids = new ArrayList<>(), creators = new ArrayList<>(), data = new ArrayList<>();
            Map<String, String[]> list = lists.containsKey(name) ? lists.get(name) : new HashMap<String, String[]>();
            for (Map.Entry<String, String[]> e : list.entrySet()) {
                if (Long.parseLong(e.getValue()[2]) > System.currentTimeMillis()) {
                    ids.add(e.getKey());
                    creators.add(e.getValue()[0]);
                    data.add(e.getValue()[1]);
                }
            }
            socket.chatroomQueryListOK(json("roomIdList", String.join(",", ids),
                    "creatorList", String.join(",", creators), "userDefineDataList", String.join(",", data)).toString());
        }
    }

    @Implementation
    protected void deleteFromList(String name, int type, String service) {
        synchronized (LOCK) {
            Map<String, String[]> list = lists.get(name);
            if (list != null && list.remove(service) != null) {
                socket.chatroomDeleteFromListOK(service);
            } else {
                socket.chatroomDeleteFromListFailed("NOT_FOUND");
            }
        }
    }

    // ---------------------------------------------------------------- live source and viewer servers

    @Implementation
    protected int starLiveCreateLoginChannel(String ip, int port, String agentId, String userId, String token,
                                             String liveId, String channelName, String channelType, int maxUserNum) {
        synchronized (LOCK) {
            String id = liveId == null || liveId.isEmpty() ? "c" + (++seq) : liveId;
            if (channels.containsKey(id)) {
                socket.starLiveCreateChannelFailed(StarSocket.STAR_LIVE_SRC_CREATE_CHANNEL_FAILED);
                return 0;
            }
            Channel c = new Channel();
            c.id = id;
            c.creator = agentId + "_" + userId;
            c.name = channelName;
            c.type = channelType;
            c.max = maxUserNum;
            channels.put(id, c);
            socket.starLiveCreateChannelOk(id);
            return 0;
        }
    }

    @Implementation
    protected int starLiveStartUploadSrcServer(String ip, int port, String agentId, String userId, String token,
                                               String liveId, int fps, int iframeInterval) {
        synchronized (LOCK) {
            Channel c = channels.get(liveId);
            if (c == null || c.ups.size() >= MAX_UPLOADERS) {
                socket.starLiveApplyUploadChannelFailed(c == null ? StarSocket.LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND
                        : StarSocket.LIVESRC_MOONSERVER_ERRID_LOGIN_FAILED);
                return 0;
            }
            leaveUpload();
            Up up = new Up();
            up.userId = agentId + "_" + userId;
            up.upId = freeUpId(c);
            up.socket = socket;
            up.w = bigW;
            up.h = bigH;
            up.sw = smallW;
            up.sh = smallH;
            c.ups.put(up.userId, up);
            upload = c;
            myUp = up;
            socket.starLiveApplyUploadChannelOK(c.id);
            for (Up o : new ArrayList<>(c.ups.values())) {
                if (o != up) {
                    socket.liveSrcUploaderAdd(o.userId, o.upId, o.w, o.h, o.sw, o.sh);
                }
            }
            announce(c, up, true);
            return 0;
        }
    }

    @Implementation
    protected void stopUploadSrcServer() {
        synchronized (LOCK) {
            leaveUpload();
            rtmpUrl = null;
            socket.starLiveSrcStopOK();
        }
    }

    @Implementation
    protected int starLiveApplyDownload(String ip, int port, String agentId, String userId, String token,
                                        String liveId, int useOpenGLESEnable, int useQpenSLESEnable) {
        synchronized (LOCK) {
            Channel c = channels.get(liveId);
            if (c == null) {
                socket.starLiveApplyDownloadFailed(StarSocket.LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND);
                return 0;
            }
            leaveDownload();
            c.viewers.add(socket);
            download = c;
            socket.starLiveApplyDownloadOk(c.id);
            for (Up o : new ArrayList<>(c.ups.values())) {
                socket.liveVdnUploaderAdd(o.userId, o.upId, o.w, o.h, o.sw, o.sh);
            }
            onlineNumbers(c);
            return 0;
        }
    }

    @Implementation
    protected void stopLiveDownload() {
        synchronized (LOCK) {
            leaveDownload();
            socket.starLiveVdnStopOK();
        }
    }

    @Implementation
    protected void setPeerStreamDownloadConfig(byte[] configData, int length) {
        synchronized (LOCK) {
            record("setPeerStreamDownloadConfig", configData.clone(), length);
            if (upload != null) {
                socket.setPeerStreamDownloadConfigOk(upload.id);
            } else {
                socket.setPeerStreamDownloadConfigFailed("NOT_UPLOADING");
            }
        }
    }

    @Implementation
    protected void setDownloadStreamConfig(byte[] configData, int length) {
        synchronized (LOCK) {
            if (download != null) {
                socket.setDownloadStreamConfigOk(download.id);
            } else {
                socket.setDownloadStreamConfigFailed("NOT_DOWNLOADING");
            }
        }
    }

    @Implementation
    protected void interface_pushRtmp(String url) {
        synchronized (LOCK) {
            if (upload == null || url == null || !url.startsWith("rtmp://")) {
                socket.starLivePushRtmpFailed(upload == null ? "NOT_UPLOADING" : "BAD_RTMP_URL");
                return;
            }
            rtmpUrl = url;
            socket.starLivePushRtmpOK(url);
        }
    }

    @Implementation
    protected void interface_stopPushRtmp() {
        synchronized (LOCK) {
            if (rtmpUrl == null) {
                socket.starLiveStopPushRtmpFailed("NOT_PUSHING_RTMP");
                return;
            }
            socket.starLiveStopPushRtmpOK(rtmpUrl);
            rtmpUrl = null;
        }
    }

    /** Reaches the other members of this socket's channel, or else its VoIP or P2P peer. */
    @Implementation
    protected void interface_insertRealtimeData(int groupId, byte[] data, int mediaType) {
        synchronized (LOCK) {
            record("interface_insertRealtimeData", groupId, data, mediaType);
            Channel c = upload != null ? upload : download;
            if (c != null) {
                String upId = String.valueOf(upload != null ? myUp.upId : -1);
                for (Up o : c.ups.values()) {
                    if (o.socket != null && o.socket != socket) {
                        o.socket.starLiveSrcGetRealtimeData(data, data.length, upId);
                    }
                }
                for (StarSocket v : c.viewers) {
                    if (v != socket) {
                        v.starLiveVdnGetRealtimeData(data, data.length, upId);
                    }
                }
                return;
            }
            StarSocket peer = online.get(talking.get(userId));
            if (peer == null) {
                peer = directLinks.get(p2pLinks.get(p2pUser()));
            }
            if (peer != null) {
                peer.voipGetRealtimeData(data, data.length);
            }
        }
    }

    @Implementation
    protected int setOpenGLSurface(int oid, int upId) {
        resize(oid, upId);
        return 0;
    }

    @Implementation
    protected int setSurface(Surface surface, int oid, int upId) {
        resize(oid, upId);
        return 0;
    }

    @Implementation
    protected void interface_doGlobalSetting(int videoEnable, int audioEnable, int hardEncode,
                                             int bigVideoW, int bigVideoH, int fpsBig, int bitRateBig,
                                             int smallVideoW, int smallVideoH, int fpsSmall, int bitRateSmall,
                                             int openGLESEnable, int dynamicBitrateAndFpsEnable, int voipP2PEnable,
                                             int audioCodecType, int videoCodecType, int rnnEnable) {
        bigW = bigVideoW;
        bigH = bigVideoH;
        smallW = smallVideoW;
        smallH = smallVideoH;
    }

    // ---------------------------------------------------------------- VoIP server

    @Implementation
    protected void voipCalling(String targetUserId) {
        synchronized (LOCK) {
            if (!online.containsKey(targetUserId)) {
                // The call attempt fails and ends.
                socket.voipCallingFailed("VOIP_USER_OFFLINE");
                socket.voipStopOK();
                return;
            }
            calls.put(userId, targetUserId);
            socket.voipCallingAck();
        }
    }

    @Implementation
    protected void voipResponse(String targetUserId) {
        synchronized (LOCK) {
            if (userId == null || !userId.equals(calls.get(targetUserId))) {
                socket.voipResponseFailed("VOIP_NO_CALL");
                return;
            }
            calls.remove(targetUserId);
            talking.put(userId, targetUserId);
            talking.put(targetUserId, userId);
            socket.voipResponseOk(bigW, bigH);
            StarSocket caller = online.get(targetUserId);
            if (caller != null) {
                caller.voipCallingOk(bigW, bigH);
            }
        }
    }

    /** Answers only when this side had a call placed, ringing or running. */
    @Implementation
    protected void stopVoip(int stopper) {
        synchronized (LOCK) {
            boolean placed = calls.remove(userId) != null;
            boolean ringing = calls.values().remove(userId);
            boolean running = talking.remove(userId) != null;
            if (placed || ringing || running) {
                socket.voipStopOK();
            }
        }
    }

    @Implementation
    protected void voipEchoTest(String serverIp, int serverPort) {
        boolean reachable = serverIp != null && !serverIp.isEmpty() && serverPort > 0;
        socket.voipEchoFin(reachable ? 100 : 0, reachable ? 1 : 0, reachable ? 0 : 1);
    }

    // ---------------------------------------------------------------- P2P direct link

    @Implementation
    protected void interface_initStarVoipDirectLink() {
        synchronized (LOCK) {
            directLinks.put(p2pUser(), socket);
        }
    }

    @Implementation
    protected void stopVoipDirectLink() {
        synchronized (LOCK) {
            interface_closeFarVoip();
            directLinks.remove(p2pUser());
        }
    }

    @Implementation
    protected void interface_connectFarVoip(String farId) {
        synchronized (LOCK) {
            String me = p2pUser();
            if (directLinks.get(me) != socket) {
                socket.voipP2PError("DIRECT_LINK_NOT_STARTED");
            } else if (!directLinks.containsKey(farId)) {
                socket.voipP2PConnectFailed();
            } else {
                p2pLinks.put(me, farId);
                p2pLinks.put(farId, me);
                socket.voipP2PConnectOK();
                if (directLinks.get(farId) != null && directLinks.get(farId) != socket) {
                    directLinks.get(farId).voipP2PConnectOK();
                }
            }
        }
    }

    @Implementation
    protected void interface_closeFarVoip() {
        synchronized (LOCK) {
            String far = p2pLinks.remove(p2pUser());
            if (far != null) {
                p2pLinks.remove(far);
            }
        }
    }

    /** A control message (XHIMMessage JSON with a targetId) goes to that user; other data to the linked peer. */
    @Implementation
    protected void interface_sendMsgDataToFar(String msgData, int length) {
        synchronized (LOCK) {
            record("interface_sendMsgDataToFar", msgData, length);
            String me = p2pUser();
            if (directLinks.get(me) != socket) {
                return;
            }
            String target = null;
            try {
                target = new JSONObject(msgData).optString("targetId", null);
            } catch (JSONException e) {
                // not a control message
            }
            if (target != null) {
                if (directLinks.get(target) != null) {
                    directLinks.get(target).voipP2PGetMsgData(me, msgData);
                }
            } else if (directLinks.get(p2pLinks.get(me)) != null) {
                directLinks.get(p2pLinks.get(me)).voipGetRealtimeData(msgData.getBytes(), length);
            }
        }
    }

    // ---------------------------------------------------------------- media path: recorded only

    @Implementation
    protected int sendAudioFrame(StarAudioConfig audioConfig, byte[] video, int volume, byte[] volLeft, int volLeftLen,
                                 byte[] volRight, int volRightLen, byte[] audioRaw, int audioRawLen,
                                 String toId, int channelId, int audioType) {
        record("sendAudioFrame", audioConfig, video, volume, volLeft, volLeftLen, volRight, volRightLen,
                audioRaw, audioRawLen, toId, channelId, audioType);
        return 0;
    }

    /** The microphone's sound, read by StarSocket's own recorder during calls. */
    @Implementation
    protected void insertAudioRaw(byte[] data, int len) {
        record("insertAudioRaw", data, len);
    }

    /** Also recorded per stream, as "sendRawData/true" (big) and "sendRawData/false" (small). */
    @Implementation
    protected void sendRawData(Boolean audioFlag, byte[] audioData, int audioVisitor, int audioDataBytes) {
        record("sendRawData", audioFlag, audioData, audioVisitor, audioDataBytes);
        record("sendRawData/" + audioFlag, audioFlag, audioData, audioVisitor, audioDataBytes);
    }

    @Implementation
    protected int interface_rotateAndCropVideoRawToNV12(int videoOrientation, int mirrorMode, byte[] cropInfo,
                                                        byte[] yData, int yRowStride, byte[] vData, int vRowStride,
                                                        byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride,
                                                        int cropX, int cropY, int cropSize) {
        record("interface_rotateAndCropVideoRawToNV12", videoOrientation, mirrorMode, cropInfo, yData, yRowStride,
                vData, vRowStride, uData, uRowStride, nv12, nv12RowStride, cropX, cropY, cropSize);
        return 0;
    }

    @Implementation
    protected void sendFrameData(int toPeerId, int videoStream, int videoDataBytes, byte[] videoRaw, int videoRawBytes) {
        record("sendFrameData", toPeerId, videoStream, videoDataBytes, videoRaw, videoRawBytes);
    }

    @Implementation
    protected void sendBytes(byte[] data, int size) {
        record("sendBytes", data, size);
    }

    /** Creates the log file that SelroBexCore.uploadLogs sends. */
    @Implementation
    protected void init_log_dir(String dir) {
        File log = new File(dir, "star.rtc");
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log, true)) {
            w.write("engine log " + now() + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    private static void record(String name, Object... args) {
        synchronized (LOCK) {
            sentCount.put(name, sent(name) + 1);
            sentLast.put(name, args);
        }
    }

    private Group myGroup(String groupId) {
        Group g = groups.get(groupId);
        return g != null && g.members.contains(userId) ? g : null;
    }

    private String p2pUser() {
        return ReflectionHelpers.getField(socket, "userid");
    }

    private void leaveRoom() {
        Room r = rooms.get(roomId);
        if (r != null && r.members.get(roomUser) == socket) {
            r.members.remove(roomUser);
        }
        roomId = null;
    }

    private Room sendableRoom() {
        Room r = rooms.get(roomId);
        Long until = r == null ? null : r.bannedUntil.get(roomUser);
        if (until != null && until > System.currentTimeMillis()) {
            socket.chatroomSendMsgBanned((int) ((until - System.currentTimeMillis() + 999) / 1000));
            return null;
        }
        return r;
    }

    private static void roomSend(Room r, String from, String to, String json) {
        for (Map.Entry<String, StarSocket> m : new ArrayList<>(r.members.entrySet())) {
            if (m.getValue() == null) {
                continue;
            }
            if (to == null && !m.getKey().equals(from)) {
                m.getValue().chatroomGetNewMsg(from, json);
            } else if (m.getKey().equals(to)) {
                m.getValue().chatroomGetNewPrivateMsg(from, json);
            }
        }
    }

    private static int freeUpId(Channel c) {
        Set<Integer> used = new HashSet<>();
        for (Up o : c.ups.values()) {
            used.add(o.upId);
        }
        int id = 0;
        while (used.contains(id)) {
            id++;
        }
        return id;
    }

    /** Tells the other uploaders and the viewers of c that up came or went, then the new head count. */
    private static void announce(Channel c, Up up, boolean added) {
        for (Up o : new ArrayList<>(c.ups.values())) {
            if (o.socket != null && o != up) {
                if (added) {
                    o.socket.liveSrcUploaderAdd(up.userId, up.upId, up.w, up.h, up.sw, up.sh);
                } else {
                    o.socket.liveSrcUploaderRemove(up.userId, up.upId);
                }
            }
        }
        for (StarSocket v : new ArrayList<>(c.viewers)) {
            if (added) {
                v.liveVdnUploaderAdd(up.userId, up.upId, up.w, up.h, up.sw, up.sh);
            } else {
                v.liveVdnUploaderRemove(up.userId, up.upId);
            }
        }
        onlineNumbers(c);
    }

    private static void onlineNumbers(Channel c) {
        int n = c.ups.size() + c.viewers.size();
        for (Up o : new ArrayList<>(c.ups.values())) {
            if (o.socket != null) {
                o.socket.querySrcChannelOnlineNumberFin(c.id, n);
            }
        }
        for (StarSocket v : new ArrayList<>(c.viewers)) {
            v.queryVdnChannelOnlineNumberFin(c.id, n);
        }
    }

    private void leaveUpload() {
        if (upload != null) {
            upload.ups.remove(myUp.userId);
            announce(upload, myUp, false);
            upload = null;
        }
    }

    private void leaveDownload() {
        if (download != null) {
            Channel c = download;
            c.viewers.remove(socket);
            download = null;
            onlineNumbers(c);
        }
    }

    private void resize(int oid, int upId) {
        synchronized (LOCK) {
            for (Channel c : Arrays.asList(upload, download)) {
                for (Up o : c == null ? new ArrayList<Up>() : c.ups.values()) {
                    if (o.upId == upId && o.w > 0) {
                        socket.starVideoResize(oid, upId, o.w, o.h, 1);
                        return;
                    }
                }
            }
        }
    }
}
