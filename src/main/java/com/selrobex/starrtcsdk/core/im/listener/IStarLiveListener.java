package com.selrobex.starrtcsdk.core.im.listener;

import org.json.JSONObject;

/**
 * Callbacks for live streaming and link requests. onRealtimeData takes the bytes first and the id
 * second, unlike the id-first order used elsewhere.
 */
public interface IStarLiveListener {
    void onCreateResult(boolean success, String data);
    void onUploadResult(boolean success, String data);
    void onLiveError(String error);
    void onPushRtmpOk(String data);
    void onUploaderAdded(JSONObject info);
    void onUploaderRemoved(JSONObject info);
    void onNetworkBad();
    void onChannelClosed();
    void onChannelLeave();
    void onOnlineNumberUpdated(int number);
    void onPushRtmpFailed(String data);
    void onLiveStopped(int code);
    void onRealtimeData(byte[] data, String id);
    void onStopPushRtmpOk(String data);
    void onStopPushRtmpFailed(String data);
    void onApplySuccess(String data);
    void onApplyFailed(String data);
    void onLinkStopped(String userId);


}
