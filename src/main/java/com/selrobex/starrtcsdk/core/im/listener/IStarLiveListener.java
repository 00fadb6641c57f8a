package com.selrobex.starrtcsdk.core.im.listener;

import org.json.JSONObject;

/**
 * Callbacks for live streaming and link requests. onDataReceived takes the bytes first and the id
 * second, unlike the id-first order used elsewhere.
 */
public interface IStarLiveListener {
    void onPublishStateChanged(boolean success, String data);
    void onPlayStateChanged(boolean success, String data);
    void onStreamStarted(String data);
    void onStreamStopped(String data);
    void onLiveInfo(JSONObject info);
    void onLiveStatus(JSONObject status);
    void onLiveStart();
    void onLiveStop();
    void onReconnecting();
    void onErrorCode(int code);
    void onUserJoined(String userId);
    void onStatusCode(int code);
    void onDataReceived(byte[] data, String id);
    void onUserLeft(String userId);
    void onLinkRequest(String userId);
    void onLinkAccepted(String userId);
    void onLinkRejected(String userId);
    void onLinkStopped(String userId);


}
