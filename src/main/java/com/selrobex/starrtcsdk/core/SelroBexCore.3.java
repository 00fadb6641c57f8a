package com.selrobex.starrtcsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.camera.StarCameraManager;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.IStarVideoChangeCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SelroBexCore {
    private String logTag = "SelroBexCore";

    private static SelroBexCore instance;
    public static Context appContext;

    private String appId;
    private boolean loggedIn = false;

    private StarSocket socket;

    @KeepMe
    public static boolean openGLESEnable = true;

    @KeepMe
    public static XHConstants.XHCropTypeEnum cropTypeEnum;

    private StarVideoPusher backupPusher;

    private Map pusherMap;
    private Map bigPlayers;

    public static Boolean sdkEnabled = false;

    private boolean paused = false;

    public static String videoSizeDesc = "大图：368*640 | 小图：80*160";
    public static String codecDesc = "视频 H264 | 音频 OPUS";
    public static String encodeMode = "硬编";
    public static int callState = 0;
    public static int frameCounter = 0;
    /**
     * Shared static queue across all instances.
     */
    public static BlockingQueue eventQueue = new LinkedBlockingQueue();

    public void stopCodec() {
        this.socket.stopCodec();
        StarLog.d(this.logTag, "STAR_EVENT_VOIP_STOP_OK Codec stop");
    }

    public void sendStringData(String data) {
        this.sendMsgDataToFar(data, data.length());
    }

    public int getDefaultWatchId() {
        // -1 means no remote watch id. Players given this id are bound as the local preview.
        return -1;
    }

    private Map chatRoomMap;
    private Map userInfoMap;
    // Per business index: download config of each stream (0 = none, 1 = small, 2 = big)
    private Map audioMap;
    private IStarCallback echoCallback;

    private StarVideoPusher smallPusher;
    private StarVideoPusher bigPusher;
    private StarVideoPusher livePusher;

    public String getUserId() {
        return this.userId;
    }

    private String userId;
    private String loginToken;
    private IXHResultCallback loginCallback;
    private IXHResultCallback createRoomCallback;
    private IXHResultCallback deleteFromListCallback;
    private IXHResultCallback aliveUserNumCallback;
    private IXHResultCallback aliveUserListCallback;
    private ArrayList liveListeners;

    private final int invalidId = -1;

    /**
     * The enum's ordinal is what is sent, so reordering XHLiveType changes what the server
     * receives. The same holds for the meeting and super room types.
     */
    public void createLiveRoom(String roomId, final XHConstants.XHLiveType liveType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.liveRoom, liveType.ordinal(), roomName);
    }

    public void sendLiveRequest(int id, String bigAvatarUrl) {
        // The last argument is 1 to join; sendLiveLeave sends 0 for the same room request.
        this.socket.sendRoomRequest(id, bigAvatarUrl, 1);
    }

    public void createMeetingRoom(String roomId, XHConstants.XHMeetingType meetingType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.meetingRoom, meetingType.ordinal(), roomName);
    }

    public void sendMeetingRequest(int id, String bigAvatarUrl) {
        this.socket.sendRoomRequest(id, bigAvatarUrl, 1);
    }

    public void createSuperRoom(String roomId, XHConstants.XHSuperRoomType superRoomType, int maxAudience, String roomName) {
        this.socket.createRoom(roomId, maxAudience, StarLiveType.superRoom, superRoomType.ordinal(), roomName);
    }

    public void sendLiveLeave(int id, String bigAvatarUrl) {
        this.socket.sendRoomRequest(id, bigAvatarUrl, 0);
    }

    public void startMediaSession(int id, String bigAvatarUrl) {
        // Media type is forced to video and audio before the session starts.
        this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        this.socket.startMediaSession(id, bigAvatarUrl);
    }

    public void setLivePusher(StarVideoPusher pusher) {
        // Marking the index true routes later stream-config calls for it to the peer-stream path
        // and makes removeLivePusher stop the upload.
        this.pusherMap.put(pusher.getBusinessIndex(), true);
        this.livePusher = pusher;
        this.addPusher(pusher);
        if (this.liveListeners != null) {
            for (int i = 0; i < this.liveListeners.size(); i++) {
                ((IStarLiveListener) this.liveListeners.get(i)).onUploadResult(true, "");
            }
        }
    }

    public void removeLivePusher(int id, StarVideoPusher pusher) {
        if (null != pusher) {
            this.removePusher(pusher);
        }
        // Only an index registered by setLivePusher gets full cleanup here. Any other index is
        // treated as a download and only stops the download.
        if (this.pusherMap.containsKey(id) && (Boolean) this.pusherMap.get(id)) {
            this.pusherMap.remove(id);
            this.userInfoMap.remove(id);
            this.audioMap.remove(id);
            this.socket.setState(1, id);
            this.socket.stopUpload();
            if (this.livePusher != null) {
                this.livePusher.stop();
                this.livePusher = null;
            }
        } else {
            this.socket.stopDownload();
        }
        // State 1 is set on both branches. stopPusherById uses state 0 instead.
        this.setSocketState(1, id);
        this.clearPlayerState(id);
    }

    public void stopPusherById(int id) {
        this.socket.stopBusiness(id);
        this.socket.stopUpload();
        if (this.pusherMap.containsKey(id)) {
            this.pusherMap.remove(id);
        }
        if (this.livePusher != null) {
            this.livePusher.stop();
            this.livePusher = null;
        }
        // This uses state 0, unlike the removal and stop paths that set 1.
        this.setSocketState(0, id);
        this.clearPlayerState(id);
    }

    public void setUploader(String uid) {
        this.socket.interface_setUploader(uid);
    }

    public void addLivePlayer(final int id, final StarPlayer player, String userId, final int watchId) {
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = userId;
        userInfo.watchId = userInfo.upId = watchId;
        userInfo.player = player;
        if (!this.userInfoMap.containsKey(id)) {
            this.userInfoMap.put(id, new ArrayList<>());
        }
        ((List) this.userInfoMap.get(id)).add(userInfo);
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onCreated() {
                // A watch id of -1 (see getDefaultWatchId) binds the player as the local big
                // preview. Any other value binds the remote stream with that watch id. Binding
                // waits until the player's view is created.
                if (watchId == -1) {
                    SelroBexCore.this.setPreviewVideoView(id, 1, player);
                } else {
                    SelroBexCore.this.setVideoView(id, watchId, player);
                }
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    public void pushRtmp(String rtmpUrl) {
        StarLog.d(this.logTag, "pushRtmp:" + rtmpUrl);
        this.socket.interface_pushRtmp(rtmpUrl);
    }

    public void stopPushRtmp() {
        StarLog.d(this.logTag, "stopPushRtmp");
        this.socket.interface_stopPushRtmp();
    }

    public void removeUploader(int id, String userId, int watchId) {
        StarLog.d(this.logTag, "liveRemoveUploader:" + userId + ":" + watchId);
        if (this.userInfoMap.containsKey(id)) {
            List players = (List) this.userInfoMap.get(id);
            if (players.size() > 0) {
                Iterator iterator = players.iterator();
                while (iterator.hasNext()) {
                    StarLiveUserInfo player = (StarLiveUserInfo) iterator.next();
                    if (player.watchId == watchId && player.userId.equals(userId)) {
                        ((byte[]) this.audioMap.get(id))[player.watchId] = 1;
                        // Removing through the iterator keeps the loop from failing with a
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void setBigVideo(int id, int kuaidao) {
        StarLog.d("", "setBigVideo:" + id + "|" + kuaidao);
        if (!this.audioMap.containsKey(id)) {
            // Created lazily with every slot on the small stream. For example, setBigVideo(id, 3)
            // on a new id sends {1,1,1,2,1,1,1}.
            this.audioMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] bhasyp = (byte[]) this.audioMap.get(id);
        // A slot outside 0..6 is ignored, but the unchanged config is still sent below.
        if (kuaidao >= 0 && kuaidao < bhasyp.length) {
            bhasyp[kuaidao] = 2;
        }
        // An index mapped to true in pusherMap is one this client uploads on, so the config goes
        // to the peer-stream call. Every other index uses the VDN download call.
        if (this.pusherMap.containsKey(id) && (Boolean) this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(bhasyp, bhasyp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(bhasyp, bhasyp.length);
        }
    }

    public void setSmallVideo(int id, int kuaidao) {
        StarLog.d("", "setSmallVideo:" + id + "|" + kuaidao);
        if (!this.audioMap.containsKey(id)) {
            this.audioMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] bhasyp = (byte[]) this.audioMap.get(id);
        if (kuaidao >= 0 && kuaidao < bhasyp.length) {
            bhasyp[kuaidao] = 1;
        }
        if (this.pusherMap.containsKey(id) && (Boolean) this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(bhasyp, bhasyp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(bhasyp, bhasyp.length);
        }
    }

    public void setNullVideo(int id, boolean nullVideo) {
        StarLog.d("", "setNullVideo:!!!!" + id);
        if (!this.audioMap.containsKey(id)) {
            this.audioMap.put(id, new byte[]{1, 1, 1, 1, 1, 1, 1});
        }
        byte[] bhasyp = (byte[]) this.audioMap.get(id);
        // True turns every slot off. False puts every slot back on the small stream, which also
        // drops any slot that was set to big.
        for (int i = 0; i < bhasyp.length; ++i) {
            if (nullVideo) {
                bhasyp[i] = 0;
            } else {
                bhasyp[i] = 1;
            }
        }
        if (this.pusherMap.containsKey(id) && (Boolean) this.pusherMap.get(id)) {
            this.socket.interface_setPeerStreamDownloadConfig(bhasyp, bhasyp.length);
        } else {
            this.socket.interface_setVdnDownloadStreamConfig(bhasyp, bhasyp.length);
        }
    }

    public void clearState() {
    }

    public void resumeIfPaused() {
        if (!this.paused) {
            return;
        }
    }


    public void setPreviewVideoView(final int oid, final int userPushType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setPreviewVideoView " + userPushType);
        // Type 0 players are kept in chatRoomMap and all other types in bigPlayers. A later call
        // with the same index replaces the earlier player.
        if (userPushType == 0) {
            this.chatRoomMap.put(oid, player);
        } else {
            this.bigPlayers.put(oid, player);
        }
        // The cast must match openGLESEnable. With GL on, player.videoView has to be a
        // MediaGLSurfaceView; otherwise it has to be a TextureVideoView.
        if (SelroBexCore.openGLESEnable) {
            this.socket.setPreviewView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    // Re-binds whenever the view reports a change, so the socket always draws to
                    // the current view or surface.
                    SelroBexCore.this.socket.setPreviewView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            this.socket.setPreviewView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setPreviewView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }


    public void setVideoView(final int oid, final int userPushType, final StarPlayer player) {
        StarLog.d("StarPlayer", "setVideoView  oid " + oid + " | " + userPushType);
        if (SelroBexCore.openGLESEnable) {
            this.socket.setVideoView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
            ((MediaGLSurfaceView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setVideoView(oid, userPushType, (MediaGLSurfaceView) player.videoView);
                }
            });
        } else {
            this.socket.setVideoView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
            ((TextureVideoView) player.videoView).setVideoChangeCallback(new IStarVideoChangeCallback() {
                @Override
                public void onChanged() {
                    SelroBexCore.this.socket.setVideoView(oid, userPushType, ((TextureVideoView) player.videoView).getSurface());
                }
            });
        }
    }

    public void switchCamera() {
        StarCameraManager.getInstance().switchCamera();
    }

    public void switchCameraById(int id) {
        StarCameraManager.getInstance().switchCamera(id);
    }

    /**
     * The level drop is applied to each pusher that currently exists; null pushers are skipped.
     */
    public void lowerEncodeLevel(int level, int soft) {
        if (this.smallPusher != null) {
            this.smallPusher.encodeLevelDown(level, soft);
        }
        if (this.backupPusher != null) {
            this.backupPusher.encodeLevelDown(level, soft);
        }
        if (this.livePusher != null) {
            this.livePusher.encodeLevelDown(level, soft);
        }
        if (this.bigPusher != null) {
            this.bigPusher.encodeLevelDown(level, soft);
        }
    }

    @KeepMe
    public void initLoopTest(final Activity activity, final StarPlayer player1, final int watchId1, final StarPlayer player2, final int watchId2) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int tmpLoopTestViewNum = 0;
        if (player1 != null) {
            tmpLoopTestViewNum++;
            player1.setKeepWatchId(watchId1);
        }
        if (player2 != null) {
            tmpLoopTestViewNum++;
            player2.setKeepWatchId(watchId2);
        }
        // One callback instance is shared by all given players, so its counter reaches this total
        // only after every non-null player has been created. If both players are null, the pusher
        // never starts.
        final int loopTestViewNum = tmpLoopTestViewNum;
        // Starts the loopback pusher once every given player is ready
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                if (playerReadyNum == loopTestViewNum) {
                    if (player1 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId1, player1);
                    }
                    if (player2 != null) {
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, player2);
                    }
                    // Media type is set before the loopback pusher is built with the same type.
                    SelroBexCore.this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
                    backupPusher = new StarVideoPusher(activity, audioConfig, cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
                    SelroBexCore.this.addPusher(backupPusher);
                    backupPusher.setRecorder(new XHCameraRecorder());
                    // Prepare runs before the pusher starts, and the loop test starts after it.
                    // Keep this order.
                    SelroBexCore.this.socket.prepareLoopTest();
                    backupPusher.start();
                    SelroBexCore.this.socket.startLoopTest();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                // An error from any one player stops the whole loop test.
                SelroBexCore.this.stopLoopTest();
            }
        };
        if (player1 != null) {
            player1.addCallback(callback);
        }
        if (player2 != null) {
            player2.addCallback(callback);
        }
        // Only player1 with watchId1 is recorded under the loopback index. stopLoopTest clears
        // this list.
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = watchId1;
        userInfo.player = player1;
        if (!userInfoMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            userInfoMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }
        ((List) userInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(userInfo);
    }

    @KeepMe
    public void initLoopTest(final Activity activity, final StarPlayer player1, final int watchId1, final StarPlayer player2, final int watchId2, final StarPlayer player3, final int watchId3, final StarPlayer player4, final int watchId4) {
        int tmpLoopTestViewNum = 0;
        if (player1 != null) {
            tmpLoopTestViewNum++;
            player1.setKeepWatchId(watchId1);
        }
        if (player2 != null) {
            tmpLoopTestViewNum++;
            player2.setKeepWatchId(watchId2);
        }
        if(player3 != null){
            tmpLoopTestViewNum++;
            player3.setKeepWatchId(watchId3);
        }
        if(player4 != null){
            tmpLoopTestViewNum++;
            player4.setKeepWatchId(watchId4);
        }
        final int loopTestViewNum = tmpLoopTestViewNum;

        final StarAudioConfig audioConfig = new StarAudioConfig();
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                // Players 1 and 2 show remote streams by watch id. Player 3 is the big preview
                // (type 1) and player 4 the small one (type 0, stored in chatRoomMap).
                if (playerReadyNum == loopTestViewNum) {
                    if (player1 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId1, player1);
                    }
                    if (player2 != null) {
                        SelroBexCore.this.setVideoView(BusinessIndexUtils.getIndex("loopback"), watchId2, player2);
                    }
                    if(player3 != null){
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 1, player3);
                    }
                    if(player4 != null){
                        SelroBexCore.this.setPreviewVideoView(BusinessIndexUtils.getIndex("loopback"), 0, player4);
                    }
                    SelroBexCore.this.setMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
                    backupPusher = new StarVideoPusher(activity, audioConfig, cropTypeEnum, "PUSHER_TYPE_LOOP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, BusinessIndexUtils.getIndex("loopback"));
                    SelroBexCore.this.addPusher(backupPusher);
                    backupPusher.setRecorder(new XHCameraRecorder());
                    SelroBexCore.this.socket.prepareLoopTest();
                    backupPusher.start();
                    SelroBexCore.this.socket.startLoopTest();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                SelroBexCore.this.stopLoopTest();
            }
        };
        if (player1 != null) {
            player1.addCallback(callback);
        }
        if (player2 != null) {
            player2.addCallback(callback);
        }
        if(player3 != null){
            player3.addCallback(callback);
        }
        if(player4 != null){
            player4.addCallback(callback);
        }

        if (!userInfoMap.containsKey(BusinessIndexUtils.getIndex("loopback"))) {
            userInfoMap.put(BusinessIndexUtils.getIndex("loopback"), new ArrayList<>());
        }

        // Entries for players 1 and 2 are added even when a player is null. The preview players 3
        // and 4 are not recorded.
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = watchId1;
        userInfo.player = player1;
        ((List) userInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(userInfo);

        StarLiveUserInfo userInfo2 = new StarLiveUserInfo();
        userInfo2.userId = this.userId;
        userInfo2.watchId = userInfo2.upId = watchId2;
        userInfo2.player = player2;
        ((List) userInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).add(userInfo2);
    }



    @KeepMe
    public void stopLoopTest() {
        // The loopback user list is cleared only when a pusher was started. The socket teardown
        // below always runs.
        if (this.backupPusher != null) {
            this.removePusher(this.backupPusher);
            this.backupPusher.stop();
            this.backupPusher = null;
            ((List) this.userInfoMap.get(BusinessIndexUtils.getIndex("loopback"))).clear();
        }
        this.socket.stopLoopTest(BusinessIndexUtils.getIndex("loopback"));
        this.setSocketState(1, BusinessIndexUtils.getIndex("loopback"));
        this.clearPlayerState(BusinessIndexUtils.getIndex("loopback"));
        // The index is released last because every call above still looks up "loopback".
        BusinessIndexUtils.removeIndex("loopback");
    }

    public void startPreview(final Context context, final StarPlayer player0) {
        final StarAudioConfig audioConfig = new StarAudioConfig();
        int tmpLoopTestViewNum = 0;
        if (player0 != null) {
            tmpLoopTestViewNum++;
            // The preview player is bound as the local preview through the default watch id of -1.
            player0.setKeepWatchId(this.getDefaultWatchId());
        }
        final int loopTestViewNum = tmpLoopTestViewNum;
        IStarVideoCallback callback = new IStarVideoCallback() {
            int playerReadyNum = 0;

            @Override
            public void onCreated() {
                StarLog.d("", "StarPlayer " + playerReadyNum + " created!!!!!!!!!!!!!!!!!!!");
                playerReadyNum++;
                if (playerReadyNum == loopTestViewNum) {
                    if (player0 != null) {
                        setPreviewVideoView(BusinessIndexUtils.getIndex("preview"), 1, player0);
                    }
                    // The pusher gets the application context rather than the caller's context. It
                    // is video only, so no audio is sent.
                    smallPusher = new StarVideoPusher(context.getApplicationContext(), audioConfig, cropTypeEnum, "PUSHER_TYPE_PREVIEW", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_ONLY, BusinessIndexUtils.getIndex("preview"));
                    SelroBexCore.this.addPusher(smallPusher);
                    smallPusher.setRecorder(new XHCameraRecorder());
                    smallPusher.start();
                }
            }

            @Override
            public void onError(int errorCode) {
                StarLog.e("", "StarPlayer " + playerReadyNum + " Error!!!!!!!!!!!!!!!!!!!");
                // A player error tears the preview down through the same path as stopPreview.
                SelroBexCore.this.stopPreview();
            }
        };
        if (player0 != null) {
            player0.addCallback(callback);
        }

        if (!userInfoMap.containsKey(BusinessIndexUtils.getIndex("preview"))) {
            userInfoMap.put(BusinessIndexUtils.getIndex("preview"), new ArrayList<>());
        }
        StarLiveUserInfo userInfo = new StarLiveUserInfo();
        userInfo.userId = this.userId;
        userInfo.watchId = userInfo.upId = this.getDefaultWatchId();
        userInfo.player = player0;
        ((List) userInfoMap.get(BusinessIndexUtils.getIndex("preview"))).add(userInfo);
    }

    public void stopPreview() {
        if (this.smallPusher != null) {
            ((List) this.userInfoMap.get(smallPusher.getBusinessIndex())).clear();
            this.removePusher(smallPusher);
            this.smallPusher.stop();
            this.smallPusher = null;
        }
        this.setSocketState(1, BusinessIndexUtils.getIndex("preview"));
        this.clearPlayerState(BusinessIndexUtils.getIndex("preview"));
        // Released last, after the socket state and player state for this index are reset.
        BusinessIndexUtils.removeIndex("preview");
    }

    public void setEchoCallback(IStarCallback callback) {
        this.echoCallback = callback;
        this.socket.startEchoTest();
    }

    public int getRelativeTime() {
        return this.socket.interface_getRelativeTime();
    }

    public int sendAudioFrame(StarAudioConfig audioConfig, byte[] video, int volume, byte[] volLeft, int volLeftLen, byte[] volRight, int volRightLen, byte[] audioRaw, int audioRawLen, String toId, int channelId, int audioType) {
        return this.socket.sendAudioFrame(audioConfig, video, volume, volLeft, volLeftLen, volRight, volRightLen, audioRaw, audioRawLen, toId, channelId, audioType);
    }

    public void setSocketState(int type, int index) {
        this.socket.setState(type, index);
    }

    public void enableRuntimeAudio(int audioEnable) {
        this.socket.interface_setRuntimeAudioEnable(audioEnable);
    }

    public void enableRuntimeVideo(int videoEnable) {
        this.socket.interface_setRuntimeVideoEnable(videoEnable);
    }

    public void resetSocketState(int index) {
        this.socket.stopBusiness(index);
    }

    public int rotateAndCropRawToNV12(int videoOrientation, int mirrorMode, byte[] cropInfo, byte[] yData, int yRowStride, byte[] vData, int vRowStride, byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride, int cropX, int cropY, int cropSize) {
        return this.socket.interface_rotateAndCropVideoRawToNV12(videoOrientation, mirrorMode, cropInfo, yData, yRowStride, vData, vRowStride, uData, uRowStride, nv12, nv12RowStride, cropX, cropY, cropSize);
    }

    public int rotateAndCropToNV12(int videoOrientation, int mirrorMode, byte[] yData, int yRowStride, byte[] vData, int vRowStride, byte[] uData, int uRowStride, byte[] nv12, int nv12RowStride, int cropX, int cropY, int cropSize) {
        return this.socket.interface_rotateAndCropToNV12(videoOrientation, mirrorMode, yData, yRowStride, vData, vRowStride, uData, uRowStride, nv12, nv12RowStride, cropX, cropY, cropSize);
    }

    public int cropSmall(byte[] data, int bytesNeedHandled, int cropX, byte[] output, int rowStride, int cropMode, int totalRead) {
        StarLog.v(this.logTag, "interface_cropSmall:" + bytesNeedHandled + "," + cropX + "," + data + "," + output + "," + rowStride + "," + cropMode + "," + totalRead);
        return this.socket.interface_cropSmall(bytesNeedHandled, cropX, data, output, rowStride, cropMode, totalRead);
    }

    public int convertNV21ToARGB(int width, int height, int[] output8Bit, byte[] output32Bit, int STARARGB) {
        return this.socket.interface_NV21ToARGB(width, height, output8Bit, output32Bit, STARARGB);
    }

    public int convertARGBToNV21(int width, int height, byte[] output32Bit, int[] output8Bit, int STARARGB) {
        return this.socket.interface_ARGBToNV21(width, height, output32Bit, output8Bit, STARARGB);
    }

    public void sendRawData(Boolean audioFlag, byte[] audioData, int audioVisitor, int audioDataBytes) {
        this.socket.sendRawData(audioFlag, audioData, audioVisitor, audioDataBytes);
    }

    public void sendFrameData(int toPeerId, int videoStream, int videoDataBytes, byte[] videoRaw, int videoRawBytes) {
        this.socket.sendFrameData(toPeerId, videoStream, videoDataBytes, videoRaw, videoRawBytes);
    }

    public void sendBytes(byte[] data, int size) {
        this.socket.sendBytes(data, size);
    }

    public Boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void queryAliveUserNum(IXHResultCallback callback) {
        // A second query before the first finishes replaces the callback, so only the latest
        // caller is answered.
        this.aliveUserNumCallback = callback;
        this.socket.getALiveUserNum();
        (new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                if (SelroBexCore.this.aliveUserNumCallback != null) {
                    SelroBexCore.this.aliveUserNumCallback.failed("5s timeout");
                }
                SelroBexCore.this.aliveUserNumCallback = null;
            }
        }, 5000L);
    }

    /**
     * This query has no timeout. The callback stays set until something else clears it.
     */
    public void queryAliveUserList(int pageNum, IXHResultCallback callback) {
        this.aliveUserListCallback = callback;
        this.socket.queryAliveUserList(pageNum);
    }

    public static int getSavedInt(String key, int value) {
        // appContext must be set before any of these preference helpers run, or this dereferences
        // null.
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        return sp.getInt(key, value);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    public static void saveBoolean(String key, Boolean value) {
        SharedPreferences sp = appContext.getSharedPreferences("com.selrobex.sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Booleans are stored as int 1 or 0. Read them back with getSavedInt, because getBoolean
        // on this key would throw a ClassCastException.
        editor.putInt(key, value ? 1 : 0);
        editor.commit();
    }
}
