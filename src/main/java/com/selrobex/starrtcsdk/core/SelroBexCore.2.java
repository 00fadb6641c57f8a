package com.selrobex.starrtcsdk.core;
import android.content.Context;
import android.os.Handler;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHErrorCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.CrashHandler;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelroBexCore {

    private String logTag="SelroBexCore";

    public static Context appContext;
    private static SelroBexCore instance;
    private final int invalidId =-1;

    private String appId;
    private String userId;
    private String loginToken;
    private boolean loggedIn =false;

    private IXHResultCallback queryListCallback;
    private IXHResultCallback createRoomCallback;
    private IXHResultCallback deleteFromListCallback;
    private IXHResultCallback aliveUserNumCallback;

    private IStarIMC2CListener c2cListener;
    private IStarIMGroupListener groupListener;
    private IStarVoipListener voipListener;
    private IStarVoipP2PListener voipP2PListener;
    private IStarUserStatusListener userStatusListener;
    private ArrayList liveListeners;

    private StarSocket socket;


    private ArrayList chatroomListeners;

    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;
    @KeepMe
    private static String STAR_LOGIN_URL = "";
    @KeepMe
    private static String IM_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_SRC_SCHEDULE_URL = "";
    @KeepMe
    private static String LIVE_VDN_SCHEDULE_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SCHEDULE_URL = "";
    @KeepMe
    private static String VOIP_SERVER_URL = "";
    @KeepMe
    private static String IM_SERVER_URL = "";
    @KeepMe
    private static String LIVE_SRC_SERVER_URL = "";
    @KeepMe
    private static String LIVE_VDN_SERVER_URL = "";
    @KeepMe
    private static String CHAT_ROOM_SERVER_URL = "";

    /**
     * Static, so the active flag is shared by every SelroBexCore object, not kept per instance.
     */
    private static AtomicBoolean voipActive = new AtomicBoolean(false);
    private AtomicBoolean liveAudioOnly = new AtomicBoolean(false);
    private String currentStreamId = "";
    private StarVideoPusher livePusher;
    private StarVideoPusher bigPusher;
    private Map bigPlayers;
    private Map smallPlayers;
    private Map playerMap;
    private Map callStateMap;

    public static Boolean cropOverride =false;

    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    public static String encodeMode = "硬编";
    public static int statusValue = 0;
    public static int statusExtra = 0;
    /**
     * Unbounded queue; put never blocks and the queue grows until drained.
     */
    public static BlockingQueue messageQueue = new LinkedBlockingQueue<>();

    private Handler callbackHandler;

    private Timer p2pTimer;
    private TimerTask p2pTimerTask;
    private String p2pTargetId;


    //==============================Init=====================================

    public void initWithLoginUrls(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        // appContext must be set before any init call; when it is null this line throws. Only this
        // variant hands the application context to CrashHandler, while the others pass appContext
        // as is.
        CrashHandler.getInstance().init(appContext.getApplicationContext());

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        // The NoSetup variants differ only by skipping resetState. The URL fields are read after
        // loadConfig has run.
        this.resetState();
        this.loadConfig();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL , IM_SCHEDULE_URL , LIVE_SRC_SCHEDULE_URL,
                LIVE_VDN_SCHEDULE_URL , CHAT_ROOM_SCHEDULE_URL,VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public void initWithLoginUrlsNoSetup(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.loadConfig();
        StarSocket.setScheduleUrls(STAR_LOGIN_URL , IM_SCHEDULE_URL , LIVE_SRC_SCHEDULE_URL,
                LIVE_VDN_SCHEDULE_URL , CHAT_ROOM_SCHEDULE_URL,VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public  void initWithServerUrls(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.resetState();
        this.loadConfig();
        // The ServerUrls variants give the socket fixed server addresses, while the LoginUrls
        // variants give it the login and schedule addresses. VOIP_SERVER_URL is passed in both.
        StarSocket.setServerUrls( IM_SERVER_URL , LIVE_SRC_SERVER_URL,
                LIVE_VDN_SERVER_URL , CHAT_ROOM_SERVER_URL , VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public void initWithServerUrlsNoSetup(String appKey, String userId, IXHErrorCallback loginCallback, Handler handler){
        CrashHandler.getInstance().init(appContext);

        callbackHandler = handler;
        this.setUserCredentials(appKey , userId , loginCallback);
        this.loadConfig();
        StarSocket.setServerUrls( IM_SERVER_URL , LIVE_SRC_SERVER_URL,
                LIVE_VDN_SERVER_URL ,CHAT_ROOM_SERVER_URL , VOIP_SERVER_URL
        );
        setCropType(cropTypeEnum);
        this.logInitState();
    }

    public void setPushMode(XHConstants.PushModeType pushModeType){
        // pushModeType must not be null; its toString() is what the socket receives.
        socket.setPushMode(pushModeType.toString());
    }
    public XHConstants.PushModeType getPushMode(){
        socket.getPushMode();
        return null;
    }


    public void login(String token) {


        StarLog.d(logTag,"login: "+appId+"||"+userId+"||"+token);

        loginToken=token;
        socket.login(appContext,appId,userId,token);
    }

    /**
     * Listeners are dropped before socket.logout(), so any events raised during logout find no
     * listener. voipP2PListener and the list result callbacks are kept.
     */
    public void logout() {


        StarLog.d(logTag,"logout ");

        if(c2cListener !=null){
            c2cListener =null;
        }
        if(groupListener!=null){
            groupListener =null;
        }
        if(voipListener != null){
            voipListener =null;
        }
        if(userStatusListener != null){
            userStatusListener =null;
        }
        if(liveListeners !=null){
            StarLog.d(logTag,"liveListeners.clear()");
            liveListeners.clear();
        }
        if(chatroomListeners !=null){
            StarLog.d(logTag,"chatroomListeners.clear()");
            chatroomListeners.clear();
        }
        loggedIn =false;
        socket.logout();
    }

    /**
     * Single-slot listener: adding replaces the previous one, and the matching remove clears the
     * slot whatever argument it gets. The same holds for the group, user status, VoIP and VoIP P2P
     * listeners.
     */
    public SelroBexCore addC2CListener(IStarIMC2CListener listener){

        StarLog.d(logTag,"addC2CListener: "+listener);

        c2cListener = listener;
        return getInstance();
    }
    public void removeC2CListener(IStarIMC2CListener listener){

        StarLog.d(logTag,"removeC2CListener: "+listener);

        c2cListener = null;
    }

    public SelroBexCore addGroupListener(IStarIMGroupListener listener){

        StarLog.d(logTag,"addGroupListener: "+listener);

        groupListener = listener;
        return getInstance();
    }
    public void removeGroupListener(IStarIMGroupListener listener){

        StarLog.d(logTag,"removeGroupListener: "+listener);

        groupListener =null;
    }


    public SelroBexCore addUserStatusListener(IStarUserStatusListener listener){

        StarLog.d(logTag,"addUserStatusListener: "+listener);

        userStatusListener = listener;
        return getInstance();
    }
    public void removeUserStatusListener(IStarUserStatusListener listener){

        StarLog.d(logTag,"removeUserStatusListener: "+listener);

        userStatusListener =null;
    }


    public SelroBexCore addVoipListener(IStarVoipListener listener){

        StarLog.d(logTag,"addVoipMessageListener: "+listener);

        voipListener = listener;
        return getInstance();
    }
    public void removeVoipListener(IStarVoipListener listener){

        StarLog.d(logTag,"removeVoipMessageListener: "+listener);

        voipListener = null;
    }

    public SelroBexCore addVoipP2PListener(IStarVoipP2PListener listener){

        StarLog.d(logTag,"addVoipP2PMessageListener: "+listener);

        voipP2PListener = listener;
        return getInstance();
    }
    public void removeVoipP2PListener(IStarVoipListener listener){

        StarLog.d(logTag,"removeVoipP2PMessageListener: "+listener);

        voipP2PListener = null;
    }


    /**
     * Live listeners are kept in a list that is created on first add. Adding does not check for
     * duplicates, so a listener added twice is notified twice and has to be removed twice.
     */
    public SelroBexCore addLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag,"addLiveMessageListener: "+listener);

        if(liveListeners ==null){
            liveListeners = new ArrayList<>();
        }
        liveListeners.add(listener);
        return getInstance();
    }
    public void removeLiveListener(IStarLiveListener listener) {
        StarLog.d(logTag,"removeLiveMessageListener: "+listener);

        if(liveListeners ==null){

        }else{
            // Matches by reference and removes only the first hit; on a null list nothing happens.
            for(int i = 0; i< liveListeners.size(); i++) {
                if(liveListeners.get(i)==listener){
                    liveListeners.remove(listener);
                    break;
                }
            }
        }
    }
    /**
     * Clears both lists but keeps the list objects, so later adds reuse them.
     */
    public void removeLiveAndChatroomListeners() {
        StarLog.d(logTag,"removeLiveAndChatroomListener: ");
        if(liveListeners !=null){
            StarLog.d(logTag,"liveListeners.clear()");
            liveListeners.clear();
        }
        if(chatroomListeners !=null){
            StarLog.d(logTag,"chatroomListeners.clear()");
            chatroomListeners.clear();
        }
    }


    public SelroBexCore addChatroomListener(IStarIMChatroomListener listener){

        StarLog.d(logTag,"addChatroomListener: "+listener);

        if(chatroomListeners ==null){
            chatroomListeners = new ArrayList<>();
        }
        chatroomListeners.add(listener);
        return getInstance();
    }
    public void removeChatroomListener(IStarIMChatroomListener listener){

        StarLog.d(logTag,"removeChatroomListener: "+listener);

        if(chatroomListeners ==null){

        }else{
            // Same single-removal, by-reference rule as removeLiveListener.
            for(int i = 0; i< chatroomListeners.size(); i++) {
                if(chatroomListeners.get(i) ==listener){
                    chatroomListeners.remove(listener);
                    break;
                }
            }
        }
    }


    //====================================IM===================================

    public XHIMMessage sendMessage(String toId,String msgContent){
        XHIMMessage msgInfo = StarIMMessageBuilder.createTextMessage(userId,toId,msgContent);

        StarLog.d(logTag,"sendMessage:"+msgInfo.toJson());

        socket.sendMessage(msgInfo);
        return msgInfo;
    }

    public XHIMMessage sendOnlineMessage(String toId,String msgContent){
        XHIMMessage msgInfo = StarIMMessageBuilder.createTextMessage(userId,toId,msgContent);

        StarLog.d(logTag,"sendOnlineMessage:"+msgInfo.toJson());

        socket.sendOnlineMessage(msgInfo);
        return msgInfo;
    }

    public void createGroup(String name){
        //创建群
        StarLog.d(logTag,"createGroup:"+name);
        socket.createGroup(name);
    }
    public void deleteGroup(String groupId){
        //删除群
        StarLog.d(logTag,"deleteGroup:"+groupId);
        socket.deleteGroup(groupId);
    }
    public void addUserToGroup(String groupId,String userId){
        //拉人入群
        StarLog.d(logTag,"addUserToGroup:"+groupId + " userIds:" + userId);
        socket.addUserToGroup(groupId,userId);
    }
    public void deleteUserFromGroup(String groupId,String userId){
        //踢人出群
        StarLog.d(logTag,"deleteUserFromGroup:"+groupId +" userIds:" + userId);
        socket.deleteUserFromGroup(groupId,userId);
    }

    public void applyGetGroupList(){
        //获取当前用户的群
        StarLog.d(logTag,"applyGetGroupList");
        socket.applyGetGroupList();
    }


    public void applyGetUserList(String groupId){
        //获取群成员
        StarLog.d(logTag,"applyGetUserList:"+groupId);
        socket.applyGetUserList(groupId);
    }
    public void groupPushIgnore(String groupId){
        //屏蔽群动态
        StarLog.d(logTag,"groupPushIgnore:"+groupId);
        socket.groupPushIgnore(groupId);
    }
    public void groupPushUnIgnore(String groupId){
        //开启群动态
        StarLog.d(logTag,"groupPushUnIgnore:"+groupId);
        socket.groupPushUnIgnore(groupId);
    }

    public XHIMMessage sendGroupMessage(String toId,String targetIds,String msgContent){
        //发消息
        XHIMMessage msgInfo = StarIMMessageBuilder.createAtMessage(userId,toId,targetIds,msgContent);
        StarLog.d(logTag,"sendGroupMessage:"+targetIds+" msg:"+msgInfo.toJson());
        socket.sendGroupMessage(targetIds,msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendGroupMessageDirect(String toId,String targetIds,String msgContent){
        //发消息
        XHIMMessage msgInfo = StarIMMessageBuilder.createAtMessage(userId,toId,targetIds,msgContent);
        StarLog.d(logTag,"sendGroupMessage:"+targetIds+" msg:"+msgInfo.toJson());
        socket.sendGroupMessageDirect(targetIds,msgInfo);
        return msgInfo;
    }

    //==================================ChatRoom================================


    public void createChatRoom(String name,int type){
        StarLog.d(logTag,"createChatRoom");
        socket.createChatRoom(name,type);
    }
    public void joinChatRoom(String roomId){
        StarLog.d(logTag,"joinChatRoom");
        socket.joinChatRoom(roomId);
    }
    public void quitChatRoom(){
        StarLog.d(logTag,"quitChatRoom");
        socket.quitChatRoom();
    }
    public XHIMMessage sendChatRoomMessage(String msg,int type){
        XHIMMessage msgInfo = StarIMMessageBuilder.createControlMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage:"+msgInfo.toJson());
        socket.sendChatRoomMessage(msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomMessageToRoom(String roomId,String msg,int type){
        XHIMMessage msgInfo = StarIMMessageBuilder.createControlMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage");
        socket.sendChatRoomMessageToRoom(roomId,msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomTextMessage(String msg,String type){
        XHIMMessage msgInfo = StarIMMessageBuilder.createCustomMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage:"+msgInfo.toJson());
        socket.sendChatRoomMessage(msgInfo);
        return msgInfo;
    }
    public XHIMMessage sendChatRoomTextToRoom(String roomId,String msg,String type){
        XHIMMessage msgInfo = StarIMMessageBuilder.createCustomMessage(userId,msg,type);
        StarLog.d(logTag,"sendChatRoomMessage");
        socket.sendChatRoomMessageToRoom(roomId,msgInfo);
        return msgInfo;
    }

    public void banToSendMessage(String userId,int time){
        StarLog.d(logTag,"banToSendMessage:"+userId+" tims:"+time);
        socket.banToSendMsg(userId,time);
    }
    public void kickOutUser(String userId){
        StarLog.d(logTag,"kickOutUser:"+userId);
        socket.kickOutUser(userId);
    }
    public void deleteChatRoom(){
        StarLog.d(logTag,"deleteChatRoom");
        socket.deleteChatRoom();
    }
    public void queryRoomOnlineNumber(String roomId){
        StarLog.d(logTag,"queryRoomOnlineNumber:"+roomId);
        socket.queryRoomOnlineNumber(roomId);
    }


    //===============================List

    public void saveToChatroomList(String name,int type,String msg,String info,IXHResultCallback callback) {
        StarLog.d(logTag,"saveToChatroomList:"+type+"|"+msg+"|"+info);
        // Only one pending callback is kept per list operation, so a second call before the reply
        // arrives replaces the first callback.
        createRoomCallback = callback;
        socket.saveToList(name,type,msg,info);
    }

    public void queryList(String name, String service, IXHResultCallback callback){
        StarLog.d(logTag,"queryList:"+service);
        queryListCallback = callback;
        socket.queryList(name,service);
    }

    public void deleteFromList(String name,int type,String service, IXHResultCallback callback){
        StarLog.d(logTag,"deleteFromList:"+service);
        deleteFromListCallback = callback;
        socket.deleteFromList(name,type,service);
    }


    //===================Live===================

    public void bindVideoPlayers(final int surfaceNumber, final StarPlayer r1,  final StarPlayer r2){
        int count = 0;
        if(r1 != null) count++;
        if(r2 != null) count++;

        voipActive.set(true);
        playerMap.put(surfaceNumber , r2);
        final int itemCount = count;
        // One callback object is shared by both players, so insideCbIndex counts onCreated calls
        // from r1 and r2 together. Players are attached only when the count reaches itemCount,
        // that is after the second onCreated when both players are given, and never again on later
        // calls, because the count then goes past itemCount.
        IStarVideoCallback callback = new IStarVideoCallback() {
            int insideCbIndex = 0;

            @Override
            public void onCreated() {
                StarLog.d("","StarPlayer "+insideCbIndex+" created!!!!!!!!!!!!!!!!!!!");
                insideCbIndex++;
                if(insideCbIndex==itemCount || itemCount==0) {
                    // r1 is attached at index 1 and r2 as the main player at index 0. playerMap
                    // keeps r2 for this surface even when r2 is null.
                    if(r1 != null) attachPlayer(surfaceNumber, 1, r1);
                    if(r2 != null) attachMainPlayer( surfaceNumber, 0, r2);
                    if (voipListener != null) {
                        // When a Handler was given, the listener is called on that Handler's
                        // thread; otherwise it is called on whatever thread ran onCreated.
                        if(callbackHandler!=null){
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    voipListener.onAvailabilityChanged(true);
                                }
                            });
                        }else{
                            voipListener.onAvailabilityChanged(true);
                        }
                    }
                }
            }

            @Override
            public void onError(int error ) {
                StarLog.d("","StarPlayer " + insideCbIndex + " Error!!!!!!!!!!!!!!!!!!!");

                if (voipListener != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        voipListener.onAvailabilityChanged(false);
                    }
                }
            }
        };
        // With no players the callback is fired at once; itemCount is 0, so the availability
        // notice still goes out even though nothing is attached.
        if(count==0)
            callback.onCreated();
        else{
            if(r1 != null) r1.addCallback(callback);
            if(r2 != null) r2.addCallback(callback);
        }
    }


    private void startVoipCall(String roomId){
        voipActive.set(true);
        currentStreamId = roomId;
        socket.startVoip(roomId);
    }

    private void sendVoipMessage(String userIds,int flag,Object params){
        // Sent as an online message, unlike the P2P signals, which go through sendP2PData.
        XHIMMessage msgInfo = StarIMMessageBuilder.createScheduleControlMessage(userId,userIds,flag,params);
        StarLog.d(logTag,"sendVoipMessage:"+msgInfo.toJson());
        socket.sendOnlineMessage(msgInfo);
    }

    public void startLiveVideoPush(int surfaceNumber,String streamID,StarVideoPusher pusher){
        voipActive.set(true);
        // callStateMap holds true for a surface whose push has started and false for one that only
        // has an outgoing request pending.
        callStateMap.put(surfaceNumber,true);
        currentStreamId = streamID;
        bigPusher = pusher;
        addPusher(bigPusher);
        // startVoipCall also sets voipActive and currentStreamId, so they end up with the same
        // values set just above.
        startVoipCall(streamID);
    }

    public void startLiveVideoPushAudioOnly(int surfaceNumber,String streamID,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,true);
        currentStreamId = streamID;
        // liveAudioOnly is set to true here, and nothing in this class sets it back to false.
        liveAudioOnly.set(true);
        bigPusher = pusher;
        addPusher(bigPusher);
        startVoipCall(streamID);
    }

    public void refuseVoip(int surfaceNumber,String userId, StarVideoPusher pusher){
        sendVoipMessage(userId,1001,null);
        stopPusherAndVoip(surfaceNumber, true, pusher);
    }
    public void hangupVoip(int surfaceNumber,String userId,StarVideoPusher pusher){
        sendVoipMessage(userId,1002,null);
        stopPusherAndVoip(surfaceNumber, true, pusher);
    }
    public void sendVoipSignal(String streamID) {
        sendVoipMessage(streamID, 1003, null);
    }

    /**
     * Only sends the request and records the target with the socket. The pusher is stored but not
     * added, and no push starts until a later start call.
     */
    public void sendVoipCallRequest(int surfaceNumber,String userId,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        bigPusher = pusher;
        socket.setVoipTarget(userId);
        sendVoipMessage(userId,1004,null);
    }




    /**
     * Teardown order: drop the given pusher, tell the socket to stop, with 1 when this side ended
     * the call and 0 otherwise, stop the shared bigPusher, then release playback and the
     * per-surface player state.
     */
    public void stopPusherAndVoip(int surfaceNumber, boolean isInitiative, StarVideoPusher pusher) {
        if (null != pusher)
            removePusher(pusher);
        socket.stopStarVoip(isInitiative ? 1 : 0);

        if (bigPusher != null) {
            bigPusher.stop();
            bigPusher = null;
        }

        SelroBexCore.getInstance().stopPlayback(1, surfaceNumber);

        playerMap.remove(surfaceNumber);
        clearPlayerState(surfaceNumber);
    }

    /**
     * Removes the surface from both player maps, clears its GL surface and resets the statistics.
     */
    private void clearPlayerState(int surfaceNumber) {
        if (bigPlayers.containsKey(surfaceNumber))
            bigPlayers.remove(surfaceNumber);
        if(smallPlayers.containsKey(surfaceNumber))
            smallPlayers.remove(surfaceNumber);

        StarLog.d("","stop clearGLSurfaceView");
        clearGLSurfaceView(surfaceNumber);
        StarLog.d("","stop resetCurrentValue");
        resetStats();
    }


    public void setRecorder(IXHRecorder recorder){
        livePusher.setRecorder(recorder);
    }




    //===========================Voip==========================

    public void bindVoipPlayers(final int surfaceNumber, final StarPlayer r1, final StarPlayer r2) {
        int count = 0;
        if(r1 != null) count++;
        if(r2 != null) count++;

        voipActive.set(true);
        playerMap.put(surfaceNumber , r2);
        final int itemCount = count;
        // Same counting scheme as bindVideoPlayers, but availability goes to voipP2PListener
        // rather than voipListener.
        IStarVideoCallback callback = new IStarVideoCallback() {
            int insideCbIndex = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + insideCbIndex + " created!!!!!!!!!!!!!!!!!!!");
                insideCbIndex++;
                if (insideCbIndex == itemCount || itemCount==0) {
                    if(r1 != null) attachPlayer(surfaceNumber, 1, r1);
                    if(r2 != null) attachMainPlayer(surfaceNumber, 0, r2);
                    if (voipP2PListener != null) {
                        if (callbackHandler != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    voipP2PListener.onAvailabilityChanged(true);
                                }
                            });
                        } else {
                            voipP2PListener.onAvailabilityChanged(true);
                        }
                    }
                }

            }

            @Override
            public void onError(int error ) {
                StarLog.d("", "StarPlayer " + insideCbIndex + " Error!!!!!!!!!!!!!!!!!!!");

                if (voipP2PListener != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        voipP2PListener.onAvailabilityChanged(false);
                    }
                }
            }
        };
        if(count==0)
            callback.onCreated();
        else{
            if(r1 != null) r1.addCallback(callback);
            if(r2 != null) r2.addCallback(callback);
        }
    }

    private void sendVoipP2PRaw(String targetId,int flag,Object params){
        // P2P control messages are serialized to JSON and sent with the String's length.
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,flag,params).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
    }

    public void startP2PVideoPush(int surfaceNumber, String targetId,StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,true);
        currentStreamId = targetId;
        bigPusher = pusher;
        addPusher(bigPusher);
        connectFarVoip(currentStreamId);
    }

    public void refuseP2PCall(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,1001,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
        stopVoipAndNotify(surfaceNumber, true);

    }
    /**
     * Besides stopping the call, this is one of the two places that cancel the pending call
     * timeout.
     */
    public void sendP2PCallHangup(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,1002,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
        stopVoipAndNotify(surfaceNumber, true);

        cancelP2PCallTimer();
    }

    /**
     * Only sends the busy signal with flag 1003; the local call state and surfaces are left alone.
     */
    public void sendP2PCallBusy(int surfaceNumber, String targetId){
        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,1003,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
    }

    /**
     * Sends the call request with flag 1004, starts pushing, and arms the five-minute timeout.
     * Only sendP2PCallHangup and stopVoipAndNotify cancel that timeout; refusing or getting a busy
     * reply does not touch it directly.
     */
    public void startP2PCallWithTimeout(int surfaceNumber, String targetId, StarVideoPusher pusher){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);

        String data = StarIMMessageBuilder.createControlMessageWithData(userId,targetId,1004,null).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());

        bigPusher = pusher;
        addPusher(bigPusher);
        p2pTargetId = targetId;

        startP2PCallTimer();
    }

    /**
     * Any earlier timer is cancelled first, so at most one P2P call timeout is pending at a time.
     */
    private void startP2PCallTimer(){
        cancelP2PCallTimer();
        p2pTimer = new Timer();
        // This task runs on the Timer's own background thread, so onCallTimeout below reaches the
        // listener on that thread and is not posted through callbackHandler. stopVoipAndNotify
        // cancels this same timer from inside the task; that stops any later run but not the
        // current one, so onCallTimeout is still delivered afterwards.
        p2pTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timeout sends flag 1002, the same flag sendP2PCallHangup sends, so the peer
                // gets the same message for a timeout as for a hangup.
                String data = StarIMMessageBuilder.createControlMessageWithData(
                        userId,
                        p2pTargetId,
                        1002,
                        null
                ).toJson();
                StarLog.d(logTag,"sendVoipP2PMessage:"+data);
                sendP2PData(data, data.length());
                // The surface comes from BusinessIndexUtils.getIndex(p2pTargetId) read when the
                // timer fires, not from the surfaceNumber given to startP2PCallWithTimeout, so a
                // newer call that overwrites p2pTargetId also changes which surface is torn down.
                stopVoipAndNotify(BusinessIndexUtils.getIndex(p2pTargetId), false);

                if (voipP2PListener != null) {
                    voipP2PListener.onCallTimeout("p2p connection timeout");
                }
            }
        };
        // Timer.cancel() both drops pending tasks and ends the timer's thread, and a cancelled
        // Timer cannot schedule again, which is why startP2PCallTimer always builds a fresh Timer
        // after cancelling. The delay is 1000*60*5 = 300000 ms, five minutes from the moment the
        // call request is sent.
        p2pTimer.schedule(p2pTimerTask,1000*60*5);//5分钟
    }
    private void cancelP2PCallTimer(){
        if (p2pTimer != null) {
            p2pTimer.cancel();
            p2pTimer = null;
        }
        if (p2pTimerTask != null) {
            p2pTimerTask.cancel();
            p2pTimerTask = null;
        }
    }
    /**
     * Marks the surface as pending and starts sending VoIP data before the message with flag 1000
     * goes out.
     */
    public void sendP2PCallCancel(int surfaceNumber, String targetId){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        startTransVoipData();
        String data = StarIMMessageBuilder.createControlMessageWithData(
                userId,
                targetId,
                1000,
                null
        ).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
    }


    /**
     * Same sequence as sendP2PCallCancel, but with flag 1100.
     */
    public void sendP2PCallEnd(int surfaceNumber, String targetId){
        voipActive.set(true);
        callStateMap.put(surfaceNumber,false);
        startTransVoipData();
        String data = StarIMMessageBuilder.createControlMessageWithData(
                userId,
                targetId,
                1100,
                null
        ).toJson();
        StarLog.d(logTag,"sendVoipP2PMessage:"+data);
        sendP2PData(data, data.length());
    }

    /**
     * needNotify is not read here; onCallCancelled is sent in every case. When posted through
     * callbackHandler, the runnable may run after the state below has already been reset.
     */
    public void stopVoipAndNotify(int surfaceNumber, boolean needNotify){
        if(bigPusher !=null){
            bigPusher.stop();
            bigPusher = null;
        }
        StarLog.d(logTag,"STAR_EVENT_VOIP_STOP_OK livePusher stop");
        if (voipP2PListener != null) {
            if (callbackHandler != null) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        voipP2PListener.onCallCancelled("");
                    }
                });
            } else {
                voipP2PListener.onCallCancelled("");
            }
        }

        // Clears the active flag and the current stream, then closes the far-end link and any
        // pending call timeout before releasing the playback surface.
        voipActive.set(false);
        currentStreamId = "";
        playerMap.remove(surfaceNumber);
        closeFarVoipAsync();
        cancelP2PCallTimer();

        stopPlayback(1, surfaceNumber);
        clearPlayerState(surfaceNumber);
    }

}
