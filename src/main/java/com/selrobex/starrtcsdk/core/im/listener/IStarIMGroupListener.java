/*
 * Callbacks for group operations, mostly as success and failure pairs that pass raw String data.
 * The group list and member list results arrive as parsed org.json objects instead: a JSONArray
 * and a JSONObject. Message send results arrive as an int message index.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IStarIMGroupListener {
    void onGroupCreated(String data);
    void onCreateGroupFailed(String data);
    void onGroupDeleted(String data);
    void onDeleteGroupFailed(String data);
    void onMembersAdded(String data);
    void onAddMembersFailed(String data);
    void onMembersRemoved(String data);
    void onRemoveMembersFailed(String data);
    void onGroupListReceived(JSONArray groups);
    void onGroupListFailed(String data);
    void onMemberListReceived(JSONObject groupData);
    void onMemberListFailed(String data);
    void onPushModeSet(String data);
    void onPushModeFailed(String data);
    void onMessageSent(int msgIndex);
    void onMessageFailed(int msgIndex);
    void onMessageReceived(XHIMMessage message);
}
