package com.selrobex.starrtcsdk.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Surface;

import com.selrobex.starrtcsdk.StarManager;
import com.selrobex.starrtcsdk.camera.StarCamera;
import com.selrobex.starrtcsdk.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.im.message.StarIMMessage;
import com.selrobex.starrtcsdk.im.message.StarIMMessageReader;
import com.selrobex.starrtcsdk.live.StarLiveConfig;
import com.selrobex.starrtcsdk.live.StarLiveType;
import com.selrobex.starrtcsdk.player.gl_video.IMediaViewInfo;
import com.selrobex.starrtcsdk.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.pusher.StarCodecTypeEnum;
import com.selrobex.starrtcsdk.pusher.StarMediaEcodeConfigEnum;
import com.selrobex.starrtcsdk.utils.DeviceUtils;
import com.selrobex.starrtcsdk.utils.StarLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StarSocket {

    private String TEXTTAG ="StarSocket";

    private IStarSocketCallback starCallback = null;

    public StarSocket(IStarSocketCallback callback){
        this.starCallback = callback;
    }

    //连接 MsgServer 的参数 ：schedule server ip , port , userid , token

    private String msgServerIp = null;
    private int msgServerPort;
    AtomicBoolean isRunningAtom = new AtomicBoolean(false);

    //登录StarServer需要的参数，由外部传入
    private String agentId = null;
    private String userid = null;
    private String starUserid = null;                  //agent_id 与 userid 拼接的带前缀的userid
    private String agentToken = null;
    private String starToken = "";         //sdk当前运行过程中使用的token

    //android特有，登录成功后的token要保存到安卓系统存储里
    private Context appContext = null;
    private String GEN_SUCCESS = "GEN_SUCCESS";

    //创建群聊和解散群聊时的自增请求索引
    private int groupReqIndex = 0;

    public final String SCHEDULE_URL = "api.service.example";
    public final int SCHEDULE_PORT = 9904;
    public final String STAR_LOGIN_URL = "api.service.example";
    public final int STAR_LOGIN_PORT = 9920;
    public final int HTTP_REQ_TIMEOUT = 8000;
    public final int RETRY_TIME = 3000;
    public final int CONNECTION_STAR_LOGIN_RETRY_TIMES = 3;
    private Thread connThread = null;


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

    public static final String SOCK_CONN_IS_ONLINE = "SOCK_CONN_IS_ONLINE";
    public static final String SOCK_CONN_IS_OFFLINE = "SOCK_CONN_IS_OFFLINE";
    public static final String SOCK_AGENT_LOGIN_SUCCESS = "SOCK_AGENT_LOGIN_SUCCESS";
    public static final String SOCK_AGENT_LOGIN_FAILED = "SOCK_AGENT_LOGIN_FAILED";
    public static final String SOCK_FATAL_ERROR = "SOCK_FATAL_ERROR";
    public static final String SOCK_DUPLICATE_LOGIN = "SOCK_DUPLICATE_LOGIN";
    public static final String SOCK_SET_PUSH_MODE_SUCCESS = "SOCK_SET_PUSH_MODE_SUCCESS";
    public static final String SOCK_SET_PUSH_MODE_FAILED = "SOCK_SET_PUSH_MODE_FAILED";
    public static final String SOCK_GET_PUSH_MODE_SUCCESS = "SOCK_GET_PUSH_MODE_SUCCESS";
    //native接口

    private native int msgServerStart(String IP,int port,String agentId,String userId,String starToken);
    public native int sendMsg(int msgIndex,  String toUserId, int status, String msgJson, String offlineData, int codecType);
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

        starToken = "";
        loadSharedData("starToken" );

        isRunningAtom.set(true);

        connThread = new Thread(new StarConnection());
        connThread.start();
    }

    //退出时的操作
    public void logout() {
        stopConnect();
    }


    public void sendMessage(StarIMMessage msg){
        int res = sendMsg(msg.msgIndex, msg.targetId, 1, msg.toJson(), " ", 0);
        StarLog.d(TEXTTAG, "sendMessage:" + res);
    }

    public void sendOnlineMessage(StarIMMessage msg) {
        int res = sendMsg(msg.msgIndex, msg.targetId, 0, msg.toJson(), " ", 0);
        StarLog.d(TEXTTAG, "sendOnlineMessage:" + res);
    }

    public void createGroup (String desc) {
        applyCreateGroup(groupReqIndex, null, desc);
        groupReqIndex++;
    }

    public void deleteGroup(String groupId) {
        applyDelGroup(groupReqIndex, groupId);
        groupReqIndex++;
    }

    public void addUserToGroup(String groupId, String userIds){
        applyAddUserToGroup(groupReqIndex, groupId, userIds, null);
        groupReqIndex++;
    }

    public void deleteUserFromGroup(String groupId, String userIds) {
        applyRemoveUserToGroup(groupReqIndex,groupId, userIds);
        groupReqIndex++;
    }

    public void setGroupPushIgnore(String groupId) {
        applySetGroupPushIgnore(groupId);
    }

    public void unsetGroupPushIgnore(String groupId) {
        applyUnsetGroupPushIgnore(groupId);
    }
    public void sendGroupMessage(String atUsers, StarIMMessage msg) {
        sendGroupMsg(atUsers, msg.msgIndex, msg.targetId, 0, msg.toJson(), " ", 0);
    }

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

    public void stopConnect(){
        StarLog.d(TEXTTAG,"退出时，清除starToken");
        starToken = "";
        saveSharedData(starToken, "");
        msgServerStop();
    }

    private void saveSharedData(String key, String value){
        if(appContext == null){
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("starconnect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String loadSharedData(String key){
        if(appContext == null){
            return "";
        }
        SharedPreferences sp = appContext.getSharedPreferences("starconnect", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public void starSocketMsgErr(String errString){
        StarLog.d(TEXTTAG,"msgServer socket err " + errString);
        if(errString.equals(MSGSERVER_ERRID_LOGIN_FAILED)){
            starCallback.dispatch(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_NO_AUTH)){
            starSocketReLogin();
        }else if(errString.equals(MSGSERVER_ERRID_ACTION_PROTOCAL_ERR)){
            starCallback.dispatch(SOCK_FATAL_ERROR,null);
        }else if(errString.equals(MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR)){
            starCallback.dispatch(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY)){
            starCallback.dispatch(SOCK_AGENT_LOGIN_FAILED,null);
        }else if(errString.equals(MSGSERVER_ERRID_DUPLICATE_LOGIN)){
            msgServerStop();
            starCallback.dispatch(SOCK_DUPLICATE_LOGIN,null);
        }
    }

    public void starSocketReLogin(){
        StarLog.d(TEXTTAG,"starSock need reLogin!");
        starToken = "";
        saveSharedData(starToken, "");
        msgServerStop();
        try {
            Thread.sleep(RETRY_TIME);
        } catch (Exception e) {
            starCallback.dispatch(SOCK_FATAL_ERROR,null);
            return;
        }
        login(null, agentId, userid, agentToken);
    }

    public void starSocketOnline(int maxContentLen){
        StarLog.d(TEXTTAG,toString() + "msgServer socket is online!,maxContentLen=" + maxContentLen);
        starCallback.dispatch(SOCK_CONN_IS_ONLINE,null);
    }

    public void starSocketOffline(){
        StarLog.d(TEXTTAG,"msgServer socket is offline!");
        starCallback.dispatch(SOCK_CONN_IS_OFFLINE,null);
    }

    public void starSocketSendMsgFin(int msgIndex, String toUserId, String time){
        StarLog.d(TEXTTAG,"Send msg success:" + msgIndex + " timestamp:" + time);
        starCallback.dispatch(SOCK_SEND_MSG_SUCESS,msgIndex);
    }

    public void starSocketSendGroupMsgFin(String status, int groupMsgIndex, String groupId, String time){
        StarLog.d(TEXTTAG,"starSocketSendGroupMsgFin:status = " + status + " groupMsgIndex = " + groupMsgIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_SEND_GROUP_MSG_SUCESS,groupMsgIndex);
        }else {
            starCallback.dispatch(SOCK_SEND_GROUP_MSG_FAILED,groupMsgIndex);
        }
    }

    public void starSocketApplyCreateGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyCreateGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_CREATE_GROUP_SUCCESS,groupId);
        }else {
            starCallback.dispatch(SOCK_CREATE_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyDelGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyDelGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_DELETE_GROUP_SUCCESS,groupId);
        }else {
            starCallback.dispatch(SOCK_DELETE_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyAddUserToGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyAddUserToGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_ADDUSER_TO_GROUP_SUCCESS,groupId);
        }else {
            starCallback.dispatch(SOCK_ADDUSER_TO_GROUP_FAILED,groupId);
        }
    }

    public void starSocketApplyRemoveUserFromGroupFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketApplyRemoveUserFromGroupFin:status = " + status + " reqIndex = " + reqIndex + " groupId=" + groupId);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_DELUSER_TO_GROUP_SUCCESS,groupId);
        }else {
            starCallback.dispatch(SOCK_DELUSER_TO_GROUP_FAILED,groupId);
        }
    }

    public void starSocketSetPushIgnoreFin(String status, String data){
        StarLog.d(TEXTTAG,"=========starSocketSetPushIgnoreFin=========" + status + "|" + data);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_SET_PUSH_MODE_SUCCESS,data);
        }else {
            starCallback.dispatch(SOCK_SET_PUSH_MODE_FAILED,data);
        }
    }

    public void starSocketUnsetPushIgnoreFin(String status, String data){
        StarLog.d(TEXTTAG,"=========starSocketUnsetPushIgnoreFin=========" + status + "|" + data);
        if(status.equals(GEN_SUCCESS)){
            starCallback.dispatch(SOCK_SET_PUSH_MODE_SUCCESS,data);
        }else {
            starCallback.dispatch(SOCK_SET_PUSH_MODE_FAILED,data);
        }
    }

    public void starSocketSendSystemMsgToUserFin(String status, int reqIndex){
        StarLog.d(TEXTTAG,"starSocketSendSystemMsgToUserFin!");
    }

    public void starSocketSendSystemGroupMsgFin(String status, int reqIndex, String groupId){
        StarLog.d(TEXTTAG,"starSocketSendSystemGroupMsgFin!");
    }

    public void starSocketGetNewMsg(String fromUserId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetNewMsg!");
        StarLog.d(TEXTTAG,"收到消息：" + msgData);
        StarIMMessage revMsg = StarIMMessageReader.decode(msgData, time);
        if(revMsg == null){
            StarLog.d(TEXTTAG,"消息解析错误：" + msgData);
        }else {
            revMsg.fromId = fromUserId;
            switch (revMsg.type){
                case 0:
                    starCallback.getControlMessage(revMsg);
                    break;
                case 1:
                    starCallback.getC2CMessage(revMsg);
                    break;
                default:
                    break;
            }
        }
    }

    public void starSocketGetNewGroupMsg(String groupId, String fromUserId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetNewGroupMsg!");
        StarLog.d(TEXTTAG,"收到消息：" + msgData);
        StarIMMessage revMsg = StarIMMessageReader.decode(msgData, time);
        if(revMsg == null){
            StarLog.d(TEXTTAG,"消息解析错误：" + msgData);
        }else {
            revMsg.fromId = fromUserId;
            switch (revMsg.type){
                case 0:
                    starCallback.getControlMessage(revMsg);
                    break;
                case 1:
                    starCallback.getGroupMessage(revMsg);
                    break;
                default:
                    break;
            }
        }
    }

    public void starSocketGetGroupSystemMsg(String groupId, String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetGroupSystemMsg!");
    }

    public void starSocketGetSysteMsg(String time, String msgData){
        StarLog.d(TEXTTAG,"starSocketGetSysteMsg!");
    }

    public void starSocketStop(){
    }

    public void starSocketSetPushModeOK(){
        StarLog.d(TEXTTAG,"=========starSocketSetPushModeOK=========");
        starCallback.dispatch(SOCK_SET_PUSH_MODE_SUCCESS,null);
    }

    public void starSocketSetPushModeFailed(){
        StarLog.d(TEXTTAG,"=========starSocketSetPushModeFailed=========");
        starCallback.dispatch(SOCK_SET_PUSH_MODE_FAILED,null);
    }

    public void starSocketGetPushMode(String mode){
        StarLog.d(TEXTTAG,"=========starSocketGetPushMode=========" + mode);
        starCallback.dispatch(SOCK_GET_PUSH_MODE_SUCCESS,mode);
    }

    private class StarConnection implements Runnable {

        public StarConnection() {
        }

        @Override
        public void run() {
            int ret = -1;
            String retData = "";

            if(starToken ==""){
                int retryTimes = 0;
                while (true){
                    JSONObject retJson = loginStarServer();
                    try {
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

                    if(ret==0){
                        starCallback.dispatch(SOCK_AGENT_LOGIN_SUCCESS,"");
                        StarLog.d(TEXTTAG,"Login starConnect server success");
                        break;
                    }else if(ret==-1){
                        starCallback.dispatch(SOCK_AGENT_LOGIN_FAILED,retData);
                        return;
                    }else if(ret==-2) {
                        if(isRunningAtom.get()==false){
                            return;
                        }
                        if(retryTimes++==CONNECTION_STAR_LOGIN_RETRY_TIMES){
                            starCallback.dispatch(SOCK_AGENT_LOGIN_FAILED,retData);
                            return;
                        }else {
                            StarLog.d(TEXTTAG,"Login starConnect server failed retry="+retryTimes);
                            try {
                                Thread.sleep(RETRY_TIME);
                            } catch (Exception e) {
                                starCallback.dispatch(SOCK_FATAL_ERROR,retData);
                                return;
                            }
                        }
                    }
                }
            }else {
                StarLog.d(TEXTTAG,"Has been logined before");
                starCallback.dispatch(SOCK_AGENT_LOGIN_SUCCESS,"");
            }

            if(isRunningAtom.get()==false){
                return;
            }

            int retryTimes = 0;
            while (true){
                if(reqShedule()){
                    break;
                }else {
                    if(isRunningAtom.get()==false){
                        return;
                    }
                    retryTimes ++;
                    starCallback.dispatch(SOCK_CONN_IS_OFFLINE,null);
                    StarLog.d(TEXTTAG,"Request schedule server failed retry="+retryTimes);
                    try {
                        Thread.sleep(RETRY_TIME );
                    } catch (Exception e) {
                        starCallback.dispatch(SOCK_FATAL_ERROR,null);
                        return;
                    }
                }
            }

            StarLog.d(TEXTTAG,"Req shedule server success,msgServer add = "+msgServerIp + ":" + msgServerPort);

            if(isRunningAtom.get()==false){
                return;
            }

            StarLog.d(TEXTTAG,"start connect to msgServer...");
            StarLog.d(TEXTTAG,"msgServerStart("+msgServerIp + "," + msgServerPort + "," + agentId + "," + userid + ",***)");

            byte[] emojiBytes = {-16,-97,-104,-127};
            String emoji = new String(emojiBytes);
            msgServerEmojiTest(emoji);

            int msgServerStatue = msgServerStart(msgServerIp,msgServerPort, agentId, userid, starToken);
            if(msgServerStatue==-1){
                starSocketReLogin();
            }
        }
    }

    private JSONObject loginStarServer(){
        JSONObject res = new JSONObject();
        java.io.PrintWriter printWriter = null;  //写
        BufferedReader bufferedReader = null;      //读
        java.net.HttpURLConnection postConn = null;
        //读取服务端的返回内容
        StringBuffer responseResult = new StringBuffer();
        try {
            String serverUrl = "http://"+STAR_LOGIN_URL+":"+STAR_LOGIN_PORT;
            String postData = "userId=" + starUserid
                    + "&authKey=" + agentToken;
            StarLog.d(TEXTTAG,"====== start request url======"+serverUrl+"  post:userId="+starUserid);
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
                starToken = "";
                res.put("code",-1);
                res.put("data","NetWork Error");
                return res;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(postConn.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                responseResult.append(line);
            }
            String retStr = responseResult.toString();
            //服务端的响应在这里，是json格式
            StarLog.d(TEXTTAG,"=============" + "loginStarServer: response received");

            JSONObject jsonObject = new JSONObject(retStr);
            int statusCode = Integer.parseInt(jsonObject.getString("status"));
            if (statusCode == 1) {
                starToken = jsonObject.getString("data");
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


    //向调度服务器请求分配一个msgserver地址
    private Boolean reqShedule(){
        java.io.PrintWriter printWriter = null;  //写
        BufferedReader bufferedReader = null;      //读
        java.net.HttpURLConnection postConn = null;
        //读取服务端的返回内容
        StringBuffer responseResult = new StringBuffer();
        try {
            String serverUrl = "http://"+SCHEDULE_URL+":"+SCHEDULE_PORT;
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
                return false;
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
                msgServerIp = str.split(":")[0];
                msgServerPort = Integer.valueOf(str.split(":")[1]);
                StarLog.d(TEXTTAG,"=============" + "sche success: " + msgServerIp + ":" + msgServerPort);
                return true;
            } else {
                return false;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (java.net.MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final String VOIP_SCHEDULE_URL = "dispatch.service.example";
    public static final String VOIP_SERVER = "dispatch.service.example";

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

    private static AudioTrack audioTrack;

    //iface
    public void startVoipSchedule(String fromId, String targetId){
        StarLog.d(TEXTTAG, "startVoipSchedule();");
        scheduleTargetId = targetId;
        voipTargetId = targetId;

        StarScheduleInfo scheduleInfo = new StarScheduleInfo();
        scheduleInfo.scheduleTargetId = scheduleTargetId;
        scheduleInfo.scheduleType = "TCP";
        scheduleInfo.scheduleServer = "call.service.example";
        scheduleInfo.schedulePort = 10086;

        starCallback.dispatch(STAR_EVENT_VOIP_SCHEDULE_OK,scheduleInfo);
    }

    //mmc callback
    public void setScheduleConfig(String serverInfo) {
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
    public void doVoipCalling(String targetUserId) {
        StarLog.d(TEXTTAG, "=====doVoipCalling=====");
        voipCalling(targetUserId);
    }

    //mmc callback
    public void voipCallingAck() {
        StarLog.d(TEXTTAG, "=====VOIP:CallingAck=====");
        startAudioRecorder();

        starCallback.dispatch(STAR_EVENT_VOIP_CALLING_ACK,null);
    }

    //mmc callback
    public void voipCallingOk(int w, int h) {
        StarLog.d(TEXTTAG, "=====VOIP:CallingOK=====");
        StarLog.d(TEXTTAG, w + " | " + h);

        connectSuccess(w, h);

        isRecording = true;

        starCallback.dispatch(STAR_EVENT_VOIP_CALLING_OK,w + "_" + h);
    }

    //mmc callback
    public void voipCallingFailed(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:CallingFailed=====" + explain);

        starCallback.dispatch(STAR_EVENT_VOIP_CALLING_FAIL,explain);
    }

    //iface
    public void doVoipResponse(String targetUserId) {
        StarLog.d(TEXTTAG, "=====VOIP:doVoipResponse=====");
        startAudioRecorder();
        voipResponse(targetUserId);
    }

    //voip callback
    public void voipResponseOk(int w, int h) {
        StarLog.d(TEXTTAG, "=====VOIP:voipResponseOK=====");
        StarLog.d(TEXTTAG, w + " | " + h);

        connectSuccess(w, h);

        isRecording = true;
        starCallback.dispatch(STAR_EVENT_VOIP_RESPONSE_OK,w + "_" + h);
    }

    //voip callback
    public void voipResponseFailed(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:voipResponseFailed=====" + explain);
        starCallback.dispatch(STAR_EVENT_VOIP_RESPONSE_FAIL,explain);
    }


    //cb
    public void voipStopOK() {
        StarLog.d(TEXTTAG, "=====VOIP:voipStopOk=====");

        starCallback.dispatch(STAR_EVENT_VOIP_STOP_OK,"");
    }

    public void voipError(String explain) {
        StarLog.d(TEXTTAG, "=====VOIP:voipError=====" + explain);
        starCallback.dispatch(STAR_EVENT_VOIP_ERROR,explain);
    }

    public void stopStarVoip(int needReponse) {
        StarLog.d(TEXTTAG, "stopStarVoip(" + needReponse + ")");
        stopVoip(needReponse);
        stopAudioRecorder();
        isRecording = false;
    }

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

        starCallback.dispatch(STAR_EVENT_VOIP_CONNECT_OK,null);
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


    public final String LIVE_SRC_SCHEDULE_URL = "http://api.service.example";
    public final int LIVE_SRC_SCHEDULE_PORT = 9929;

    public final int live_videoBitRate = 400;
    public final int live_audioSampleRateInHz = 16000;
    private String liveSrcServerIp = null;
    private int liveSrcServerPort;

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

    public void applyUploadVideo(StarLiveConfig config, String manualUserId ,String channelId) {

        liveSrcServerIp = "media.host.example";
        liveSrcServerPort = 9931;
        StarLog.d(TEXTTAG, "@@@@@Get live src schedule url:" + liveSrcServerIp + ":" + liveSrcServerPort);
        init_log_dir("/mnt/sdcard/starLog/live");

        StarLog.d(TEXTTAG, "@@@@@ChannelId is " + channelId + ", apply upload stream");
        StarLog.d(TEXTTAG, "@@@@@starLiveStartUploadSrcServer("+liveSrcServerIp + "," + liveSrcServerPort + "," + agentId + "," + userid + ",***," + channelId + ",30," + 30 + ")");
        starLiveStartUploadSrcServer(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, 30, 30);
    }

    //iface
    public void applyUploadNewVideo(StarLiveConfig config, String channelId, int maxUserNum, StarLiveType type) {
        liveSrcServerIp = "media.host.example";
        liveSrcServerPort = 9931;
        StarLog.d(TEXTTAG, "Get live src schedule url:" + liveSrcServerIp + ":" + liveSrcServerPort);
        init_log_dir("/mnt/sdcard/starLog/live");
        switch (type){
            case chatRoom:
                StarLog.d(TEXTTAG, "@@@@@starLiveCreatePublicChannel("+liveSrcServerIp + "," + liveSrcServerPort + "," + agentId + "," + userid + ",***," + channelId + ",2," + maxUserNum + ")");
                starLiveCreatePublicChannel(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, "2", maxUserNum);
                break;
            case meetingRoom:
                StarLog.d(TEXTTAG, "@@@@@starLiveCreatePublicChannel("+liveSrcServerIp + "," + liveSrcServerPort + "," + agentId + "," + userid + ",***," + channelId + ",1," + maxUserNum + ")");
                starLiveCreatePublicChannel(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, "1", maxUserNum);
                break;

        }
    }

    public void stopStarLivePush (){
        StarLog.d(TEXTTAG, "====stopStarLivePush==== ");
        isRecording = false;

        stopUploadSrcServer();
        stopAudioRecorder();
    }

    public void starLiveCreateChannelOk(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveCreateChannelOk==== " + channelId);
        starLiveStartUploadSrcServer(liveSrcServerIp, liveSrcServerPort, agentId, userid, starToken, channelId, 30, 30);
    }

    public void starLiveCreateChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveCreateChannelFailed==== " + errString);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_ERROR,errString);
    }

    public void starLiveApplyUploadChannelOK(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyUploadChannelOK==== " + channelId);
        isRecording = true;
        starCallback.dispatch(STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK,channelId);
    }

    public void starLiveApplyUploadChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyUploadChannelFailed==== " + errString);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_ERROR,errString);
    }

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
            starCallback.dispatch(STARLIVE_EVENT_LIVE_ADD_UPLOADER,jsonObject);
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
            starCallback.dispatch(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER,jsonObject);
        }
    }

    public void setPeerStreamDownloadConfigFailed(String err)
    {
        StarLog.d(TEXTTAG, "@@@@@====setPeerStreamDownloadConfigFailed==== " + err);
        starCallback.dispatch(STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_FAIL,err);
    }

    public void setPeerStreamDownloadConfigOk(String err)
    {
        StarLog.d(TEXTTAG, "@@@@@====setPeerStreamDownloadConfigOk==== " + err);
        starCallback.dispatch(STARLIVE_EVENT_PEER_STREAM_DOWNLOAD_CONFIG_OK,err);

    }


    public void starLiveSrcStopOK()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveSrcStopOK==== ");
        isRecording = false;
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_STOP_OK,null);
    }

    public void starLiveSrcError(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveSrcError==== " + errString);
        isRecording = false;
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_ERROR,errString);
    }

    public void deleteChannelOk(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@====deleteChannelOk==== " + liveId);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_OK,liveId);
    }

    public void deleteChannelFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====deleteChannelFailed==== " + errString);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_SRC_CHANNEL_CLOSE_FAILED,errString);
    }

    public void querySrcChannelOnlineNumberFin(String liveId, int onlineNumber)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "querySrcChannelOnlineNumberFin: " + liveId + "|" + onlineNumber);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER,liveId + ":" + onlineNumber);
    }

    //HDL
    public native int starLiveApplyDownload(String StarServerIp, int StarServerPort,
                                          String agentId, String userid, String token,
                                          String liveId, int useOpenGLESEnable, int useQpenSLESEnable);
    public native void stopLiveDownload();
    public native void queryVdnChannelOnlineNumber(String liveId);
    public native void setDownloadStreamConfig(byte[] configData, int length);


    public final String LIVE_VDN_SCHEDULE_URL = "http://api.service.example";
    public final int LIVE_VDN_SCHEDULE_PORT = 9926;
    private String liveVDNServerIp;
    private int liveVDNServerPort;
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

    public void starLiveApplyDownloadOk(String channelId)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyDownloadOk==== " + "channelId:" + channelId);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK,channelId);
    }

    public void starLiveApplyDownloadFailed(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveApplyDownloadFailed==== " + "err:" + errString);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_ERROR,errString);
    }

    public void starLiveVdnStopOK()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveVdnStopOK==== ");
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_STOP_OK,null);
    }

    public void starLiveVdnError(String errString)
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveVdnError==== ");
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_ERROR,errString);
    }

    public void starLiveChannelClosed()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveChannelClosed==== ");
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED,null);
    }

    public void starLiveChannelLeave()
    {
        StarLog.d(TEXTTAG, "@@@@@====starLiveChannelLeave==== ");
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE,null);
    }


    public void starLiveNetworkUnnormal()
    {
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD,null);
    }

    public void queryVdnChannelOnlineNumberFin(String liveId, int onlineNumber)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "queryVdnChannelOnlineNumberFin: " + liveId + "|" + onlineNumber);
        starCallback.dispatch(STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER,liveId + ":" + onlineNumber);

    }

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
            starCallback.dispatch(STARLIVE_EVENT_LIVE_ADD_UPLOADER,jsonObject);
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
            starCallback.dispatch(STARLIVE_EVENT_LIVE_REMOVE_UPLOADER,jsonObject);
        }
    }

    public void setDownloadStreamConfigOk(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "setDownloadStreamConfigOk: " + liveId);
    }

    public void setDownloadStreamConfigFailed(String liveId)
    {
        StarLog.d(TEXTTAG, "@@@@@" + "setDownloadStreamConfigFailed: " + liveId);
    }

    public void applyDownLoadVideo(String channelId, IStarCallback callback) {

        StarLog.d(TEXTTAG, "@@@@@applyDownLoadVideo: channelId=" + channelId);

        liveVDNServerIp = "media.host.example";
        liveVDNServerPort = 9931;

        if(starLiveApplyDownload(liveVDNServerIp, liveVDNServerPort,
                agentId, userid, starToken,
                channelId, StarManager.openGLESEnable?1:0, StarManager.openSLESEnable?1:0) == 0){
            callback.callback(true,"success","");
        }else {
            callback.callback(false,"fail","");
            stopStarDownload();
        }
    }

    public void stopStarDownload() {
        StarLog.d(TEXTTAG, "@@@@@====stopLiveDownload()before==== ");
        stopLiveDownload();
        StarLog.d(TEXTTAG, "@@@@@====stopLiveDownload()after==== ");

    }

    //Chatroom 聊天室
    public native void createChatRoom();

    //create
    public native int createAndJoinChatRoom(String liveServerIp, int liveServerPort,
                                         String agentId, String userid, String starToken,
                                         int maxConnNum, String userDefineData);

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

    private native void chatroomEmojiTest(String emoji);

    private final String CHAT_ROOM_SCHEDULE_URL = "http://api.service.example";
    private final String CHAT_ROOM_SCHEDULE_PORT = "9907";
    private String chatroomServerIp;
    private int chatroomServerPort;
    private final String OP_CREATE = "createRoom";
    private final String OP_JOIN   = "joinRoom";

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

    public void createChatRoom(String userDefineData) {
        connectChatroom(OP_CREATE, userDefineData);
    }

    public void joinChatRoom(String roomId) {
        connectChatroom(OP_JOIN, roomId);
    }

    public void sendChatRoomMessage(StarIMMessage msg){
        int ret = sendChat(msg.toJson());
        if (ret == 0) {
            starCallback.dispatch(STAR_CHATROOM_EVENT_SEND_MSG_OK,msg.msgIndex);
        } else {
            starCallback.dispatch(STAR_CHATROOM_EVENT_SEND_MSG_FAILED,msg.msgIndex);
        }
    }

    public void sendChatRoomPrivateMessage(String targetId, StarIMMessage msg){
        int ret = sendPrivateChat(targetId, msg.toJson());
        if (ret == 0) {
            starCallback.dispatch(STAR_CHATROOM_EVENT_SEND_MSG_OK,msg.msgIndex);
        } else {
            starCallback.dispatch(STAR_CHATROOM_EVENT_SEND_MSG_FAILED,msg.msgIndex);
        }
    }

    public void exitChatroom(){
        stopChatRoomConnection();
    }


    private void connectChatroom(final String op, final String data) {

        StarChatRoomScheduleConn starChatRoomScheduleConn = new StarChatRoomScheduleConn(op,data);

        new Thread(starChatRoomScheduleConn) {
        }.start();
    }

    private class StarChatRoomScheduleConn implements Runnable {
        String op ="";
        String roomId = "";
        String userDefineData = "";
        public StarChatRoomScheduleConn(String _op, String _roomId_or_userDefineData) {
            op = _op;
            if(op.equals(OP_JOIN)) {
                roomId = _roomId_or_userDefineData;
            }else {
                userDefineData = _roomId_or_userDefineData;
            }
        }

        public void run() {

            java.io.PrintWriter printWriter = null;  //写
            BufferedReader bufferedReader = null;      //读
            java.net.HttpURLConnection postConn = null;
            //读取服务端的返回内容
            StringBuffer responseResult = new StringBuffer();
            try {
                //服务器端地址
                String serverUrl = CHAT_ROOM_SCHEDULE_URL + ":" + CHAT_ROOM_SCHEDULE_PORT;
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

                    if(jsonResult.getInt("status") == 1) {
                        String dataStr = jsonResult.getString("data");
                        String vdnServerIp = dataStr.split(":")[0];
                        int vdnServerPort = Integer.valueOf(dataStr.split(":")[1]);

                        StarLog.d(TEXTTAG, "Get chatRoom schedule url:" + vdnServerIp + ":" + vdnServerPort);
                        byte[] emojiBytes = {-16,-97,-104,-127};
                        String emoji = new String(emojiBytes);
                        chatroomEmojiTest(emoji);

                        if (op.equals(OP_JOIN)) {
                            joinChatRoom(vdnServerIp, vdnServerPort, agentId, userid, starToken, roomId);
                        } else if (op.equals(OP_CREATE)) {
                            createAndJoinChatRoom(vdnServerIp, vdnServerPort, agentId, userid, starToken, MAX_CONN_NUM, userDefineData);
                        }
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
    }




    public void starChatRoomError(String errString)
    {
        StarLog.d(TEXTTAG, "========starChatRoomError=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_ERROR,errString);
        }
    }

    public void chatroomCreateOK(String roomId, int maxContentLen)
    {
        StarLog.d(TEXTTAG, "========chatroomCreateOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_CREATE_OK,roomId + ":" + maxContentLen);
        }
    }

    public void chatroomJoinOK(String roomId, int maxContentLen)
    {
        StarLog.d(TEXTTAG, "========chatroomJoinOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_JION_OK,roomId + ":" + maxContentLen);
        }
    }

    public void chatroomCreateFailed(String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomCreateFailed=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_CREATE_FAILED,errString);
        }
    }

    public void chatroomJoinFailed(String roomId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomJoinFailed=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_JOIN_FAILED,roomId + ":" + errString);
        }
    }

    public void chatRoomErr(String errString)
    {
        StarLog.d(TEXTTAG, "========chatRoomErr=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_ERROR,errString);
        }
    }

    public void chatroomStopOK()
    {
        StarLog.d(TEXTTAG, "========chatroomStopOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_STOP_OK,null);
        }
    }

    public void chatroomDeleteOK(String roomId)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_DELETE_OK,roomId);
        }
    }

    public void chatroomDeleteFailed(String roomId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomDeleteFailed=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_DELETE_FAILED,roomId + ":" + errString);
        }
    }

    public void chatroomBanToSendMsgOK(String userId, int timeoutSec)
    {
        StarLog.d(TEXTTAG, "========chatroomBanToSendMsgOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_BAN_USER_OK,userId + ":" + timeoutSec);
        }
    }

    public void chatroomBanToSendMsgFailed(String userId, int timeoutSec, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomBanToSendMsgFailed=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_BAN_USER_FAILED,userId + ":" + timeoutSec + ":" + errString);
        }
    }

    public void chatroomKickOutOK(String userId)
    {
        StarLog.d(TEXTTAG, "========chatroomKickOutOK=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_KICK_OUT_OK,userId);
        }
    }

    public void chatroomSendMsgNoFee()
    {
        StarLog.d(TEXTTAG, "========chatroomSendMsgNoFee=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE,null);
        }
    }

    public void chatroomKickOutFailed(String userId, String errString)
    {
        StarLog.d(TEXTTAG, "========chatroomKickOutFailed=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_KICK_OUT_FAILED,userId + ":" + errString);
        }
    }

    public void chatroomSendMsgBanned(int leftTimeSec)
    {
        StarLog.d(TEXTTAG, "========chatroomSendMsgBanned=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_SELF_BANNED,leftTimeSec);
        }
    }

    public void chatroomKickedOut()
    {
        StarLog.d(TEXTTAG, "========chatroomKickedOut=============");
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_SELF_KICKED,null);
        }
    }

    public void chatroomGetNewMsg(String fromUserId, String msgData)
    {
        StarLog.d(TEXTTAG,"=====chatroomGetNewMsg=========");

        StarIMMessage revMsg = StarIMMessageReader.decode(msgData, SystemClock.currentThreadTimeMillis());
        revMsg.fromId = fromUserId;
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_REV_MSG,revMsg);
        }
    }

    public void chatroomGetNewPrivateMsg(String fromUserId, String msgData)
    {
        StarLog.d(TEXTTAG, "========chatroomGetNewPrivateMsg=============");
        StarIMMessage revMsg = StarIMMessageReader.decode(msgData, SystemClock.currentThreadTimeMillis());
        revMsg.fromId = fromUserId;
        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_REV_PRIVATE_MSG,revMsg);
        }
    }

    public void getRoomOnlineNumber(String roomId, int onlineNumber)
    {

        StarLog.d(TEXTTAG, "========getRoomOnlineNumber=============");

        StarLog.d(TEXTTAG, roomId + ":" + onlineNumber);

        if(starCallback!=null){
            starCallback.dispatch(STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER,roomId + ":" + onlineNumber);
        }
    }

    public native int reportStats(String agentId, String userId, String starToken,
                                  String statsDataFmt, String statsData);

    //Test
    public native void voipEchoTest(String serverIp, int serverPort);

    public void voipEchoTest(){
        voipEchoTest("media.host.example", 10086);
    }

    public static final String STAR_VOIP_ECHO_FIN = "STAR_VOIP_ECHO_FIN";

    public void voipEchoFin(int maxSpeed, int conNum, int outTimeNum){
        String s = maxSpeed + " | " + conNum + " | " + outTimeNum;
        StarLog.d(TEXTTAG, "voipEchoFin = " + s);
        if(starCallback!=null){
            starCallback.dispatch(STAR_VOIP_ECHO_FIN,s);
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
    public native void setAECConfig( int aec_config_mic, int aec_config_delay, int aec_native_support);

    public enum AEC_CONFIG_MIC
    {
        AEC_CONFIG_MIC_NONE ,
        AEC_CONFIG_MIC_GENERIC,
        AEC_CONFIG_MIC_CAMCORDER,
        AEC_CONFIG_MIC_VOICE_RECOGNITION,
        AEC_CONFIG_MIC_VOICE_COMMUNICATION,
    };

    public void reportDelayOnline(int aec_delay){
        StarManager.getInstance();
        StarManager.setAECConfigDelay(aec_delay);
        StarLog.d("reportDelayOnline", "DELAY:"+aec_delay);
        StarManager.getInstance();
        StarLog.d("reportDelayOnline", "DEVICE ID:"+ DeviceUtils.getDeviceID(StarManager.theContext));
        StarLog.d("reportDelayOnline", "DEVICE Device:"+ DeviceUtils.getDevice());
        StarLog.d("reportDelayOnline", "DEVICE Brand:"+ DeviceUtils.getBrand());
        StarLog.d("reportDelayOnline", "DEVICE Model:"+ DeviceUtils.getModel());
        StarLog.d("reportDelayOnline", "DEVICE SystemVersion:"+ DeviceUtils.getSystemVersion());
        StarLog.d("reportDelayOnline", "DEVICE SystemVersionInfo:"+ DeviceUtils.getSystemVersionInfo());
        StarLog.d("reportDelayOnline", "==========================================================");
    }



    static {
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

    public native void insertPreviewRawNv12(int isBig, byte[] data, int Len, int w, int h, int fps);

    public native void insertVideoRaw(byte[] data, int Len, int codecType, int time);

    public native void insertVideoNalu(byte[] data, int Len, int codecType, int time);

    public native void insertAudioRaw(byte[] data, int Len);


    private Boolean isRecording = false;

    private Map<String, ViewInfo> glViewList;

    private PreviewInfo previewBigViewInfo;
    private PreviewInfo previewSmallViewInfo;

    public void resetFPS(int bitRate, int fps) {
        StarLog.d(TEXTTAG, " resetFPS :" + bitRate + " | " + fps);
        if (lastBitrate != bitRate || lastFps != fps) {

            StarCamera.getInstance().resetFPS(fps);

            StarManager.getInstance().encodeLevelDown(bitRate, fps);

            lastBitrate = bitRate;
            lastFps = fps;
        }

    }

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

        @Override
        public void refreshMedia() {
            StarLog.d("", "=====refreshMedia=====");
            StarLog.d(TEXTTAG, "=====refreshOpenGLSurface=====upId:"+upId + " orderId:"+orderId);

            //仅供统计帧数使用
            if(StarManager.keepWatch_upId == upId){
                StarManager.keepWatch_FPS ++;
            }
            refreshOpenGLSurface(upId,orderId);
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

    public native int setSurface(Surface surfaceTemplate, int upId);

    public native void setOpenGLViewPort(int upId, int w, int h);
    public native void setOpenGLScaleType(int upId, int scaleType);
    public native void refreshOpenGLSurface(int upId, int orderId);
    public native int setOpenGLSurface(int upId);

    public native int setPreviewSurfaceBig(Surface surfaceTemplate);
    public native int setPreviewOpenGLSurfaceBig();
    public native void setPreviewOpenGLViewPortBig(int w, int h);
    public native void setPreviewOpenGLScaleTypeBig(int scaleType);
    public native void refreshPreviewOpenGLSurfaceBig();

    public native int setPreviewSurfaceSmall(Surface surfaceTemplate);
    public native int setPreviewOpenGLSurfaceSmall();
    public native void setPreviewOpenGLViewPortSmall(int w, int h);
    public native void setPreviewOpenGLScaleTypeSmall(int scaleType);
    public native void refreshPreviewOpenGLSurfaceSmall();

    private AudioRecord audioRecord;
    private int bufferSizeInBytes;
    private int sampleRateInHz = 16000;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private RecordAudio recordTask;
    public void startAudioRecorder() {
        StarLog.d(TEXTTAG, "startAudioRecorder()");

        if(StarManager.openSLESEnable) {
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

    public void pauseAudioRecorder() {
        StarLog.d(TEXTTAG, "pauseAudioRecorder()");
        if(StarManager.openSLESEnable) {
            stopAudioRecord();
        }else{
            isPaused = true;
        }
    }

    public void resumeAudioRecorder() {
        StarLog.d(TEXTTAG, "resumeAudioRecorder()");
        if(StarManager.openSLESEnable) {
            startAudioRecorder();
        }else{
            isPaused = false;
        }
    }

    public void stopAudioRecorder() {
        StarLog.d(TEXTTAG, "stopAudioRecorder()");
        isRecording = false;

        if(StarManager.openSLESEnable) {
            stopAudioRecord();
        }
    }

    public void startRecord() {
        recordTask = new RecordAudio();
        recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        StarLog.d(TEXTTAG, "startRecord");
    }

    public static boolean isPaused = false;
    public class RecordAudio extends AsyncTask<Void, Integer, Void> {
        byte[] buffer;

        @Override
        protected Void doInBackground(Void... params) {
            try {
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

    public void pushVideoRaw(StarCodecTypeEnum codecTypeEnum, byte[] data, int len, int frameIndex) {
        if(isRecording == false || data == null || data.length != len){
            return ;
        }
        StarLog.d(TEXTTAG, "=====pushLoopVideoRaw=====" + codecTypeEnum.toString() + " dataLen = " + data.length);
        insertVideoRaw(data, len, codecTypeEnum.ordinal(), frameIndex);
    }

    public void pushVideoPreview(int isBig, int w, int h, byte[] data) {
        if(data!=null){
            StarLog.d(TEXTTAG, "=====insertPreviewRawNv12===== isBig = " + isBig + "| dataLen = " + data.length);
            insertPreviewRawNv12(isBig, data, data.length, w, h, 25);
        }
    }

    public void pushVideoNalu(StarCodecTypeEnum codecTypeEnum, byte[] data, int frameIndex) {
        StarLog.d(TEXTTAG, "=====pushLoopVideoNalu===== len=" + data.length + " orderIndex=" + frameIndex);
        if(isRecording == false || data == null){
            return ;
        }
        insertVideoNalu(data, data.length, codecTypeEnum.ordinal(), frameIndex);
    }

    public int initEncoder(StarLiveConfig config, byte[] spsBig, int spsLenBig, byte[] ppsBig, int ppsLenBig,
                           byte[] spsSmall, int spsLenSmall, byte[] ppsSmall, int ppsLenSmall,
                           String pusherType){
        setAECConfig(StarManager.getAECConfigMic(), StarManager.getAECConfigDelay(), StarManager.getAECNativeSuport());

        StarCodecTypeEnum videoCodecType = StarManager.bigCodecTypeEnum;
        StarCodecTypeEnum videoCodecTypeSmall = StarManager.smallCodecTypeEnum;
        StarMediaEcodeConfigEnum videoAndAudioCodecConfig = StarManager.mediaEncodeConfigEnum;

        int useOpenGlSurface = StarManager.openGLESEnable ? 1 : 0;
        int useOpenSl = StarManager.openSLESEnable ? 1 : 0;

        StarLiveConfig liveConfig = new StarLiveConfig();
        startAudioTrack(16, 2, 16000);//SAMPLE RATE in HZ

        // audio encoding: 16000 Hz, 1 channel, bitrate 32
        int ret = -1;
        if(pusherType == "PUSHER_TYPE_VOIP"){
            StarLog.d("Setting", "initVoipEncoder: videoAndAudioCodecConfig = "+videoAndAudioCodecConfig.toString()
                    + "|starCodecTypeSmall = "+ StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE.toString()
                    + "|starCodecType = "+videoCodecType.toString()
                    + "|audioSampleRateInHz = "+16000
                    + "|channels = "+1
                    + "|audioBitRate = "+32
                    + "|spsBig = "+spsBig
                    + "|spsLenBig = "+spsLenBig
                    + "|ppsBig = "+ppsBig
                    + "|ppsLenBig = "+ppsLenBig
                    + "|spsSmall = "+spsSmall
                    + "|spsLenSmall = "+spsLenSmall
                    + "|ppsSmall = "+ppsSmall
                    + "|ppsLenSmall = "+ppsLenSmall
                    + "|scheduleServer = "+scheduleServer
                    + "|schedulePort = "+schedulePort
                    + "|agentId = "+agentId
                    + "|userid = "+userid
                    + "|starToken = ***"
                    + "|useOpenGlSurface = "+useOpenGlSurface
                    + "|useOpenSl = "+useOpenSl);

            ret = initVoipEncoder(videoAndAudioCodecConfig.ordinal(), videoCodecType.ordinal(), StarCodecTypeEnum.STAR_VIDEO_ENC_CONFIG_NOT_USE.ordinal(),
                    16000, 1, 32,
                    spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall,
                    scheduleServer, schedulePort, agentId, userid, starToken,
                    useOpenGlSurface, useOpenSl);

            StarLog.d("Setting", "initVoipEncoder() = "+ret);

        }else if(pusherType == "PUSHER_TYPE_LOOP"){

            StarLog.d("Setting", "initLoopbackEncoder: videoAndAudioCodecConfig = "+videoAndAudioCodecConfig.toString()
                    + "|starCodecTypeSmall = "+ videoCodecTypeSmall.toString()
                    + "|starCodecType = "+videoCodecType.toString()
                    + "|audioSampleRateInHz = "+16000
                    + "|channels = "+1
                    + "|audioBitRate = "+32
                    + "|spsBig = "+spsBig
                    + "|spsLenBig = "+spsLenBig
                    + "|ppsBig = "+ppsBig
                    + "|ppsLenBig = "+ppsLenBig
                    + "|spsSmall = "+spsSmall
                    + "|spsLenSmall = "+spsLenSmall
                    + "|ppsSmall = "+ppsSmall
                    + "|ppsLenSmall = "+ppsLenSmall
                    + "|useOpenGlSurface = "+useOpenGlSurface
                    + "|useOpenSl = "+useOpenSl);

            ret = initLoopbackEncoder(videoAndAudioCodecConfig.ordinal(), videoCodecType.ordinal(), videoCodecTypeSmall.ordinal(),
                    16000, 1, 32,
                    spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall,
                    useOpenGlSurface, useOpenSl);
            StarLog.d("", "initLoopbackEncoder = "+ret);
        }else if(pusherType == "PUSHER_TYPE_LIVE"){

            StarLog.d("Setting", "starLiveInitEncoder: videoAndAudioCodecConfig = "+videoAndAudioCodecConfig.toString()
                    + "starCodecTypeSmall = "+ videoCodecTypeSmall.toString()
                    + "|starCodecType = "+videoCodecType.toString()
                    + "|audioSampleRateInHz = "+16000
                    + "|channels = "+1
                    + "|audioBitRate = "+32
                    + "|spsBig = "+spsBig
                    + "|spsLenBig = "+spsLenBig
                    + "|ppsBig = "+ppsBig
                    + "|ppsLenBig = "+ppsLenBig
                    + "|spsSmall = "+spsSmall
                    + "|spsLenSmall = "+spsLenSmall
                    + "|ppsSmall = "+ppsSmall
                    + "|ppsLenSmall = "+ppsLenSmall
                    + "|useOpenGlSurface = "+useOpenGlSurface
                    + "|useOpenSl = "+useOpenSl);

            ret = starLiveInitEncoder(videoAndAudioCodecConfig.ordinal(), videoCodecType.ordinal(), videoCodecTypeSmall.ordinal(),
                    16000, 1, 32,
                    spsBig, spsLenBig, ppsBig, ppsLenBig,
                    spsSmall, spsLenSmall, ppsSmall, ppsLenSmall,
                    useOpenGlSurface, useOpenSl);
            StarLog.d("", "starLiveInitEncoder = "+ret);
        }
        return ret;
    }


    public void startLoopTest() {
        startLoopback();
        isRecording = true;
        startAudioRecorder();
    }

    public void stopLoopTest() {
        stopAudioRecorder();
        stopAudioTrack();
        stopLoopback();
        isRecording = false;
    }



    public void setGLSurfaceView(int upId, MediaGLSurfaceView glView) {
        StarLog.d(TEXTTAG, "=====GL_setGLSurfaceView=====upId:"+upId);
        if(glViewList == null){
            glViewList = new HashMap<String, ViewInfo>();
        }

        String key = "" + upId;
        ViewInfo viewInfo = new ViewInfo(upId,glView);
        glView.setViewInfo(viewInfo);

        glViewList.put(key,viewInfo);

        int ret = setOpenGLSurface(upId);
        StarLog.d("@@@@", "setOpenGLSurface =" + ret + "|viewPortSize upid=" + upId+" w="+glView.getWidth()+" h="+glView.getHeight());

        StarLog.d("Setting", "viewPortSize upid=" + upId+" w="+glView.getWidth()+" h="+glView.getHeight());
        setOpenGLViewPort(upId,glView.getWidth(),glView.getHeight());
        setOpenGLScaleType(upId,glView.getScaleType());

    }

    public void setSurfaceView(int upId, TextureVideoView view) {
        StarLog.d(TEXTTAG, "=====GL_SetSurfaceView=====upId:"+upId);
        setSurface(view.getSurface(), upId);
    }

    public void removeGLSurfaceView(int upId){
        String key = "" + upId;
        StarLog.d(TEXTTAG, "=====GL_removeGLSurfaceView=====upId:"+upId);
        glViewList.remove(key);
    }

    public void clearGLSurfaceView(){
        StarLog.d(TEXTTAG, "=====GL_clearGLSurfaceView=====");
        if(glViewList!=null) {
            glViewList.clear();
        }
    }

    public void starOpenglRefresh(int upId, int orderId){
        String key = "" + upId;
        StarLog.d(TEXTTAG, "=====starOpenglRefresh=====upId:"+upId);
        if(glViewList.containsKey(key)){
            ViewInfo viewInfo = glViewList.get(key);
            viewInfo.requestRender(orderId);
            StarLog.d(TEXTTAG, "=====starOpenglRefreshsss=====upId:"+upId+" |viewInfo:"+viewInfo);
        }
    }

    public void setPreviewGLSurfaceView(int isBig, MediaGLSurfaceView glView){
        StarLog.d(TEXTTAG, "=====GL_setPreviewGLSurfaceView=====isBig:"+isBig);

        if(isBig == 1){
            previewBigViewInfo = new PreviewInfo(isBig,glView);
            glView.setViewInfo(previewBigViewInfo);

            setPreviewOpenGLSurfaceBig();
            StarLog.d("Setting", "setPreviewOpenGLViewPortBig  w=" + glView.getWidth() + " h=" + glView.getHeight());
            setPreviewOpenGLViewPortBig(glView.getWidth(), glView.getHeight());
            setPreviewOpenGLScaleTypeBig(glView.getScaleType());
        }else{
            previewSmallViewInfo = new PreviewInfo(isBig,glView);
            glView.setViewInfo(previewSmallViewInfo);

            setPreviewOpenGLSurfaceSmall();
            StarLog.d("Setting", "setPreviewOpenGLViewPortSmall  w=" + glView.getWidth() + " h=" + glView.getHeight());
            setPreviewOpenGLViewPortSmall(glView.getWidth(), glView.getHeight());
            setPreviewOpenGLScaleTypeSmall(glView.getScaleType());
        }
    }

    public void setPreviewSurfaceView(int isBig, TextureVideoView view){
        StarLog.d(TEXTTAG, "=====GL_setPreviewSurfaceView=====isBig:"+isBig);

        if(isBig == 1){
            setPreviewSurfaceBig(view.getSurface());
        }else {
            setPreviewSurfaceSmall(view.getSurface());
        }
    }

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

    private int lastBitrate = 0;
    private int lastFps = 0;
}
