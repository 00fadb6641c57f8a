/*
 * Connects Java callers to a native media library for IM messaging, voice calls, live streaming,
 * chat rooms, and capture and rendering. Wrapper methods call native methods, and result methods
 * such as starSocketOnline turn reports into event names for the one IStarSocketCallback given at
 * construction. login runs a thread that, unless setServerUrls chose direct mode, gets a token by
 * HTTP POST when none is held and gets server addresses from schedule URLs, then starts the native
 * message connection. The token, agent id and user id kept there are reused by live and chat room
 * calls, and isRecording gates the shared Java audio capture loop.
 */
package com.selrobex.starrtcsdk.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageReader;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.player.gl_video.IMediaViewInfo;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarSocket {

    private String TEXTTAG ="StarSocket";

    /**
     * Receives every event this class raises, and only the constructor sets it. Most result
     * methods call it without a null check, so a null callback makes them throw, while the chat
     * room result methods skip the call when it is null.
     */
    private IStarSocketCallback starCallback = null;

    public StarSocket(IStarSocketCallback callback){
        this.starCallback = callback;
    }

    //连接 MsgServer 的参数 ：schedule server ip , port , userid , token

    private String msgServerIp = null;
    /**
     * Parsed together with msgServerIp from an "ip:port" string, either the schedule reply or
     * MSG_SERVER, inside the connection thread just before the native start.
     */
    private int msgServerPort;
    /**
     * Set true by login and false by stopConnect. The connection thread reads it between steps and
     * inside its retry loops, so a logout ends the thread at its next check rather than in the
     * middle of an HTTP request.
     */
    AtomicBoolean isRunningAtom = new AtomicBoolean(false);

    //登录StarServer需要的参数，由外部传入
    private String agentId = null;
    private String userid = null;
    /**
     * Built in login as agentId + "_" + userid; for example agent "a1" and user "u7" give "a1_u7".
     * It is posted as userId to the login and schedule servers, and uploader events carrying this
     * id are dropped as the local user's own stream.
     */
    private String starUserid = null;                  //agent_id 与 userid 拼接的带前缀的userid
    /**
     * Posted as authKey to the login server; in direct mode the connection thread copies it into
     * starToken and uses it as the message server token, and starSocketReLogin passes it back into
     * login.
     */
    private String agentToken = null;
    /**
     * Empty means no token is held; any failed HTTP login resets it to empty. Live, chat room and
     * message server calls read its current value at call time, so a relogin in progress changes
     * what they send.
     */
    private String starToken = "";         //sdk当前运行过程中使用的token

    //android特有，登录成功后的token要保存到安卓系统存储里
    private Context appContext = null;
    /**
     * Status text that the result methods compare against; any other status, including an unknown
     * one, is reported as the failure event.
     */
    private String GEN_SUCCESS = "GEN_SUCCESS";

    //创建群聊和解散群聊时的自增请求索引
    private int groupReqIndex = 0;

    //登录、调度地址（完整URL）与直连服务器地址（ip:port），由SelroBexCore在初始化时设置
    public static String SCHEDULE_URL = "";
    /**
     * Full URL for the token request in loginStarServer; it is set by setScheduleUrls and only
     * read when direct mode is off.
     */
    public static String STAR_LOGIN_URL = "";
    /**
     * Must be "host:port" in direct mode, because the connection thread takes parts [0] and [1] of
     * a split on ':' and parses the second part as the port.
     */
    public static String MSG_SERVER = "";
    /**
     * Static, so all instances share it; whichever of setScheduleUrls or setServerUrls ran last
     * decides between schedule lookup and fixed addresses for message, live and chat room
     * connections.
     */
    public static boolean useServerUrls = false;
    public final int HTTP_REQ_TIMEOUT = 8000;
    /**
     * Milliseconds slept between login retries, between schedule retries, and before an automatic
     * relogin; each sleep blocks the thread that makes the call.
     */
    public final int RETRY_TIME = 3000;
    public final int CONNECTION_STAR_LOGIN_RETRY_TIMES = 3;
    /**
     * Holds the most recent connection thread; login replaces it without joining or stopping an
     * earlier one.
     */
    private Thread connThread = null;


    /**
     * Error ids matched in starSocketMsgErr; each maps to an event or action there, and an id that
     * matches none of them is only logged.
     */
    public static final String MSGSERVER_ERRID_LOGIN_FAILED = "MSGSERVER_ERRID_LOGIN_FAILED";
    public static final String MSGSERVER_ERRID_NO_AUTH = "MSGSERVER_ERRID_NO_AUTH";   //need relogin
    public static final String MSGSERVER_ERRID_ACTION_PROTOCAL_ERR = "MSGSERVER_ERRID_ACTION_PROTOCAL_ERR";
    public static final String MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR = "MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR";
    public static final String MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY = "MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY";
    public static final String MSGSERVER_ERRID_DUPLICATE_LOGIN = "MSGSERVER_ERRID_DUPLICATE_LOGIN";


    //msgServer监听的socket事件回调的字符串定义，供外部接口使用
    public static final String SOCK_REV_MSG = "SOCK_REV_MSG";
    public static final String SOCK_SEND_MSG_SUCESS = "SOCK_SEND_MSG_SUCESS";
    public static final String SOCK_SEND_GROUP_MSG_SUCESS = "SOCK_SEND_GROUP_MSG_SUCESS";
    public static final String SOCK_SEND_GROUP_MSG_FAILED = "SOCK_SEND_GROUP_MSG_FAILED";
    public static final String SOCK_SEND_SYSTEM_GROUP_MSG_SUCCESS = "SOCK_SEND_SYSTEM_GROUP_MSG_SUCCESS";
    public static final String SOCK_SEND_SYSTEM_GROUP_MSG_FAILED = "SOCK_SEND_SYSTEM_GROUP_MSG_FAILED";
    public static final String SOCK_SEND_SYSTEM_MSG_SUCCESS = "SOCK_SEND_SYSTEM_MSG_SUCCESS";
    public static final String SOCK_SEND_SYSTEM_MSG_FAILED = "SOCK_SEND_SYSTEM_MSG_FAILED";
    public static final String SOCK_CREATE_GROUP_SUCCESS = "SOCK_CREATE_GROUP_SUCCESS";
    public static final String SOCK_CREATE_GROUP_FAILED = "SOCK_CREATE_GROUP_FAILED";
    public static final String SOCK_DELETE_GROUP_SUCCESS = "SOCK_DELETE_GROUP_SUCCESS";
    public static final String SOCK_DELETE_GROUP_FAILED = "SOCK_DELETE_GROUP_FAILED";
    public static final String SOCK_ADDUSER_TO_GROUP_SUCCESS = "SOCK_ADDUSER_TO_GROUP_SUCCESS";
    public static final String SOCK_ADDUSER_TO_GROUP_FAILED = "SOCK_ADDUSER_TO_GROUP_FAILED";
    public static final String SOCK_DELUSER_TO_GROUP_SUCCESS = "SOCK_DELUSER_TO_GROUP_SUCCESS";
    public static final String SOCK_DELUSER_TO_GROUP_FAILED = "SOCK_DELUSER_TO_GROUP_FAILED";

    /**
     * Online and offline come from starSocketOnline and starSocketOffline, and the connection
     * thread also raises offline after each failed schedule request.
     */
    public static final String SOCK_CONN_IS_ONLINE = "SOCK_CONN_IS_ONLINE";
    public static final String SOCK_CONN_IS_OFFLINE = "SOCK_CONN_IS_OFFLINE";
    public static final String SOCK_AGENT_LOGIN_SUCCESS = "SOCK_AGENT_LOGIN_SUCCESS";
    public static final String SOCK_AGENT_LOGIN_FAILED = "SOCK_AGENT_LOGIN_FAILED";
    public static final String SOCK_FATAL_ERROR = "SOCK_FATAL_ERROR";
    public static final String SOCK_DUPLICATE_LOGIN = "SOCK_DUPLICATE_LOGIN";
    public static final String SOCK_SET_PUSH_MODE_SUCCESS = "SOCK_SET_PUSH_MODE_SUCCESS";
    public static final String SOCK_SET_PUSH_MODE_FAILED = "SOCK_SET_PUSH_MODE_FAILED";
    public static final String SOCK_GET_PUSH_MODE_SUCCESS = "SOCK_GET_PUSH_MODE_SUCCESS";
    public static final String SOCK_SEND_MSG_FAILED = "SOCK_SEND_MSG_FAILED";
    public static final String SOCK_QUERY_GROUP_LIST_SUCCESS = "SOCK_QUERY_GROUP_LIST_SUCCESS";
    public static final String SOCK_QUERY_GROUP_LIST_FAILED = "SOCK_QUERY_GROUP_LIST_FAILED";
    public static final String SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS = "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS";
    public static final String SOCK_QUERY_GROUP_MEMBER_LIST_FAILED = "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED";
    public static final String SOCK_GET_ALIVE_USER_NUM_SUCCESS = "SOCK_GET_ALIVE_USER_NUM_SUCCESS";
    public static final String SOCK_GET_ALIVE_USER_LIST_SUCCESS = "SOCK_GET_ALIVE_USER_LIST_SUCCESS";
    public static final String SOCK_GET_ALIVE_USER_LIST_FAILED = "SOCK_GET_ALIVE_USER_LIST_FAILED";

    /**
     * Told the user id through success() just before each automatic relogin, so the caller learns
     * a new login is starting.
     */
    private IXHResultCallback reloginCallback = null;
    /**
     * Receives the push mode string from starSocketGetPushMode in addition to the
     * SOCK_GET_PUSH_MODE_SUCCESS event.
     */
    private IStarCallback pushCallback = null;

    /**
     * Stores the schedule and login URLs and switches direct mode off. VOIP_SERVER is a fixed
     * "host:port" in both setters, because startVoip and startEchoTest split it directly instead
     * of scheduling it.
     */
    public static void setScheduleUrls(String loginUrl, String imScheduleUrl, String liveSrcScheduleUrl,
                                       String liveVdnScheduleUrl, String chatroomScheduleUrl, String voipServer) {
        STAR_LOGIN_URL = loginUrl;
        SCHEDULE_URL = imScheduleUrl;
        LIVE_SRC_SCHEDULE_URL = liveSrcScheduleUrl;
        LIVE_VDN_SCHEDULE_URL = liveVdnScheduleUrl;
        CHAT_ROOM_SCHEDULE_URL = chatroomScheduleUrl;
        VOIP_SERVER = voipServer;
        useServerUrls = false;
    }

    //直连服务器，跳过调度
    public static void setServerUrls(String imServer, String liveSrcServer, String liveVdnServer,
                                     String chatroomServer, String voipServer) {
        // Direct mode: the connection thread skips the HTTP login and every schedule request, and
        // these fixed "host:port" strings are split and used as they are.
        MSG_SERVER = imServer;
        LIVE_SRC_SERVER = liveSrcServer;
        LIVE_VDN_SERVER = liveVdnServer;
        CHAT_ROOM_SERVER = chatroomServer;
        VOIP_SERVER = voipServer;
        useServerUrls = true;
    }

    /**
     * Replaces the token used for the message server and for live and chat room native calls;
     * login resets it to empty, so a value set before login does not survive it.
     */
    public void setToken(String token) {
        starToken = token;
    }

    public void setCallbacks(IXHResultCallback relogin, IStarCallback push) {
        reloginCallback = relogin;
        pushCallback = push;
    }

    //StarLog的日志出口（v/d/e），SelroBexCore构造本对象时就可能被调用，所以不能再经过StarLog
    public void logVerbose(String log) {
        Log.v(TEXTTAG, log);
    }

    public void logDebug(String log) {
        Log.d(TEXTTAG, log);
    }

    public void logError(String log) {
        Log.e(TEXTTAG, log);
    }

    /**
     * Hands the directory to the native logger through init_log_dir; no check is made on the path
     * here.
     */
    public void setLogPath(String path) {
        init_log_dir(path);
    }

    //native接口

    private native int msgServerStart(String IP,int port,String agentId,String userId,String starToken);
    /**
     * The status argument is 1 from both sendMessage overloads and 0 from sendOnlineMessage; every
     * wrapper here passes a single space as offlineData and 0 as codecType, and only logs the
     * returned int.
     */
    public native int sendMsg(int msgIndex,  String toUserId, int status, String msgJson, String offlineData, int codecType);
    /**
     * sendGroupMessage passes status 0 and sendGroupMessageDirect passes 1; both ignore the
     * returned int.
     */
    public native int sendGroupMsg(String atUserIdList, int msgIndex, String groupId, int status, String msgJson, String offlineData, int codecType);
    private native void msgServerStop();
    public native int applyCreateGroup(int reqId,String groupId,String desc);
    public native int applyDelGroup(int reqId,String groupId);
    public native int applyAddUserToGroup(int reqId,String groupId,String userIdList,String joinAuthData);
    public native int applyRemoveUserToGroup(int reqId,String groupId,String userIdList);
    public native int sendSystemMsgToUser(int reqId, String agentList, int status, String msgJson, String offlineData);
    public native int sendSystemGroupMsg(int reqId,String groupId, int status, String msgJson, String agentList);
    public native int setPushMode(String mode);
    private native void msgServerEmojiTest(String emoji);
    public native int applySetGroupPushIgnore(String groupId);
    public native int applyUnsetGroupPushIgnore(String groupId);
    public native int getPushMode();
    public native int applyGetGroupList();
    public native int applyGetUserList(String groupId);
    public native void getALiveUserNum();
    public native void queryAliveUserList(int pageNum);
    public native void setLogLevel(int level);
    public native void pause();
    public native void resume();

    //连接msgServer
    public void login(Context context,String _agentId, String _userId, String _agentToken){
        StarLog.d(TEXTTAG,"===startConnect===");
        if(context!=null){
            appContext = context;
        }

        agentId = _agentId;
        userid = _userId;
        starUserid = agentId + "_" + userid;
        agentToken = _agentToken;

        // Clearing the token here makes the thread run the HTTP login again, unless direct mode
        // replaces it with the agent token.
        starToken = "";
        loadSharedData("starToken" );

        // The flag must be set before the thread starts, or the thread's first running check would
        // end it at once.
        isRunningAtom.set(true);

        connThread = new Thread(new StarConnection());
        connThread.start();
    }

    //退出时的操作
    public void logout() {
        stopConnect();
    }


    /**
     * The native return value is only logged; the delivery outcome arrives later through
     * starSocketSendMsgFin or starSocketSendMsgFailed carrying the same msgIndex.
     */
    public void sendMessage(XHIMMessage msg){
        int res = sendMsg(msg.msgIndex, msg.targetId, 1, msg.toJson(), " ", 0);
        StarLog.d(TEXTTAG, "sendMessage:" + res);
    }

    //msgJson为XHIMMessage的json，msgIndex为发送结果事件里带回的序号
    public void sendMessage(String msgJson, int msgIndex){
        try {
            int res = sendMsg(msgIndex, new JSONObject(msgJson).optString("targetId"), 1, msgJson, " ", 0);
            StarLog.d(TEXTTAG, "sendMessage:" + res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendMessage except that the status argument is 0 instead of 1.
     */
    public void sendOnlineMessage(XHIMMessage msg) {
        int res = sendMsg(msg.msgIndex, msg.targetId, 0, msg.toJson(), " ", 0);
        StarLog.d(TEXTTAG, "sendOnlineMessage:" + res);
    }

    /**
     * The group id is passed as null; the id assigned to the new group comes back as the data of
     * SOCK_CREATE_GROUP_SUCCESS in starSocketApplyCreateGroupFin.
     */
    public void createGroup (String desc) {
        applyCreateGroup(groupReqIndex, null, desc);
        groupReqIndex++;
    }

    public void deleteGroup(String groupId) {
        applyDelGroup(groupReqIndex, groupId);
        groupReqIndex++;
    }

    public void addUserToGroup(String groupId, String userIds){
        // joinAuthData is always null from this wrapper; userIds is passed through as one string
        // without any parsing here.
        applyAddUserToGroup(groupReqIndex, groupId, userIds, null);
        groupReqIndex++;
    }

    public void deleteUserFromGroup(String groupId, String userIds) {
        applyRemoveUserToGroup(groupReqIndex,groupId, userIds);
        groupReqIndex++;
    }

    /**
     * Push-ignore requests use no request index, unlike the other group calls.
     */
    public void groupPushIgnore(String groupId) {
        applySetGroupPushIgnore(groupId);
    }

    public void groupPushUnIgnore(String groupId) {
        applyUnsetGroupPushIgnore(groupId);
    }
    public void sendGroupMessage(String atUsers, XHIMMessage msg) {
        sendGroupMsg(atUsers, msg.msgIndex, msg.targetId, 0, msg.toJson(), " ", 0);
    }

    public void sendGroupMessageDirect(String atUsers, XHIMMessage msg) {
        sendGroupMsg(atUsers, msg.msgIndex, msg.targetId, 1, msg.toJson(), " ", 0);
    }

    /**
     * Reads the whole asset into a buffer sized by available() and hands the bytes to
     * insertSamplePcm. It returns false only on IOException; on success the stream is closed
     * before the native call.
     */
    public boolean readAssets(Context context, String fileName) {

        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            insertSamplePcm(buffer, buffer.length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The running flag is cleared first so the connection thread stops at its next check, then the
     * token is cleared, and the native connection is stopped last.
     */
    public void stopConnect(){
        StarLog.d(TEXTTAG,"退出时，清除starToken");
        isRunningAtom.set(false);
        starToken = "";
        saveSharedData(starToken, "");
        msgServerStop();
    }

    /**
     * Does nothing before any login has supplied a context; commit writes synchronously to the
     * private "starconnect" preferences file.
     */
    private void saveSharedData(String key, String value){
        if(appContext == null){
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("starconnect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when there is no context yet or when the key is absent.
     */
    private String loadSharedData(String key){
        if(appContext == null){
            return "";
        }
        SharedPreferences sp = appContext.getSharedPreferences("starconnect", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * LOGIN_FAILED, INCORRECT_SERVICE_ADDR and NEEDSENDLIST_MAX_RETRY all become
     * SOCK_AGENT_LOGIN_FAILED, and ACTION_PROTOCAL_ERR becomes SOCK_FATAL_ERROR. NO_AUTH triggers
     * a full relogin on the calling thread. DUPLICATE_LOGIN stops the native connection before
     * reporting and does not log in again.
     */
    public void starSocketMsgErr(String errString){
        StarLog.d(TEXTTAG,"msgServer socket err " + errString);
        if(errString.equals(MSGSERVER_ERRID_LOGIN_FAILED)){
            starCallback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_NO_AUTH)){
            starSocketReLogin();
        }else if(errString.equals(MSGSERVER_ERRID_ACTION_PROTOCAL_ERR)){
            starCallback.onEvent(SOCK_FATAL_ERROR,null);
        }else if(errString.equals(MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR)){
            starCallback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY)){
            starCallback.onEvent(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_DUPLICATE_LOGIN)){
            msgServerStop();
            starCallback.onEvent(SOCK_DUPLICATE_LOGIN,null);
        }
    }

    /**
     * Drops the token, stops the native connection and sleeps RETRY_TIME on the calling thread. It
     * then tells reloginCallback and calls login with a null context, so the stored context is
     * kept and a new thread fetches a fresh token. An interrupted sleep reports SOCK_FATAL_ERROR
     * and skips the relogin.
     */
    public void starSocketReLogin(){
        StarLog.d(TEXTTAG,"starSock need reLogin!");
        starToken = "";
        saveSharedData(starToken, "");
        msgServerStop();
        try {
            Thread.sleep(RETRY_TIME);
        } catch (Exception e) {
            starCallback.onEvent(SOCK_FATAL_ERROR,null);
            return;
        }
        if(reloginCallback != null){
            reloginCallback.success(userid);
        }
        login(null, agentId, userid, agentToken);
    }

    /**
     * maxContentLen is only logged; the event carries no data.
     */
    public void starSocketOnline(int maxContentLen){
        StarLog.d(TEXTTAG,toString() + "msgServer socket is online!,maxContentLen=" + maxContentLen);
        starCallback.onEvent(SOCK_CONN_IS_ONLINE,null);
    }

    public void starSocketOffline(){
        StarLog.d(TEXTTAG,"msgServer socket is offline!");
        starCallback.onEvent(SOCK_CONN_IS_OFFLINE,null);
    }

    public void starSocketSendMsgFin(int msgIndex, String toUserId, String time){
        StarLog.d(TEXTTAG,"Send msg success:" + msgIndex + " timestamp:" + time);
        starCallback.onEvent(SOCK_SEND_MSG_SUCESS,msgIndex);
    }

    public void starSocketSendMsgFailed(int msgIndex, String toUserId){
        StarLog.d(TEXTTAG,"Send msg failed:" + msgIndex + " to:" + toUserId);
        starCallback.onEvent(SOCK_SEND_MSG_FAILED,msgIndex);
    }

    /**
     * groupMsgIndex is the msgIndex given to sendGroupMsg, so callers can match the success or
     * failure event to the message they sent.
     */
    public void starSocketSendGroupMsgFin(String status, int groupMsgIndex, String groupId, String time){
        StarLog.d(TEXTTAG,"starSocketSendGroupMsgFin:status = " + status + " groupMsgIndex = " + groupMsgIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_SEND_GROUP_MSG_SUCESS,groupMsgIndex);
        }else {
            starCallback.onEvent(SOCK_SEND_GROUP_MSG_FAILED,groupMsgIndex);
        }
    }

    /**
     * Success and failure events both carry the group id as reported, which on failure may not
     * name a created group.
     */
    public void starSocketApplyCreateGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyCreateGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_CREATE_GROUP_SUCCESS,groupId);
        }else {
            starCallback.onEvent(SOCK_CREATE_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyDelGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyDelGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_DELETE_GROUP_SUCCESS,groupId);
        }else {
            starCallback.onEvent(SOCK_DELETE_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyAddUserToGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyAddUserToGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_ADDUSER_TO_GROUP_SUCCESS,groupId);
        }else {
            starCallback.onEvent(SOCK_ADDUSER_TO_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyRemoveUserFromGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyRemoveUserFromGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_DELUSER_TO_GROUP_SUCCESS,groupId);
        }else {
            starCallback.onEvent(SOCK_DELUSER_TO_GROUP_FAILED,groupId);
        }
    }

    /**
     * Setting and unsetting group push-ignore both raise the same SET_PUSH_MODE events, so the
     * event alone does not tell which request finished.
     */
    public void starSocketSetPushIgnoreFin(String status, String data){
        StarLog.d(TEXTTAG,"=========starSocketSetPushIgnoreFin=========" + status + "|" + data);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,data);
        }else {
            starCallback.onEvent(SOCK_SET_PUSH_MODE_FAILED,data);
        }
    }

    public void starSocketUnsetPushIgnoreFin(String status, String data){
        StarLog.d(TEXTTAG,"=========starSocketUnsetPushIgnoreFin=========" + status + "|" + data);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,data);
        }else {
            starCallback.onEvent(SOCK_SET_PUSH_MODE_FAILED,data);
        }
    }

    /**
     * On success the data is parsed as a JSONArray and sent. A non-success status, or data that
     * fails to parse, falls through to the FAILED event carrying the raw string; for example a
     * GEN_SUCCESS status with "oops" as data ends as SOCK_QUERY_GROUP_LIST_FAILED with "oops".
     */
    public void starSocketApplyGetGroupListFin(String status, String groupListData){
        StarLog.d(TEXTTAG,"starSocketApplyGetGroupListFin:status = " + status + " data = " + groupListData);
        try {
            if(status.equals(GEN_SUCCESS)){
                starCallback.onEvent(SOCK_QUERY_GROUP_LIST_SUCCESS,new JSONArray(groupListData));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        starCallback.onEvent(SOCK_QUERY_GROUP_LIST_FAILED,groupListData);
    }

    /**
     * Same pattern as the group list result, except that the success data is parsed as a
     * JSONObject; the groupId argument is only logged.
     */
    public void starSocketApplyGetUserListFin(String status, String groupId, String userListData){
        StarLog.d(TEXTTAG,"starSocketApplyGetUserListFin:status = " + status + " groupId = " + groupId + " data = " + userListData);
        try {
            if(status.equals(GEN_SUCCESS)){
                starCallback.onEvent(SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS,new JSONObject(userListData));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        starCallback.onEvent(SOCK_QUERY_GROUP_MEMBER_LIST_FAILED,userListData);
    }

    /**
     * The count is always reported as a success; there is no failure path for this query here.
     */
    public void starSocketGetAliveUserNumFin(int num){
        StarLog.d(TEXTTAG,"starSocketGetAliveUserNumFin:" + num);
        starCallback.onEvent(SOCK_GET_ALIVE_USER_NUM_SUCCESS,num);
    }

    //成功时data为用户id的json数组，失败时为错误描述
    public void starSocketQueryAliveUserListFin(String status, String data){
        StarLog.d(TEXTTAG,"starSocketQueryAliveUserListFin:status = " + status + " data = " + data);
        if(status.equals(GEN_SUCCESS)){
            starCallback.onEvent(SOCK_GET_ALIVE_USER_LIST_SUCCESS,data);
        }else {
            starCallback.onEvent(SOCK_GET_ALIVE_USER_LIST_FAILED,data);
        }
    }

    /**
     * System message results are only logged and raise no event, whatever the status.
     */
    public void starSocketSendSystemMsgToUserFin(String status, int reqIndex){
        StarLog.d(TEXTTAG,"starSocketSendSystemMsgToUserFin!");
    }

    public void starSocketSendSystemGroupMsgFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketSendSystemGroupMsgFin!");
    }

    /**
     * Messages that fail to parse are only logged. The parsed sender is overwritten with the id
     * reported by the connection; type 0 goes to onControlMessage, type 1 to onChatMessage, and
     * any other type is dropped silently.
     */
    public void starSocketGetNewMsg(String fromUserId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetNewMsg!");
        StarLog.d(TEXTTAG,"收到消息：" + msgData);
        XHIMMessage revMsg = StarIMMessageReader.parseMessage(msgData, time);
        if(revMsg == null){
            StarLog.d(TEXTTAG,"消息解析错误：" + msgData);
        }else {
            revMsg.fromId = fromUserId;
            switch (revMsg.type){
                case 0:
                    starCallback.onControlMessage(revMsg);
                    break;
                case 1:
                    starCallback.onChatMessage(revMsg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same dispatch as one-to-one messages, except that type 1 goes to onGroupMessage; groupId is
     * not copied into the message here.
     */
    public void starSocketGetNewGroupMsg(String groupId, String fromUserId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetNewGroupMsg!");
        StarLog.d(TEXTTAG,"收到消息：" + msgData);
        XHIMMessage revMsg = StarIMMessageReader.parseMessage(msgData, time);
        if(revMsg == null){
            StarLog.d(TEXTTAG,"消息解析错误：" + msgData);
        }else {
            revMsg.fromId = fromUserId;
            switch (revMsg.type){
                case 0:
                    starCallback.onControlMessage(revMsg);
                    break;
                case 1:
                    starCallback.onGroupMessage(revMsg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parse result is handed to onSystemMessage without the null check used for user messages.
     */
    public void starSocketGetGroupSystemMsg(String groupId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetGroupSystemMsg!");
        starCallback.onSystemMessage(StarIMMessageReader.parseMessage(msgData, time));
    }

    public void starSocketGetSysteMsg(String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetSysteMsg!");
        starCallback.onSystemMessage(StarIMMessageReader.parseMessage(msgData, time));
    }

    public void starSocketStop(){
    }

    public void starSocketSetPushModeOK(){
        StarLog.d(TEXTTAG,"=========starSocketSetPushModeOK=========");
        starCallback.onEvent(SOCK_SET_PUSH_MODE_SUCCESS,null);
    }

    public void starSocketSetPushModeFailed(){
        StarLog.d(TEXTTAG,"=========starSocketSetPushModeFailed=========");
        starCallback.onEvent(SOCK_SET_PUSH_MODE_FAILED,null);
    }

    /**
     * The mode is sent both as an event and, when one was set, to pushCallback with true and an
     * empty third argument.
     */
    public void starSocketGetPushMode(String mode){
        StarLog.d(TEXTTAG,"=========starSocketGetPushMode=========" + mode);
        starCallback.onEvent(SOCK_GET_PUSH_MODE_SUCCESS,mode);
        if(pushCallback != null){
            pushCallback.callback(true, mode, "");
        }
    }

    /**
     * Runs the whole login sequence on its own thread: it gets a token, resolves the message and
     * live server addresses, then starts the native message connection. At each step it checks the
     * running flag so a logout can stop it.
     */
    private class StarConnection implements Runnable {

        public StarConnection() {
        }

        @Override
        public void run() {
            int ret = -1;
            String retData = "";

            //直连模式没有登录服务器，login传入的token直接用于msgServer
            if(useServerUrls){
                starToken = agentToken;
            }
            // A non-empty token skips the HTTP login and reports SOCK_AGENT_LOGIN_SUCCESS at once.
            if(starToken ==""){
                int retryTimes = 0;
                while (true){
                    JSONObject retJson = loginStarServer();
                    try {
                        // A reply without "code" counts as -1 and a reply without "data" gets
                        // "Login Failed". If a JSON read throws, ret and retData keep their values
                        // from the previous round.
                        if(retJson.has("code")){
                            ret = retJson.getInt("code");
                        }else {
                            ret = -1;
                        }
                        if(retJson.has("data")){
                            retData = retJson.getString("data");
                        }else {
                            retData="Login Failed";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Code 0 ends the loop as success, -1 ends the thread with the failure event,
                    // and -2 retries while the running flag is still set.
                    if(ret==0){
                        starCallback.onEvent(SOCK_AGENT_LOGIN_SUCCESS,"");
                        StarLog.d(TEXTTAG,"Login starConnect server success");
                        break;
                    }else if(ret==-1){
                        starCallback.onEvent(SOCK_AGENT_LOGIN_FAILED,retData);
                        return;
                    }else if(ret==-2) {
                        if(isRunningAtom.get()==false){
                            return;
                        }
                        // Post-increment counts retries: the first -2 compares 0 with 3, steps to
                        // 1 and sleeps, and so on until the fourth -2 compares 3 with 3 and gives
                        // up, so there are at most four attempts in all.
                        if(retryTimes++==CONNECTION_STAR_LOGIN_RETRY_TIMES){
                            starCallback.onEvent(SOCK_AGENT_LOGIN_FAILED,retData);
                            return;
                        }else {
                            StarLog.d(TEXTTAG,"Login starConnect server failed retry="+retryTimes);
                            try {
                                Thread.sleep(RETRY_TIME);
                            } catch (Exception e) {
                                starCallback.onEvent(SOCK_FATAL_ERROR,retData);
                                return;
                            }
                        }
                    }
                }
            }else {
                StarLog.d(TEXTTAG,"Has been logined before");
                starCallback.onEvent(SOCK_AGENT_LOGIN_SUCCESS,"");
            }

            // Rechecked because a logout may have happened during the login request.
            if(isRunningAtom.get()==false){
                return;
            }

            int retryTimes = 0;
            String msgServer = MSG_SERVER;
            // In direct mode the loop never runs and MSG_SERVER is used. Otherwise the schedule
            // request repeats every RETRY_TIME with no upper limit, raising SOCK_CONN_IS_OFFLINE
            // after each failure, until it succeeds or logout clears the flag.
            while (!useServerUrls){
                msgServer = reqShedule(SCHEDULE_URL);
                if(msgServer != null){
                    break;
                }else {
                    if(isRunningAtom.get()==false){
                        return;
                    }
                    retryTimes ++;
                    starCallback.onEvent(SOCK_CONN_IS_OFFLINE,null);
                    StarLog.d(TEXTTAG,"Request schedule server failed retry="+retryTimes);
                    try {
                        Thread.sleep(RETRY_TIME );
                    } catch (Exception e) {
                        starCallback.onEvent(SOCK_FATAL_ERROR,null);
                        return;
                    }
                }
            }

            // The address must be "host:port"; with no colon, index 1 throws and the thread ends
            // without raising an event.
            msgServerIp = msgServer.split(":")[0];
            msgServerPort = Integer.valueOf(msgServer.split(":")[1]);
            StarLog.d(TEXTTAG,"Req shedule server success,msgServer add = "+msgServerIp + ":" + msgServerPort);
            // Live addresses get a single request each with no retry. A failed request leaves the
            // field null, which later makes sendRoomRequest, createRoom and startMediaSession
            // report the schedule IO error instead of connecting.
            if(useServerUrls){
                liveSrcServer = LIVE_SRC_SERVER;
                liveVdnServer = LIVE_VDN_SERVER;
            }else {
                liveSrcServer = reqShedule(LIVE_SRC_SCHEDULE_URL);
                liveVdnServer = reqShedule(LIVE_VDN_SCHEDULE_URL);
            }

            if(isRunningAtom.get()==false){
                return;
            }

            StarLog.d(TEXTTAG,"start connect to msgServer...");
            StarLog.d(TEXTTAG,"msgServerStart("+msgServerIp + "," + msgServerPort + "," + agentId + "," + userid + ",***)");

            // Builds a string from a fixed four-byte array with the platform default charset and
            // passes it to the native test hook before the connection starts; the chat room path
            // does the same before connecting.
            byte[] emojiBytes = {-16,-97,-104,-127};
            String emoji = new String(emojiBytes);
            msgServerEmojiTest(emoji);

            // Only a return of -1 is acted on, by running a full relogin on this thread; any other
            // value is ignored here.
            int msgServerStatus = msgServerStart(msgServerIp,msgServerPort, agentId, userid, starToken);
            if(msgServerStatus==-1){
                starSocketReLogin();
            }
        }
    }

    /**
     * Posts "userId=<starUserid>&authKey=<agentToken>" to STAR_LOGIN_URL. A 200 reply whose JSON
     * "status" parses to 1 stores "data" as the token, both in memory and in preferences, and
     * returns code 0. Every other returned result carries code -1, with either the server's "data"
     * text or the name of the caught exception.
     */
    private JSONObject loginStarServer(){
        JSONObject res = new JSONObject();
        java.io.PrintWriter printWriter = null;  //写
        BufferedReader bufferedReader = null;      //读
        java.net.HttpURLConnection postConn = null;
        //读取服务端的返回内容
        StringBuffer responseResult = new StringBuffer();
        try {
            String serverUrl = STAR_LOGIN_URL;
            String postData = "userId=" + starUserid
                    + "&authKey=" + agentToken;
            StarLog.d(TEXTTAG,"====== start request url======"+serverUrl+"  post:userId="+starUserid);
            URL postUrl = new URL(serverUrl);
            postConn = (java.net.HttpURLConnection)  postUrl.openConnection();

            // Output must be enabled before getOutputStream, or the form body could not be
            // written.
            postConn.setRequestMethod("POST");
            postConn.setDoOutput(true);
            postConn.setDoInput(true);

            printWriter = new java.io.PrintWriter(postConn.getOutputStream());
            printWriter.print(postData);
            printWriter.flush();

            // Reading the response code completes the request, so the body has been sent by this
            // point; any non-200 code returns "NetWork Error" without reading the body.
            int responseCode = postConn.getResponseCode();
            if(responseCode==200){
            }else{
                starToken = "";
                res.put("code",-1);
                res.put("data","NetWork Error");
                return res;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));

            String line;
            // Lines are joined without their separators, which JSON parsing tolerates.
            while ((line = bufferedReader.readLine()) != null) {
                responseResult.append(line);
            }
            String retStr = responseResult.toString();
            //服务端的响应在这里，是json格式
            StarLog.d(TEXTTAG,"=============" + "loginStarServer: response received");

            JSONObject jsonObject = new JSONObject(retStr);
            // The status is read as a string and then parsed to an int, so the server may send it
            // either quoted or as a number.
            int statusCode = Integer.parseInt(jsonObject.getString("status"));
            if (statusCode == 1) {
                starToken = jsonObject.getString("data");
                // Saved under the "starToken" key that login reads from preferences.
                saveSharedData("starToken", starToken);
                res.put("code",0);
                res.put("data","Login success");
                return res;
            } else {
                starToken = "";
                String errorMsg = "Unknow Error";
                if(jsonObject.has("data")){
                    errorMsg = jsonObject.getString("data");
                }
                res.put("code",-1);
                res.put("data",errorMsg);
                return res;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code",-1);
                res.put("data","ProtocolException");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return res;
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code",-1);
                res.put("data","MalformedURLException");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return res;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code",-1);
                res.put("data","IOException");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
            StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
            starToken = "";
            try {
                res.put("code",-1);
                res.put("data","JSONException");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return res;
        }
    }


    //向调度服务器请求分配一个服务器地址，返回ip:port，失败返回null
    private String reqShedule(String serverUrl){
        java.io.PrintWriter printWriter = null;  //写
        BufferedReader bufferedReader = null;      //读
        java.net.HttpURLConnection postConn = null;
        //读取服务端的返回内容
        StringBuffer responseResult = new StringBuffer();
        try {
            String postData = "userId=" + starUserid;
            StarLog.d(TEXTTAG,"====== start request url======"+serverUrl+"  post:"+postData);
            URL postUrl = new URL(serverUrl);
            postConn = (java.net.HttpURLConnection)  postUrl.openConnection();
            postConn.setRequestMethod("POST");
            postConn.setDoOutput(true);
            postConn.setDoInput(true);

            printWriter = new java.io.PrintWriter(postConn.getOutputStream());
            printWriter.print(postData);
            printWriter.flush();

            int responseCode = postConn.getResponseCode();
            if(responseCode==200){
            }else{
                return null;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                responseResult.append(line);
            }
            String retStr = responseResult.toString();
            JSONObject jsonObject = new JSONObject(retStr);
            int statusCode = Integer.parseInt(jsonObject.getString("status"));
            if (statusCode == 1) {
                String str = jsonObject.getString("data");
                StarLog.d(TEXTTAG,"=============" + "sche success: " + str);
                return str;
            } else {
                return null;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fixed "host:port" for voice calls and the echo test; it is never resolved through
     * scheduling.
     */
    public static String VOIP_SERVER = "";

    //VOIP 语音通话
    public static String scheduleTargetId = null;
    public static String voipTargetId = null;
    public static String scheduleType = "";
    public static String scheduleServer="";
    public static int schedulePort = 0;

    public static final String STAR_EVENT_VOIP_SCHEDULE_OK = "STAR_EVENT_VOIP_SCHEDULE_OK";
    public static final String STAR_EVENT_VOIP_SCHEDULE_FAILED = "STAR_EVENT_VOIP_SCHEDULE_FAILED";
    public static final String STAR_EVENT_VOIP_CALLING_ACK = "STAR_EVENT_VOIP_CALLING_ACK";
    public static final String STAR_EVENT_VOIP_CALLING_OK = "STAR_EVENT_VOIP_CALLING_OK";
    public static final String STAR_EVENT_VOIP_CALLING_FAIL = "STAR_EVENT_VOIP_CALLING_FAIL";
    public static final String STAR_EVENT_VOIP_RESPONSE_OK = "STAR_EVENT_VOIP_RESPONSE_OK";
    public static final String STAR_EVENT_VOIP_RESPONSE_FAIL = "STAR_EVENT_VOIP_RESPONSE_FAIL";
    public static final String STAR_EVENT_VOIP_STOP_OK = "STAR_EVENT_VOIP_STOP_OK";
    public static final String STAR_EVENT_VOIP_ERROR = "STAR_EVENT_VOIP_ERROR";
    public static final String STAR_EVENT_VOIP_CONNECT_OK = "STAR_EVENT_VOIP_CONNECT_OK";
    public static final String STAR_EVENT_VOIP_TRANS_STATE = "STAR_EVENT_VOIP_TRANS_STATE";
    public static final String STAR_EVENT_VOIP_P2P_CONNECT_OK = "STAR_EVENT_VOIP_P2P_CONNECT_OK";
    public static final String STAR_EVENT_VOIP_P2P_CONNECT_FAIL = "STAR_EVENT_VOIP_P2P_CONNECT_FAIL";
    public static final String STAR_EVENT_VOIP_P2P_CONNECT_ERROR = "STAR_EVENT_VOIP_P2P_CONNECT_ERROR";
    public static final String STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA = "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA";

    public native int initVoipEncoder(int videoAndAudioCodecConfig, int starCodecType,
                       int starCodecTypeSmall,
                       int audioSampleRateInHz, int channels, int audioBitRate,
                       byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                       byte[] spsSmall, int spsLenSmall, byte[] ppsSmall, int ppsLenSmall,
                       String serverIp, int serverPort, String agentId, String userid, String starToken,
                       int useOpenGLESEnable, int useQpenSLESEnable );

    public native void stopVoip(int stopper);
    public native void voipCalling(String targetUserId);
    public native void voipResponse(String targetUserId);
    public native void voipSpeedTest(String serverIp, int serverPort);
    public native void stopCodec();

    //VOIP P2P 直连
    public native void interface_initStarVoipDirectLink();
    public native void stopVoipDirectLink();
    public native void interface_connectFarVoip(String farId);
    public native void interface_closeFarVoip();
    public native void interface_startTransVoipData();
    public native void interface_sendMsgDataToFar(String msgData, int length);
    public native void closeStream(int type, int channelId);
    public native void releaseStream(int channelId);

    private static AudioTrack audioTrack;

    //iface
    public void startVoip(String targetId){
        StarLog.d(TEXTTAG, "startVoipSchedule();");
        scheduleTargetId = targetId;
        voipTargetId = targetId;

        StarScheduleInfo scheduleInfo = new StarScheduleInfo();
        scheduleInfo.scheduleTargetId = scheduleTargetId;
        scheduleInfo.scheduleType = "TCP";
        scheduleInfo.scheduleServer = VOIP_SERVER.split(":")[0];
        scheduleInfo.schedulePort = Integer.valueOf(VOIP_SERVER.split(":")[1]);
        //每次呼叫不同，对方据此区分新的呼叫与重发的呼叫
        scheduleInfo.ts = System.currentTimeMillis();

        starCallback.onEvent(STAR_EVENT_VOIP_SCHEDULE_OK,scheduleInfo);
    }

    //被叫收到的呼叫数据与主叫的调度结果格式相同
    public void processCallData(String serverInfo) {
        setVoipServer(serverInfo);
    }

    //mmc callback
    public void setVoipServer(String serverInfo) {
        StarLog.d(TEXTTAG, "=====VOIP:setScheduleConfig=====" + serverInfo);
        JSONObject data;
        try {
            data = new JSONObject(serverInfo);
            scheduleType = data.getString("VoIP_protocal_type");
            scheduleServer = data.getString("VoIP_server_IP");
            schedulePort = data.getInt("VoIP_server_Port");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //iface
    public void startVoipCalling(String targetUserId) {
        StarLog.d(TEXTTAG, "=====doVoipCalling=====");
        voipCalling(targetUserId);
    }

    //mmc callback
    public void voipCallingAck() {
        StarLog.d(TEXTTAG, "=====VOIP:CallingAck=====");
        startAudioRecorder();

        starCallback.onEvent(STAR_EVENT_VOIP_CALLING_ACK,null);
    }

    //mmc callback
    public void voipCallingOk(int w, int h) {
        StarLog.d(TEXTTAG, "=====VOIP:CallingOK=====");
        StarLog.d(TEXTTAG, w + " | " + h);

        connectSuccess(w, h);

        isRecording = true;

        starCallback.onEvent(STAR_EVENT_VOIP_CALLING_OK,w + "_" + h);
    }

    //mmc callback
    public void voipCallingFailed(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:CallingFailed=====" + explain);

        starCallback.onEvent(STAR_EVENT_VOIP_CALLING_FAIL,explain);
    }

    //iface 被叫接听
    public void setVoipTarget(String targetUserId) {
        StarLog.d(TEXTTAG, "=====VOIP:doVoipResponse=====");
        voipTargetId = targetUserId;
        startAudioRecorder();
        voipResponse(targetUserId);
    }

    //voip callback
    public void voipResponseOk(int w, int h) {
        StarLog.d(TEXTTAG, "=====VOIP:voipResponseOK=====");
        StarLog.d(TEXTTAG, w + " | " + h);

        connectSuccess(w, h);

        isRecording = true;
        starCallback.onEvent(STAR_EVENT_VOIP_RESPONSE_OK,w + "_" + h);
    }

    //voip callback
    public void voipResponseFailed(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:voipResponseFailed=====" + explain);
        starCallback.onEvent(STAR_EVENT_VOIP_RESPONSE_FAIL,explain);
    }


    //cb
    public void voipStopOK() {
        StarLog.d(TEXTTAG, "=====VOIP:voipStopOk=====");

        starCallback.onEvent(STAR_EVENT_VOIP_STOP_OK,null);
    }

    public void voipError(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:voipError=====" + explain);
        starCallback.onEvent(STAR_EVENT_VOIP_ERROR,explain);
    }

    /**
     * The native call is stopped before the recorder, and clearing isRecording ends the Java
     * capture loop at its next check.
     */
    public void stopStarVoip(int needReponse) {
        StarLog.d(TEXTTAG, "stopStarVoip(" + needReponse + ")");
        stopVoip(needReponse);
        stopAudioRecorder();
        isRecording = false;
    }

    //推流器已启动
    public void notifyPushStarted() {
        isRecording = true;
    }

    public void voipTransState(int state) {
        StarLog.d(TEXTTAG, "=====VOIP:voipTransState=====" + state);
        starCallback.onEvent(STAR_EVENT_VOIP_TRANS_STATE,state);
    }

    /**
     * The payload is built by realtimeData with a null upId, since a call has only one remote
     * stream.
     */
    public void voipGetRealtimeData(byte[] data, int length) {
        starCallback.onEvent(STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA,realtimeData(data, length, null));
    }

    //P2P callback
    public void voipP2PConnectOK() {
        StarLog.d(TEXTTAG, "=====VOIP P2P:connectOK=====");
        starCallback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_OK,null);
    }

    public void voipP2PConnectFailed() {
        StarLog.d(TEXTTAG, "=====VOIP P2P:connectFailed=====");
        starCallback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_FAIL,null);
    }

    public void voipP2PError(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP P2P:error=====" + explain);
        starCallback.onEvent(STAR_EVENT_VOIP_P2P_CONNECT_ERROR,explain);
    }

    //对方经直连通道发来的控制消息
    public void voipP2PGetMsgData(String fromUserId, String msgData) {
        StarLog.d(TEXTTAG, "=====VOIP P2P:getMsgData=====" + msgData);
        XHIMMessage revMsg = StarIMMessageReader.parseMessage(msgData, System.currentTimeMillis());
        revMsg.fromId = fromUserId;
        starCallback.onP2PMessage(revMsg);
    }

    /**
     * Packs the byte array, its length and upId into one JSONObject for a realtime data event;
     * upId is null for voice calls and set for live upload and download.
     */
    private JSONObject realtimeData(byte[] data, int length, String upId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data",data);
            jsonObject.put("dataLength",length);
            jsonObject.put("upId",upId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both the caller and callee success paths come through here. It works out an output buffer
     * size floored at 2048 bytes, calls startAudioTrack with mono 16-bit output at sampleRateInHz,
     * then raises STAR_EVENT_VOIP_CONNECT_OK.
     */
    private void connectSuccess(int w, int h) {
        int channelOut = android.media.AudioFormat.CHANNEL_OUT_MONO;
        int pcmBitsOut = android.media.AudioFormat.ENCODING_PCM_16BIT;
        int sampleRate = sampleRateInHz;

        int minBufferSize = android.media.AudioTrack.getMinBufferSize(sampleRate, channelOut, pcmBitsOut);
        if (minBufferSize < 2048) {
            minBufferSize = 2048;
        }

        int videoW = w;
        int videoH = h;
        startAudioTrack(channelOut, pcmBitsOut, sampleRateInHz);

        starCallback.onEvent(STAR_EVENT_VOIP_CONNECT_OK,null);
    }

    //talk
    public native void insertSamplePcm(byte[] data, int length);

    public native void init_log_dir(String sys_log_ready_to_send_dir);


    //直播推流
    public native int starLiveInitEncoder(int videoAndAudioCodecConfig, int starCodecType,
                                          int starCodecTypeSmall,
                                          int audioSampleRateInHz, int channels, int audioBitRate,
                                          byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                          byte[] spsSmall, int spsLenSmall, byte[] ppsSmall, int ppsLenSmall,
                                          int useOpenGLESEnable, int useQpenSLESEnable);

        public native int starLiveCreateGroupChannel(String StarServerIp, int StarServerPort,
                                                 String agentId, String userid, String token,
                                                 String liveId, String channelName, String channelType);

    public native int starLiveCreateLoginChannel(String StarServerIp, int StarServerPort,
                                                     String agentId, String userid, String token,
                                                     String liveId, String channelName, String channelType, int maxUserNum);

        public native int starLiveCreatePublicChannel(String StarServerIp, int StarServerPort,
                                                     String agentId, String userid, String token,
                                                     String liveId, String channelName, int maxUserNum);

        public native int starLiveStartUploadSrcServer(String StarServerIp, int StarServerPort,
                                                      String agentId, String userid, String token,
                                                      String liveId, int fps, int iframeInterval);

        public native void stopUploadSrcServer();
    public native void setUploader(String uploaderId);
    public native void unsetUploader(String uploaderId);
    public native void muteUploader(String uploaderId);
    public native void unmuteUploader(String uploaderId);
    public native void deleteChannel();
    public native void querySrcChannelOnlineNumber(String liveId);

    //HDL，Http down load,下载相关
    public native void setPeerStreamDownloadConfig(byte[] configData, int length);
    public native void interface_pushRtmp(String rtmpUrl);
    public native void interface_stopPushRtmp();
    public native void interface_insertRealtimeData(int groupId, byte[] data, int mediaType);
    public native void setState(int type, int index);
    public native void stopBusiness(int index);


    public static String LIVE_SRC_SCHEDULE_URL = "";
    public static String LIVE_SRC_SERVER = "";

    public final int live_videoBitRate = 400;
    public final int live_audioSampleRateInHz = 16000;
    //本次登录得到的直播上传、下载服务器地址（ip:port）
    private String liveSrcServer = null;
    private String liveVdnServer = null;

    public static final String STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK = "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK";
    public static final String STARLIVE_EVENT_LIVE_ADD_UPLOADER = "STARLIVE_EVENT_LIVE_ADD_UPLOADER";
    public static final String STARLIVE_EVENT_LIVE_REMOVE_UPLOADER = "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER";
    public static final String STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER = "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER";
    public static final String STARLIVE_EVENT_LIVE_SRC_ERROR = "STARLIVE_EVENT_LIVE_SRC_ERROR";
    public static final String STARLIVE_EVENT_LIVE_SRC_STOP_OK = "STARLIVE_EVENT_LIVE_SRC_STOP_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED";

    public static final String STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_OK = "STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_OK";
    public static final String STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_FAIL = "STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_FAIL";
    public static final String STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK = "STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE = "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE";
    public static final String STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED = "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED";
    public static final String STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK = "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED = "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED";
    public static final String STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK = "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK";
    public static final String STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED = "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED";
    public static final String STARVIDEO_EVENT_SRC_GET_REALTIME_DATA = "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA";
    public static final String STARVIDEO_EVENT_VIDEO_RESIZE = "STARVIDEO_EVENT_VIDEO_RESIZE";

    public static final String AECERRID_AEC_AUTH_FAILED = "AECERRID_AEC_AUTH_FAILED"  ;
    public static final String AECERRID_AEC_RESPONSE_JSON_PARSE_ERR = "AECERRID_AEC_RESPONSE_JSON_PARSE_ERR"  ;
    public static final String AECERRID_AEC_URL_CONNECT_FAILED = "AECERRID_AEC_URL_CONNECT_FAILED"  ;
    public static final String AECERRID_AEC_GET_GUARDTOKEN_AND_AEC_FAILED = "AECERRID_AEC_GET_GUARDTOKEN_AND_AEC_FAILED";

    //语音直播部分的错误字符串定义
    public static final String LIVESRC_MOONSERVER_ERRID_PARSE_ERR = "LIVESRC_MOONSERVER_ERRID_PARSE_ERR";
    public static final String LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND = "LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND";
    public static final String LIVESRC_MOONSERVER_ERRID_CHANNEL_APPLY_UPLOAD_PARAM_NOT_CONSISTENT = "LIVESRC_MOONSERVER_ERRID_CHANNEL_APPLY_UPLOAD_PARAM_NOT_CONSISTENT";
    public static final String LIVESRC_MOONSERVER_ERRID_DUPLICATE_LOGIN = "LIVESRC_MOONSERVER_ERRID_DUPLICATE_LOGIN";
    public static final String LIVESRC_MOONSERVER_ERRID_LOGIN_FAILED = "LIVESRC_MOONSERVER_ERRID_CHANNEL_OVERLOADING";
    public static final String STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR = "STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR";
    public static final String STAR_LIVE_SRC_APPLY_UPLOAD_CHANNEL_FAILED = "STAR_LIVE_SRC_APPLY_UPLOAD_CHANNEL_FAILED";
    public static final String STAR_LIVE_SRC_CREATE_CHANNEL_FAILED = "STAR_LIVE_SRC_CREATE_CHANNEL_FAILED";

    //iface id为业务序号，join为1时申请上传，为0时离开（随后由stopUpload/stopDownload结束）
    public void sendRoomRequest(int id, String channelId, int join) {
        StarLog.d(TEXTTAG, "@@@@@ChannelId is " + channelId + ", apply upload stream");
        if(join == 1){
            if(liveSrcServer == null){
                starLiveApplyUploadChannelFailed(STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR);
                return;
            }
            String liveSrcServerIp = liveSrcServer.split(":")[0];
            int liveSrcServerPort = Integer.valueOf(liveSrcServer.split(":")[1]);
            StarLog.d(TEXTTAG, "@@@@@Get live src schedule url:" + liveSrcServerIp + ":" + liveSrcServerPort);
            StarLog.d(TEXTTAG, "@@@@@starLiveStartUploadSrcServer("+liveSrcServerIp + "," + liveSrcServerPort + "," + agentId + "," + userid + ",***," + channelId + ",30," + 30 + ")");
            starLiveStartUploadSrcServer(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, 30, 30);
        }
    }

    //iface
    public void createRoom(String channelId, int maxUserNum, StarLiveType type, int roomType, String roomName) {
        if(liveSrcServer == null){
            starLiveCreateChannelFailed(STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR);
            return;
        }
        String liveSrcServerIp = liveSrcServer.split(":")[0];
        int liveSrcServerPort = Integer.valueOf(liveSrcServer.split(":")[1]);
        StarLog.d(TEXTTAG, "Get live src schedule url:" + liveSrcServerIp + ":" + liveSrcServerPort);
        StarLog.d(TEXTTAG, "@@@@@starLiveCreateLoginChannel("+liveSrcServerIp + "," + liveSrcServerPort + "," + agentId + "," + userid + ",***," + channelId + "," + roomName + "," + type + "_" + roomType + "," + maxUserNum + ")");
        starLiveCreateLoginChannel(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, roomName, type + "_" + roomType, maxUserNum);
    }

    /**
     * The flag is cleared before the native stop so the Java capture loop ends, then the recorder
     * is stopped.
     */
    public void stopUpload (){
        StarLog.d(TEXTTAG, "====stopStarLivePush==== ");
        isRecording = false;

        stopUploadSrcServer();
        stopAudioRecorder();
    }

    public void starLiveCreateChannelOk(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveCreateChannelOk==== " + channelId);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK,channelId);
    }

    public void starLiveCreateChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveCreateChannelFailed==== " + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE,errString);
    }

    /**
     * Marks capture as active once the server accepts the upload, so the capture loop keeps
     * feeding audio.
     */
    public void starLiveApplyUploadChannelOK(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyUploadChannelOK==== " + channelId);
        isRecording = true;
        starCallback.onEvent(STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK,channelId);
    }

    public void starLiveApplyUploadChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyUploadChannelFailed==== " + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED,errString);
    }

    /**
     * The JSON is built for every uploader, but the event is raised only when userId differs from
     * starUserid, so the local user's own stream is not reported back.
     */
    public void liveSrcUploaderAdd(String userId, int upId, int bigWidth, int bigHeight, int smallWidth, int smallHeight)
    {
        StarLog.d(TEXTTAG, "@@@@@====liveSrcUploaderAdd==== " + userId + "|" + upId + "|"  + bigWidth + "|" + bigHeight + "|"+ smallWidth + "|" +  smallHeight);

        //不监听自己的dataMap
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("upId",upId);
            jsonObject.put("bigW",bigWidth);
            jsonObject.put("bigH",bigHeight);
            jsonObject.put("smallW",smallWidth);
            jsonObject.put("smallH",smallHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!userId.equals(starUserid )){
            starCallback.onEvent(STARLIVE_EVENT_LIVE_ADD_UPLOADER,jsonObject);
        }
    }

    public void liveSrcUploaderRemove(String userId, int upId)
    {
        StarLog.d(TEXTTAG, "@@@@@====liveSrcUploaderRemove==== " + userId + "|" + upId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("upId",upId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!userId.equals(starUserid)){
            starCallback.onEvent(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER,jsonObject);
        }
    }

    public void setPeerStreamDownloadConfigFailed(String err)
    {
        StarLog.d(TEXTTAG, "@@@@@====setPeerStreamDownloadConfigFailed==== " + err);
        starCallback.onEvent(STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_FAIL,err);
    }

    public void setPeerStreamDownloadConfigOk(String err)
    {
        StarLog.d(TEXTTAG, "@@@@@====setPeerStreamDownloadConfigOk==== " + err);
        starCallback.onEvent(STARLIVE_EVENT_STREAM_DOWNLOAD_CONFIG_OK,err);

    }


    /**
     * Stop and error both clear isRecording so that any running capture loop exits.
     */
    public void starLiveSrcStopOK()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveSrcStopOK==== ");
        isRecording = false;
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_OK,null);
    }

    public void starLiveSrcError(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveSrcError==== " + errString);
        isRecording = false;
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_ERROR,errString);
    }

    public void deleteChannelOk(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@====deleteChannelOk==== " + liveId);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK,liveId);
    }

    public void deleteChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====deleteChannelFailed==== " + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED,errString);
    }

    public void querySrcChannelOnlineNumberFin(String liveId, int onlineNumber)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "querySrcChannelOnlineNumberFin: " + liveId + "|" + onlineNumber);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER,onlineNumber);
    }

    public void starLivePushRtmpOK(String rtmpUrl)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLivePushRtmpOK==== " + rtmpUrl);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK,rtmpUrl);
    }

    public void starLivePushRtmpFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLivePushRtmpFailed==== " + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED,errString);
    }

    public void starLiveStopPushRtmpOK(String rtmpUrl)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveStopPushRtmpOK==== " + rtmpUrl);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK,rtmpUrl);
    }

    public void starLiveStopPushRtmpFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveStopPushRtmpFailed==== " + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED,errString);
    }

    public void starLiveSrcGetRealtimeData(byte[] data, int length, String upId)
    {
        starCallback.onEvent(STARVIDEO_EVENT_SRC_GET_REALTIME_DATA,realtimeData(data, length, upId));
    }

    /**
     * isBig arrives as an int and is stored as a boolean: 1 becomes true and any other value
     * false.
     */
    public void starVideoResize(int oId, int upId, int width, int height, int isBig)
    {
        StarLog.d(TEXTTAG, "@@@@@====starVideoResize==== " + oId + "|" + upId + "|" + width + "|" + height + "|" + isBig);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oId",oId);
            jsonObject.put("upId",upId);
            jsonObject.put("videoWidth",width);
            jsonObject.put("videoHeight",height);
            jsonObject.put("isBig",isBig == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        starCallback.onEvent(STARVIDEO_EVENT_VIDEO_RESIZE,jsonObject);
    }

    public void interface_setUploader(String uploaderId) {
        setUploader(uploaderId);
    }

    public void interface_setPeerStreamDownloadConfig(byte[] configData, int length) {
        setPeerStreamDownloadConfig(configData, length);
    }

    //HDL
    public native int starLiveApplyDownload(String StarServerIp, int StarServerPort,
                                          String agentId, String userid, String token,
                                          String liveId, int useOpenGLESEnable, int useQpenSLESEnable);
    public native void stopLiveDownload();
    public native void queryVdnChannelOnlineNumber(String liveId);
    public native void setDownloadStreamConfig(byte[] configData, int length);

    public void interface_setVdnDownloadStreamConfig(byte[] configData, int length) {
        setDownloadStreamConfig(configData, length);
    }


    public static String LIVE_VDN_SCHEDULE_URL = "";
    public static String LIVE_VDN_SERVER = "";
    public static final String STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK = "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK";
    public static final String STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED = "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED";
    public static final String STARLIVE_EVENT_LIVE_VDN_ERROR = "STARLIVE_EVENT_LIVE_VDN_ERROR";
    public static final String STARLIVE_EVENT_LIVE_VDN_STOP_OK = "STARLIVE_EVENT_LIVE_VDN_STOP_OK";
    public static final String STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD = "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD";
    public static final String STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED = "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED";
    public static final String STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE = "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE";
    public static final String STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER = "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER";

    public static final String STAR_LIVE_VDN_SCHEDULE_ERRID_IO_ERR = "STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR";
    public static final String STAR_LIVE_VDN_RECONNECT_ERR = "STAR_LIVE_VDN_RECONNECT_ERR";
    public static final String STARVIDEO_EVENT_VDN_GET_REALTIME_DATA = "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA";

    public void starLiveApplyDownloadOk(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyDownloadOk==== " + "channelId:" + channelId);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK,channelId);
    }

    public void starLiveApplyDownloadFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyDownloadFailed==== " + "err:" + errString);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED,errString);
    }

    public void starLiveVdnStopOK()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveVdnStopOK==== ");
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_STOP_OK,null);
    }

    public void starLiveVdnError(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveVdnError==== ");
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_ERROR,errString);
    }

    public void starLiveChannelClosed()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveChannelClosed==== ");
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED,null);
    }

    public void starLiveChannelLeave()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveChannelLeave==== ");
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE,null);
    }


    /**
     * Raised without logging, for every report of poor download network.
     */
    public void starLiveNetworkUnnormal()
    {
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD,null);
    }

    public void queryVdnChannelOnlineNumberFin(String liveId, int onlineNumber)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "queryVdnChannelOnlineNumberFin: " + liveId + "|" + onlineNumber);
        starCallback.onEvent(STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER,onlineNumber);

    }

    public void starLiveVdnGetRealtimeData(byte[] data, int length, String upId)
    {
        starCallback.onEvent(STARVIDEO_EVENT_VDN_GET_REALTIME_DATA,realtimeData(data, length, upId));
    }

    /**
     * Same filter as the upload side: events about the local user's own stream are dropped, and
     * both sides use the same add and remove event names.
     */
    public void liveVdnUploaderAdd(String userId, int upId, int bigWidth, int bigHeight, int smallWidth, int smallHeight)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "liveVdnUploaderAdd: " + userId + "|" + upId + "|"  + bigWidth + "|" + bigHeight + "|"+ smallWidth + "|" +  smallHeight);

        //不监听自己的dataMap
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("upId",upId);
            jsonObject.put("bigW",bigWidth);
            jsonObject.put("bigH",bigHeight);
            jsonObject.put("smallW",smallWidth);
            jsonObject.put("smallH",smallHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!userId.equals(starUserid) ){
            starCallback.onEvent(STARLIVE_EVENT_LIVE_ADD_UPLOADER,jsonObject);
        }
    }

    public void liveVdnUploaderRemove(String userId, int upId)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "liveVdnUploaderRemove: " + userId + "|" + upId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("upId",upId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!userId.equals(starUserid)){
            starCallback.onEvent(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER,jsonObject);
        }
    }

    /**
     * The download config results are only logged and raise no event.
     */
    public void setDownloadStreamConfigOk(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "setDownloadStreamConfigOk: " + liveId);
    }

    public void setDownloadStreamConfigFailed(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "setDownloadStreamConfigFailed: " + liveId);
    }

    //iface 观看，id为业务序号
    public void startMediaSession(int id, String channelId) {

        StarLog.d(TEXTTAG, "@@@@@applyDownLoadVideo: channelId=" + channelId);
        if(liveVdnServer == null){
            starLiveApplyDownloadFailed(STAR_LIVE_VDN_SCHEDULE_ERRID_IO_ERR);
            return;
        }

        String liveVDNServerIp = liveVdnServer.split(":")[0];
        int liveVDNServerPort = Integer.valueOf(liveVdnServer.split(":")[1]);

        if(starLiveApplyDownload(liveVDNServerIp, liveVDNServerPort,
                agentId, userid, starToken,
                channelId, SelroBexCore.openGLESEnable?1:0, SelroBexCore.openSLESEnable?1:0) != 0){
            stopDownload();
        }
    }

    public void stopDownload() {
        StarLog.d(TEXTTAG, "@@@@@====stopLiveDownload()before==== ");
        stopLiveDownload();
        StarLog.d(TEXTTAG, "@@@@@====stopLiveDownload()after==== ");

    }

    //Chatroom 聊天室
    public native void createChatRoom();

    //create
    public native int createAndJoinChatRoom(String liveServerIp, int liveServerPort,
                                         String agentId, String userid, String starToken,
                                         int maxConnNum, String userDefineData, int roomType);

    //join
    public native int joinChatRoom(String liveServerIp, int liveServerPort,
                                            String agentId, String userid, String starToken,
                                            String roomId);

    public native int banToSendMsg(String targetUserId, int timeoutSec);
    public native int kickOutUser(String targetUserId);
    public native int sendChat(String msgData);
    public native int sendPrivateChat(String targetUserId, String msgData);
    public native void stopChatRoomConnection();
    public native int deleteChatRoom();
    public native void queryRoomOnlineNumber(String roomId);

    //列表：name下按msg保存info，type为有效分钟数
    public native void saveToList(String name, int type, String msg, String info);
    public native void queryList(String name, String service);
    public native void deleteFromList(String name, int type, String service);

    private native void chatroomEmojiTest(String emoji);

    /**
     * Private static copies set by setScheduleUrls and setServerUrls; the chat room thread reads
     * the URL or the fixed address depending on direct mode.
     */
    private static String CHAT_ROOM_SCHEDULE_URL = "";
    private static String CHAT_ROOM_SERVER = "";
    /**
     * Operation tags handed to the chat room thread; its constructor uses them to decide whether
     * its data argument is a room id or user-defined data.
     */
    private final String OP_CREATE = "createRoom";
    private final String OP_JOIN   = "joinRoom";

    /**
     * Connection limit passed on every chat room creation.
     */
    private static final int MAX_CONN_NUM = 100;

    public static final String STAR_CHATROOM_EVENT_CREATE_OK = "STAR_CHATROOM_EVENT_CREATE_OK";
    public static final String STAR_CHATROOM_EVENT_JION_OK = "STAR_CHATROOM_EVENT_JION_OK";
    public static final String STAR_CHATROOM_EVENT_CREATE_FAILED = "STAR_CHATROOM_EVENT_CREATE_FAILED";
    public static final String STAR_CHATROOM_EVENT_JOIN_FAILED = "STAR_CHATROOM_EVENT_JOIN_FAILED";
    public static final String STAR_CHATROOM_EVENT_ERROR = "STAR_CHATROOM_EVENT_ERROR";
    public static final String STAR_CHATROOM_EVENT_STOP_OK = "STAR_CHATROOM_EVENT_STOP_OK";
    public static final String STAR_CHATROOM_EVENT_DELETE_OK = "STAR_CHATROOM_EVENT_DELETE_OK";
    public static final String STAR_CHATROOM_EVENT_DELETE_FAILED = "STAR_CHATROOM_EVENT_DELETE_FAILED";
    public static final String STAR_CHATROOM_EVENT_BAN_USER_OK = "STAR_CHATROOM_EVENT_BAN_USER_OK";
    public static final String STAR_CHATROOM_EVENT_BAN_USER_FAILED = "STAR_CHATROOM_EVENT_BAN_USER_FAILED";
    public static final String STAR_CHATROOM_EVENT_KICK_OUT_OK = "STAR_CHATROOM_EVENT_KICK_OUT_OK";
    public static final String STAR_CHATROOM_EVENT_KICK_OUT_FAILED = "STAR_CHATROOM_EVENT_KICK_OUT_FAILED";
    public static final String STAR_CHATROOM_EVENT_SELF_BANNED = "STAR_CHATROOM_EVENT_SELF_BANNED";
    public static final String STAR_CHATROOM_EVENT_SELF_KICKED = "STAR_CHATROOM_EVENT_SELF_KICKED";
    public static final String STAR_CHATROOM_EVENT_REV_MSG = "STAR_CHATROOM_EVENT_REV_MSG";
    public static final String STAR_CHATROOM_EVENT_REV_PRIVATE_MSG = "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG";
    public static final String STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER = "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER";
    public static final String STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE = "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE";
    public static final String STAR_CHATROOM_EVENT_SEND_MSG_OK = "STAR_CHATROOM_EVENT_SEND_MSG_OK";
    public static final String STAR_CHATROOM_EVENT_SEND_MSG_FAILED = "STAR_CHATROOM_EVENT_SEND_MSG_FAILED";
    public static final String STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR = "STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR";
    public static final String STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK = "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK";
    public static final String STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED = "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED";
    public static final String STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK = "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK";
    public static final String STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED = "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED";
    public static final String STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK = "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK";
    public static final String STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED = "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED";

    /**
     * Returns at once; the schedule lookup and connection run on a new thread, and results arrive
     * as chat room events.
     */
    public void createChatRoom(String userDefineData, int roomType) {
        connectChatroom(OP_CREATE, userDefineData, roomType);
    }

    /**
     * roomType is passed as 0, which the join path does not use.
     */
    public void joinChatRoom(String roomId) {
        connectChatroom(OP_JOIN, roomId, 0);
    }

    /**
     * The event is chosen from the native return on the calling thread: 0 gives SEND_MSG_OK and
     * anything else SEND_MSG_FAILED, both carrying msg.msgIndex.
     */
    public void sendChatRoomMessage(XHIMMessage msg){
        int ret = sendChat(msg.toJson());
        if (ret == 0) {
            starCallback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_OK,msg.msgIndex);
        } else {
            starCallback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_FAILED,msg.msgIndex);
        }
    }

    //roomId为当前所在的聊天室，消息发给其中的msg.targetId
    public void sendChatRoomMessageToRoom(String roomId, XHIMMessage msg){
        // Sends as a private chat to msg.targetId, with the same return-code mapping as
        // sendChatRoomMessage.
        int ret = sendPrivateChat(msg.targetId, msg.toJson());
        if (ret == 0) {
            starCallback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_OK,msg.msgIndex);
        } else {
            starCallback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_FAILED,msg.msgIndex);
        }
    }

    public void quitChatRoom(){
        stopChatRoomConnection();
    }


    /**
     * Each call starts its own thread; the empty anonymous Thread subclass behaves like a plain
     * Thread that runs the runnable.
     */
    private void connectChatroom(final String op, final String data, int roomType) {

        StarChatRoomScheduleConn starChatRoomScheduleConn = new StarChatRoomScheduleConn(op,data);
        starChatRoomScheduleConn.roomType = roomType;

        new Thread(starChatRoomScheduleConn) {
        }.start();
    }

    /**
     * One-shot worker for a create or join: it resolves the chat room server, by schedule request
     * or from the direct address, and then calls the matching native create or join.
     */
    private class StarChatRoomScheduleConn implements Runnable {
        String op ="";
        String roomId = "";
        String userDefineData = "";
        int roomType = 0;
        public StarChatRoomScheduleConn(String _op, String _roomId_or_userDefineData) {
            op = _op;
            if(op.equals(OP_JOIN)) {
                roomId = _roomId_or_userDefineData;
            }else {
                userDefineData = _roomId_or_userDefineData;
            }
        }

        /**
         * Every failure, whether a non-200 reply, a status other than 1, a missing status or a
         * caught exception, raises the single schedule IO error; only a status of 1 goes on to
         * connect.
         */
        public void run() {

            //直连模式跳过调度
            if(useServerUrls){
                connect(CHAT_ROOM_SERVER);
                return;
            }
            java.io.PrintWriter printWriter = null;  //写
            BufferedReader bufferedReader = null;      //读
            java.net.HttpURLConnection postConn = null;
            //读取服务端的返回内容
            StringBuffer responseResult = new StringBuffer();
            try {
                //服务器端地址
                String serverUrl = CHAT_ROOM_SCHEDULE_URL;
                //调度层获取chatRoomGroup网关的协议
                String postData = "userId="+agentId+"_"+userid;
                StarLog.d(TEXTTAG,"====== start request url======"+serverUrl+"  post:"+postData);

                //创建一个远程连接对象
                URL postUrl = new URL(serverUrl);
                //使用openConnection()方法，创建HttpURLConnection对象
                postConn = (java.net.HttpURLConnection) postUrl.openConnection();
                //设置请求类型
                postConn.setRequestMethod("POST");
                //设置是否向httpUrlConnection输出
                postConn.setDoOutput(true);
                //设置是否从httpUrlConnection读入
                postConn.setDoInput(true);
                //创建输入输出流,用于往连接里面输出携带的参数
                printWriter = new java.io.PrintWriter(postConn.getOutputStream());
                //将参数输出到连接
                printWriter.print(postData);
                //输出完成后刷新流
                printWriter.flush();

                int responseCode = postConn.getResponseCode();

                if (responseCode == 200) {
                } else {
                    starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                    return;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));
                //读取
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    responseResult.append(line);
                }

                String retStr = responseResult.toString();
                StarLog.d(TEXTTAG,"=============" + "loginStarServer:" + retStr);

                JSONObject jsonResult = new JSONObject(retStr);

                if( jsonResult.has("status") == true) {

                    // Unlike the other lookups, status is read with getInt here.
                    if(jsonResult.getInt("status") == 1) {
                        connect(jsonResult.getString("data"));
                    }else {
                        StarLog.d(TEXTTAG, "=============" + "Exception：数据异常 " );
                        starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                        return;
                    }

                }else {
                    StarLog.d(TEXTTAG, "=============" + "Exception：数据异常 " );
                    starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                    return;
                }
            } catch(java.net.ProtocolException e) {
                e.printStackTrace();
                StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
                starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                return;
           }catch(java.net.MalformedURLException e) {
                e.printStackTrace();
                StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
                starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                return;
           }catch(java.io.IOException e) {
                e.printStackTrace();
                StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
                starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                return;
           }catch(JSONException e){
                e.printStackTrace();
                StarLog.d(TEXTTAG,"=============" + "Exception: " + e.toString());
                starChatRoomError(STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR );
                return;
           }
        }

        /**
         * The data must be "host:port". The token is read at this moment, so it is the token
         * current after login. An op matching neither tag does nothing.
         */
        private void connect(String dataStr) {
            String vdnServerIp = dataStr.split(":")[0];
            int vdnServerPort = Integer.valueOf(dataStr.split(":")[1]);

            StarLog.d(TEXTTAG, "Get chatRoom schedule url:" + vdnServerIp + ":" + vdnServerPort);
            byte[] emojiBytes = {-16,-97,-104,-127};
            String emoji = new String(emojiBytes);
            chatroomEmojiTest(emoji);

            if (op.equals(OP_JOIN)) {
                joinChatRoom(vdnServerIp, vdnServerPort, agentId, userid, starToken, roomId);
            } else if (op.equals(OP_CREATE)) {
                createAndJoinChatRoom(vdnServerIp, vdnServerPort, agentId, userid, starToken, MAX_CONN_NUM, userDefineData, roomType);
            }
        }
    }




    /**
     * Both this and chatRoomErr raise STAR_CHATROOM_EVENT_ERROR, so listeners cannot tell a
     * schedule failure from a native chat room error by event name.
     */
    public void starChatRoomError(String errString)
    {
        StarLog.d(TEXTTAG, "========starChatRoomError=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_ERROR,errString);
        }
    }

    /**
     * Data is "roomId:maxContentLen"; for example room "r1" with limit 4096 gives "r1:4096". The
     * join event uses the same format.
     */
    public void chatroomCreateOK(String roomId, int maxContentLen)
    {
        StarLog.d(TEXTTAG, "========chatroomCreateOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_CREATE_OK,roomId + ":" + maxContentLen);
        }
    }

    public void chatroomJoinOK(String roomId, int maxContentLen)
    {
        StarLog.d(TEXTTAG, "========chatroomJoinOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_JION_OK,roomId + ":" + maxContentLen);
        }
    }

    public void chatroomCreateFailed(String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomCreateFailed=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_CREATE_FAILED,errString);
        }
    }

    /**
     * Data is "roomId:errString", so a listener splits at the first colon to get the room id.
     */
    public void chatroomJoinFailed(String roomId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomJoinFailed=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_JOIN_FAILED,roomId + ":" + errString);
        }
    }

    public void chatRoomErr(String errString)
    {
        StarLog.d(TEXTTAG, "========chatRoomErr=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_ERROR,errString);
        }
    }

    public void chatroomStopOK()
    {
        StarLog.d(TEXTTAG, "========chatroomStopOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_STOP_OK,null);
        }
    }

    public void chatroomDeleteOK(String roomId)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_DELETE_OK,roomId);
        }
    }

    public void chatroomDeleteFailed(String roomId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteFailed=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_DELETE_FAILED,roomId + ":" + errString);
        }
    }

    public void chatroomBanToSendMsgOK(String userId, int timeoutSec)
    {
        StarLog.d(TEXTTAG, "========chatroomBanToSendMsgOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_BAN_USER_OK,userId + ":" + timeoutSec);
        }
    }

    /**
     * Data is "userId:timeoutSec:errString", for example "u7:60:<error>".
     */
    public void chatroomBanToSendMsgFailed(String userId, int timeoutSec, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomBanToSendMsgFailed=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_BAN_USER_FAILED,userId + ":" + timeoutSec + ":" + errString);
        }
    }

    public void chatroomKickOutOK(String userId)
    {
        StarLog.d(TEXTTAG, "========chatroomKickOutOK=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_KICK_OUT_OK,userId);
        }
    }

    public void chatroomSendMsgNoFee()
    {
        StarLog.d(TEXTTAG, "========chatroomSendMsgNoFee=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE,null);
        }
    }

    public void chatroomKickOutFailed(String userId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomKickOutFailed=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_KICK_OUT_FAILED,userId + ":" + errString);
        }
    }

    public void chatroomSendMsgBanned(int leftTimeSec)
    {
        StarLog.d(TEXTTAG, "========chatroomSendMsgBanned=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_SELF_BANNED,leftTimeSec);
        }
    }

    public void chatroomKickedOut()
    {
        StarLog.d(TEXTTAG, "========chatroomKickedOut=============");
        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_SELF_KICKED,null);
        }
    }

    /**
     * The local clock is used as the message time. Type 0 goes to onControlMessage; every other
     * type, not only type 1, becomes STAR_CHATROOM_EVENT_REV_MSG.
     */
    public void chatroomGetNewMsg(String fromUserId, String msgData)
    {
        StarLog.d(TEXTTAG,"=====chatroomGetNewMsg=========");

        XHIMMessage revMsg = StarIMMessageReader.parseMessage(msgData, System.currentTimeMillis());
        revMsg.fromId = fromUserId;
        //控制消息（如连麦申请）与IM控制消息走同一出口
        if(starCallback!=null){
            if(revMsg.type == 0){
                starCallback.onControlMessage(revMsg);
            }else {
                starCallback.onEvent(STAR_CHATROOM_EVENT_REV_MSG,revMsg);
            }
        }
    }

    /**
     * Same dispatch as room messages, with STAR_CHATROOM_EVENT_REV_PRIVATE_MSG for types other
     * than 0.
     */
    public void chatroomGetNewPrivateMsg(String fromUserId, String msgData)
    {
        StarLog.d(TEXTTAG, "========chatroomGetNewPrivateMsg=============");
        XHIMMessage revMsg = StarIMMessageReader.parseMessage(msgData, System.currentTimeMillis());
        revMsg.fromId = fromUserId;
        if(starCallback!=null){
            if(revMsg.type == 0){
                starCallback.onControlMessage(revMsg);
            }else {
                starCallback.onEvent(STAR_CHATROOM_EVENT_REV_PRIVATE_MSG,revMsg);
            }
        }
    }

    /**
     * The list result methods, unlike the other chat room results, call the callback without a
     * null check.
     */
    public void chatroomSaveToListOK(String msg)
    {
        StarLog.d(TEXTTAG, "========chatroomSaveToListOK=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK,msg);
    }

    public void chatroomSaveToListFailed(String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomSaveToListFailed=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED,errString);
    }

    //listData为json：roomIdList、creatorList、userDefineDataList，各为逗号分隔
    public void chatroomQueryListOK(String listData)
    {
        StarLog.d(TEXTTAG, "========chatroomQueryListOK=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK,listData);
    }

    public void chatroomQueryListFailed(String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomQueryListFailed=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED,errString);
    }

    public void chatroomDeleteFromListOK(String msg)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteFromListOK=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK,msg);
    }

    public void chatroomDeleteFromListFailed(String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteFromListFailed=============");
        starCallback.onEvent(STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED,errString);
    }

    /**
     * Data is "roomId:onlineNumber", for example "r1:12".
     */
    public void getRoomOnlineNumber(String roomId, int onlineNumber)
    {

        StarLog.d(TEXTTAG, "========getRoomOnlineNumber=============");

        StarLog.d(TEXTTAG, roomId + ":" + onlineNumber);

        if(starCallback!=null){
            starCallback.onEvent(STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER,roomId + ":" + onlineNumber);
        }
    }

    public native int reportStats(String agentId, String userId, String starToken,
                                  String statsDataFmt, String statsData);

    //Test
    public native void voipEchoTest(String serverIp, int serverPort);

    /**
     * Uses the fixed VOIP_SERVER address; the outcome is reported through voipEchoFin.
     */
    public void startEchoTest(){
        voipEchoTest(VOIP_SERVER.split(":")[0], Integer.valueOf(VOIP_SERVER.split(":")[1]));
    }

    public static final String STAR_VOIP_ECHO_FIN = "STAR_VOIP_ECHO_FIN";

    /**
     * The three figures are joined as "maxSpeed | conNum | outTimeNum", for example "900 | 3 | 0".
     */
    public void voipEchoFin(int maxSpeed, int conNum, int outTimeNum){
        String s = maxSpeed + " | " + conNum + " | " + outTimeNum;
        StarLog.d(TEXTTAG, "voipEchoFin = " + s);
        if(starCallback!=null){
            starCallback.onEvent(STAR_VOIP_ECHO_FIN,s);
        }
    }

    //native loopback test
    public native int initLoopbackEncoder(int videoAndAudioCodecConfig, int starCodecType,
                                      int starCodecTypeSmall,
                                      int audioSampleRateInHz, int channels, int audioBitRate,
                                      byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                                      byte[] spsSmall, int spsLenSmall, byte[] ppsSmall, int ppsLenSmall,
                                      int useOpenGLESEnable, int useQpenSLESEnable);


    public native void startLoopback();
    public native void stopLoopback();
    public native void prepareLoopTest();
    public native void setAECConfig( int aec_config_mic, int aec_config_delay, int aec_native_support);

    public enum AEC_CONFIG_MIC
    {
        AEC_CONFIG_MIC_NONE ,
        AEC_CONFIG_MIC_GENERIC,
        AEC_CONFIG_MIC_CAMCORDER,
        AEC_CONFIG_MIC_VOICE_RECOGNITION,
        AEC_CONFIG_MIC_VOICE_COMMUNICATION,
    };



    static {
        // Loads the native library when the class is initialised, before any native method here
        // can be called.
        System.loadLibrary("selroBex");
    }

    public native void updateEncoderConfig(int BitRate, int Fps, int keyFrameInterval);

    public native int startAudioRecord();
    public native void stopAudioRecord();

    public native int rotateAndCropVideoRawYV12toNV12(int len, int width, byte[] data,
                                                       byte[] outData,  byte[] tmpData,
                                                       int x, int y, int cropWidth, int cropHeight,
                                                        int rotateDegree);

    public native int getRelativeTime();

    public int interface_getRelativeTime() {
        return getRelativeTime();
    }

    //新版采集、编码、发送接口
    public native void interface_doGlobalSetting(int videoEnable, int audioEnable, int hardEncode,
                                                 int bigVideoW, int bigVideoH, int fpsBig, int bitRateBig,
                                                 int smallVideoW, int smallVideoH, int fpsSmall, int bitRateSmall,
                                                 int openGLESEnable, int dynamicBitrateAndFpsEnable, int voipP2PEnable,
                                                 int audioCodecType, int videoCodecType, int rnnEnable);
    public native void interface_doAndroidConfig(int quality, int aecEnable, int agcEnable, int nsEnable,
                                                 int aecDelay, int openSLESEnable);
    public native void interface_setAudioType(int inputType, int outputType);
    public native void interface_saveFile(int type);
    public native void interface_setRuntimeAudioEnable(int audioEnable);
    public native void interface_setRuntimeVideoEnable(int videoEnable);
    public native int sendAudioFrame(StarAudioConfig audioConfig, byte[] video, int volume, byte[] volLeft, int volLeftLen,
                                     byte[] volRight, int volRightLen, byte[] audioRaw, int audioRawLen,
                                     String toId, int channelId, int audioType);
    public native void sendRawData(Boolean audioFlag, byte[] audioData, int audioVisitor, int audioDataBytes);
    public native void sendFrameData(int toPeerId, int videoStream, int videoDataBytes, byte[] videoRaw, int videoRawBytes);
    public native void sendBytes(byte[] data, int size);
    public native int interface_rotateAndCropVideoRawToNV12(int videoOrientation, int mirrorMode, byte[] cropInfo,
                                                            byte[] yData, int yRowStride, byte[] vData, int vRowStride,
                                                            byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride,
                                                            int cropX, int cropY, int cropSize);
    public native int interface_rotateAndCropToNV12(int videoOrientation, int mirrorMode,
                                                    byte[] yData, int yRowStride, byte[] vData, int vRowStride,
                                                    byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride,
                                                    int cropX, int cropY, int cropSize);
    public native int interface_cropSmall(int bytesNeedHandled, int cropX, byte[] data, byte[] output,
                                          int rowStride, int cropMode, int totalRead);
    public native int interface_NV21ToARGB(int width, int height, int[] output8Bit, byte[] output32Bit, int STARARGB);
    public native int interface_ARGBToNV21(int width, int height, byte[] output32Bit, int[] output8Bit, int STARARGB);

    public native void insertPreviewRawNv12(int isBig, byte[] data, int Len, int w, int h, int fps);

    public native void insertVideoRaw(byte[] data, int Len, int codecType, int time);

    public native void insertVideoNalu(byte[] data, int Len, int codecType, int time);

    public native void insertAudioRaw(byte[] data, int Len);


    /**
     * Gates the Java capture loop. startAudioRecorder and the call, upload and loopback start
     * paths set it true, while stopAudioRecorder, stopUpload, stopStarVoip and the live stop and
     * error results set it false, so the loop exits at its next check.
     */
    private Boolean isRecording = false;

    /**
     * Maps upId, as a decimal string, to the GL view registered for that remote stream; it is
     * created by the first setVideoView with a GL view.
     */
    private Map<String, ViewInfo> glViewList;

    /**
     * One slot each for the big and small local preview; setPreviewView replaces the slot chosen
     * by isBig.
     */
    private PreviewInfo previewBigViewInfo;
    private PreviewInfo previewSmallViewInfo;

    /**
     * Ties a GL view to one remote stream: viewport and refresh calls from the view are forwarded
     * to native with that upId.
     */
    class ViewInfo implements IMediaViewInfo {
        int upId;
        MediaGLSurfaceView glSurfaceView;

        public ViewInfo(int _upId,MediaGLSurfaceView view){
            upId = _upId;
            glSurfaceView = view;
        }

        @Override
        public void setMediaViewport(int w, int h) {
            StarLog.d(TEXTTAG, "=====GL_setOpenGLViewPort=====upId:"+upId+"|width:"+w+"|height:"+h);
            //native接口

            setOpenGLViewPort(upId,w,h);
        }

        /**
         * Uses the orderId last stored by requestRender(int), so a refresh draws the frame that
         * was requested.
         */
        @Override
        public void refreshMedia() {
            StarLog.d("", "=====refreshMedia=====");
            StarLog.d(TEXTTAG, "=====refreshOpenGLSurface=====upId:"+upId + " orderId:"+orderId);

            refreshOpenGLSurface(upId,orderId);
        }

        private int orderId = 0;

        /**
         * The order id must be stored before render is requested, because refreshMedia reads it
         * when the view redraws.
         */
        public void requestRender(int _orderId){
            orderId = _orderId;
            glSurfaceView.requestRender();
        }

        public void requestRender() {
            glSurfaceView.requestRender();
        }
    }

    /**
     * isBig == 1 routes to the big preview natives, and any other value routes to the small ones.
     */
    class PreviewInfo implements IMediaViewInfo {
        int isBig;
        MediaGLSurfaceView glSurfaceView;

        public PreviewInfo(int _isBig,MediaGLSurfaceView view){
            isBig = _isBig;
            glSurfaceView = view;
        }

        @Override
        public void setMediaViewport(int w, int h) {
            StarLog.d(TEXTTAG, "=====GL_setOpenGLViewPortPreview=====isBig:"+isBig+"|width:"+w+"|height:"+h);
            //native接口
            if(isBig == 1){
                setPreviewOpenGLViewPortBig(w,h);
            }else{
                setPreviewOpenGLViewPortSmall(w,h);
            }
        }

        @Override
        public void refreshMedia() {
            if(isBig == 1){
                refreshPreviewOpenGLSurfaceBig();
            }else{
                refreshPreviewOpenGLSurfaceSmall();
            }
        }

        private int orderId = 0;

        public void requestRender(int _orderId){
            orderId = _orderId;
            glSurfaceView.requestRender();
        }

        public void requestRender() {
            glSurfaceView.requestRender();
        }
    }

    public native int setSurface(Surface surfaceTemplate, int oid, int upId);

    public native void setOpenGLViewPort(int upId, int w, int h);
    public native void setOpenGLScaleType(int upId, int scaleType);
    public native void refreshOpenGLSurface(int upId, int orderId);
    public native int setOpenGLSurface(int oid, int upId);

    public native int setPreviewSurfaceBig(Surface surfaceTemplate, int oid);
    public native int setPreviewOpenGLSurfaceBig(int oid);
    public native void setPreviewOpenGLViewPortBig(int w, int h);
    public native void setPreviewOpenGLScaleTypeBig(int scaleType);
    public native void refreshPreviewOpenGLSurfaceBig();

    public native int setPreviewSurfaceSmall(Surface surfaceTemplate, int oid);
    public native int setPreviewOpenGLSurfaceSmall(int oid);
    public native void setPreviewOpenGLViewPortSmall(int w, int h);
    public native void setPreviewOpenGLScaleTypeSmall(int scaleType);
    public native void refreshPreviewOpenGLSurfaceSmall();

    private AudioRecord audioRecord;
    private int bufferSizeInBytes;
    /**
     * Java capture settings: 16 kHz mono 16-bit PCM from the microphone. bufferSizeInBytes is
     * filled in startAudioRecorder.
     */
    private int sampleRateInHz = 16000;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private RecordAudio recordTask;
    /**
     * With OpenSL ES enabled, native capture is tried first, and the Java AudioRecord path is used
     * only when it returns -1. The buffer is the platform minimum floored at 2048 bytes, so a
     * minimum of 1280 becomes 2048. isPaused is reset before the task starts.
     */
    public void startAudioRecorder() {
        StarLog.d(TEXTTAG, "startAudioRecorder()");
        isRecording = true;

        if(SelroBexCore.openSLESEnable) {
            int ret = startAudioRecord();
            if(ret == -1) {
                bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
                if (bufferSizeInBytes < 2048) {
                    bufferSizeInBytes = 2048;
                }

                audioRecord = new AudioRecord(audioSource
                        , sampleRateInHz,
                        channelConfig, audioFormat,
                        bufferSizeInBytes);
                isPaused = false;
                startRecord();
            }
        }else {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            if (bufferSizeInBytes < 2048) {
                bufferSizeInBytes = 2048;
            }

            audioRecord = new AudioRecord(audioSource
                    , sampleRateInHz,
                    channelConfig, audioFormat,
                    bufferSizeInBytes);
            isPaused = false;
            startRecord();
        }
    }

    /**
     * Under OpenSL ES pausing stops native capture outright; on the Java path it only sets
     * isPaused, and the loop stops reading while the recorder stays open.
     */
    public void pauseAudioRecorder() {
        StarLog.d(TEXTTAG, "pauseAudioRecorder()");
        if(SelroBexCore.openSLESEnable) {
            stopAudioRecord();
        }else{
            isPaused = true;
        }
    }

    /**
     * Under OpenSL ES resuming runs the full start again; on the Java path it clears isPaused so
     * reads resume on the existing recorder.
     */
    public void resumeAudioRecorder() {
        StarLog.d(TEXTTAG, "resumeAudioRecorder()");
        if(SelroBexCore.openSLESEnable) {
            startAudioRecorder();
        }else{
            isPaused = false;
        }
    }

    /**
     * Clearing the flag ends the Java loop, which stops and releases its own recorder; under
     * OpenSL ES the native capture is stopped as well.
     */
    public void stopAudioRecorder() {
        StarLog.d(TEXTTAG, "stopAudioRecorder()");
        isRecording = false;

        if(SelroBexCore.openSLESEnable) {
            stopAudioRecord();
        }
    }

    /**
     * Runs on AsyncTask's thread pool executor, so the long-running capture loop runs alongside
     * other tasks instead of holding up the default serial queue.
     */
    public void startRecord() {
        recordTask = new RecordAudio();
        recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        StarLog.d(TEXTTAG, "startRecord");
    }

    /**
     * Static, so every instance shares one pause state.
     */
    public static boolean isPaused = false;
    /**
     * Background capture loop: it reads PCM from audioRecord and feeds each read to insertAudioRaw
     * while isRecording holds, then stops and releases the recorder.
     */
    public class RecordAudio extends AsyncTask<Void, Integer, Void> {
        byte[] buffer;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Allocated at the size computed by startAudioRecorder, so each read asks for at
                // most one full buffer.
                buffer = new byte[bufferSizeInBytes];
                int audioRecordState = audioRecord.getRecordingState();
                StarLog.d(TEXTTAG, "audioRecord.getRecordingState() = " + audioRecordState);

                // recreate the recorder so recording starts from a fresh instance
                if (audioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                    audioRecord = new AudioRecord(audioSource
                            , sampleRateInHz,
                            channelConfig, audioFormat,
                            bufferSizeInBytes);
                } else if (audioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
                    audioRecord.release();
                    audioRecord = null;
                    audioRecord = new AudioRecord(audioSource
                            , sampleRateInHz,
                            channelConfig, audioFormat,
                            bufferSizeInBytes);
                }
                audioRecord.startRecording();

                while (isRecording) {
                    if (isPaused) {
                        continue;
                    }
                    // The read count is passed to the native side as the length, so a short read
                    // forwards only the bytes actually read.
                    int bufferReadResult = audioRecord.read(buffer, 0, bufferSizeInBytes);
                    insertAudioRaw(buffer, bufferReadResult);
                }
                StarLog.d(TEXTTAG, "audioRecord  stopped");
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
                StarLog.d(TEXTTAG, "Error" + ":" + "audioRecord Failed");
            } catch (Throwable t) {
                t.printStackTrace();
                StarLog.d(TEXTTAG, "Error" + ":" + "audioRecord Failed");
            }
            return null;

        }
    }

    public void startAudioTrack(final int channelOut, final int pcmBitsOut, final int rate) {
    }

    public void stopAudioTrack() {
    }

    /**
     * Null frames are skipped, and the frame rate is fixed at 25 whatever the source rate is.
     */
    public void pushVideoPreview(int isBig, int w, int h, byte[] data) {
        if(data!=null){
            StarLog.d(TEXTTAG, "=====insertPreviewRawNv12===== isBig = " + isBig + "| dataLen = " + data.length);
            insertPreviewRawNv12(isBig, data, data.length, w, h, 25);
        }
    }

    /**
     * The native loopback starts before capture so the first recorded audio has somewhere to go.
     */
    public void startLoopTest() {
        startLoopback();
        isRecording = true;
        startAudioRecorder();
    }

    public void stopLoopTest(int index) {
        stopAudioRecorder();
        stopAudioTrack();
        stopLoopback();
        isRecording = false;
    }



    /**
     * The ViewInfo is attached to the view before the native surface is set. A second call with
     * the same upId replaces the map entry. The viewport comes from the view's current width and
     * height, followed by its scale type.
     */
    public void setVideoView(int oid, int upId, MediaGLSurfaceView glView) {
        StarLog.d(TEXTTAG, "=====GL_setGLSurfaceView=====upId:"+upId);
        if(glViewList == null){
            glViewList = new HashMap<String, ViewInfo>();
        }

        String key = "" + upId;
        ViewInfo viewInfo = new ViewInfo(upId,glView);
        glView.setViewInfo(viewInfo);

        glViewList.put(key,viewInfo);

        int ret = setOpenGLSurface(oid, upId);
        StarLog.d("@@@@", "setOpenGLSurface =" + ret + "|viewPortSize upid=" + upId+" w="+glView.getWidth()+" h="+glView.getHeight());

        StarLog.d("Setting", "viewPortSize upid=" + upId+" w="+glView.getWidth()+" h="+glView.getHeight());
        setOpenGLViewPort(upId,glView.getWidth(),glView.getHeight());
        setOpenGLScaleType(upId,glView.getScaleType());

    }

    /**
     * Surface-based views get no map entry, so starOpenglRefresh finds nothing to redraw for this
     * upId.
     */
    public void setVideoView(int oid, int upId, Surface surface) {
        StarLog.d(TEXTTAG, "=====GL_SetSurfaceView=====upId:"+upId);
        setSurface(surface, oid, upId);
    }

    public void removeGLSurfaceView(int upId){
        String key = "" + upId;
        StarLog.d(TEXTTAG, "=====GL_removeGLSurfaceView=====upId:"+upId);
        // The list is made by the first GL view, so it is missing when none was set.
        if(glViewList!=null) {
            glViewList.remove(key);
        }
    }

    public void clearGLSurfaceView(){
        StarLog.d(TEXTTAG, "=====GL_clearGLSurfaceView=====");
        if(glViewList!=null) {
            glViewList.clear();
        }
    }

    /**
     * Looks up the view by upId and requests a render with orderId; an upId with no registered GL
     * view is ignored.
     */
    public void starOpenglRefresh(int upId, int orderId){
        String key = "" + upId;
        StarLog.d(TEXTTAG, "=====starOpenglRefresh=====upId:"+upId);
        if(glViewList.containsKey(key)){
            ViewInfo viewInfo = glViewList.get(key);
            viewInfo.requestRender(orderId);
            StarLog.d(TEXTTAG, "=====starOpenglRefreshsss=====upId:"+upId+" |viewInfo:"+viewInfo);
        }
    }

    /**
     * The view is linked to its PreviewInfo before the native surface is set; the viewport uses
     * the view's size at this moment.
     */
    public void setPreviewView(int oid, int isBig, MediaGLSurfaceView glView){
        StarLog.d(TEXTTAG, "=====GL_setPreviewGLSurfaceView=====isBig:"+isBig);

        if(isBig == 1){
            previewBigViewInfo = new PreviewInfo(isBig,glView);
            glView.setViewInfo(previewBigViewInfo);

            setPreviewOpenGLSurfaceBig(oid);
            StarLog.d("Setting", "setPreviewOpenGLViewPortBig  w=" + glView.getWidth() + " h=" + glView.getHeight());
            setPreviewOpenGLViewPortBig(glView.getWidth(), glView.getHeight());
            setPreviewOpenGLScaleTypeBig(glView.getScaleType());
        }else{
            previewSmallViewInfo = new PreviewInfo(isBig,glView);
            glView.setViewInfo(previewSmallViewInfo);

            setPreviewOpenGLSurfaceSmall(oid);
            StarLog.d("Setting", "setPreviewOpenGLViewPortSmall  w=" + glView.getWidth() + " h=" + glView.getHeight());
            setPreviewOpenGLViewPortSmall(glView.getWidth(), glView.getHeight());
            setPreviewOpenGLScaleTypeSmall(glView.getScaleType());
        }
    }

    public void setPreviewView(int oid, int isBig, Surface surface){
        StarLog.d(TEXTTAG, "=====GL_setPreviewSurfaceView=====isBig:"+isBig);

        if(isBig == 1){
            setPreviewSurfaceBig(surface, oid);
        }else {
            setPreviewSurfaceSmall(surface, oid);
        }
    }

    /**
     * Does nothing until a GL preview view has been set for the big slot; the small slot below
     * behaves the same way.
     */
    public void starOpenglRefreshPreviewBig(){
        StarLog.d(TEXTTAG, "=====starOpenglRefreshPreviewBig=====" + previewBigViewInfo);
        if(previewBigViewInfo != null){
            previewBigViewInfo.requestRender();
        }
    }

    public void starOpenglRefreshPreviewSmall(){
        StarLog.d(TEXTTAG, "=====starOpenglRefreshPreviewSmall=====" + previewSmallViewInfo);
        if(previewSmallViewInfo != null){
            previewSmallViewInfo.requestRender();
        }
    }
}
