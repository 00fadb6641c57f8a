/*
 * Receives live-room events: the initialisation outcome, a join with a partner id, uploaders added
 * or removed as JSON, a raw byte video-resize payload, errors and stop.
 */
package com.selrobex.starrtcsdk.im.listener;

import org.json.JSONObject;

public interface IStarLiveListener {
    public void initComplete(boolean success, String msg);

    public void onJoinOK(String partnerId);

    public void onAddUploader(JSONObject msg);

    public void onRemoveUploader(JSONObject msg);

    public void onResizeAllVideo(byte[] data);

    public void onError(String error);

    public void onStopOK();
}
