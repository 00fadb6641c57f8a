/*
 * Receives group chat events: incoming messages, plus paired success and failure results for
 * creating and deleting groups, adding and removing users, setting push mode and sending.
 */
package com.selrobex.starrtcsdk.im.listener;

import com.selrobex.starrtcsdk.im.message.StarIMMessage;

public interface IStarIMGroupListener {

    public void onNewMessage(StarIMMessage message);
    /**
     * Create and delete successes carry the group id, and their failures carry an error text.
     */
    public void onGroupCreateSuccess(String groupId);
    public void onGroupCreateFailed(String errorMsg);

    public void onGroupDeleteSuccess(String groupId);
    public void onGroupDeleteFailed(String errorMsg);

    public void onGroupAddUserSuccess(String message);
    public void onGroupAddUserFailed(String message);

    public void onGroupDeleteUserSuccess(String message);
    public void onGroupDeleteUserFailed(String message);

    public void onGroupSetPushModeSuccess(String message);
    public void onGroupSetPushModeFailed(String message);

    /**
     * Sends are identified by an int msgIndex, the same type that StarIMMessageBuilder assigns to
     * each StarIMMessage from its counter.
     */
    public void onGroupSendMessageSuccess(int msgIndex);
    public void onGroupSendMessageFailed(int msgIndex);

}
