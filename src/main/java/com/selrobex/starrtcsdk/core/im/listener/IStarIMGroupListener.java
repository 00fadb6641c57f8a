package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks for group events. Most events carry raw String data. Only the group list and group
 * data arrive already parsed, as JSONArray and JSONObject.
 */
public interface IStarIMGroupListener {
    void onGroupCreated(String data);
    void onGroupDismissed(String data);
    void onMemberJoined(String data);
    void onMemberLeft(String data);
    void onMemberKicked(String data);
    void onGroupInfoChanged(String data);
    void onAdminChanged(String data);
    void onMuteChanged(String data);
    void onGroupListReceived(JSONArray groups);
    void onInviteReceived(String data);
    void onGroupDataReceived(JSONObject groupData);
    void onJoinRequest(String data);
    void onJoinAccepted(String data);
    void onJoinRejected(String data);
    void onError(int code);
    void onStatusChanged(int code);
    void onMessageReceived(XHIMMessage message);
}
