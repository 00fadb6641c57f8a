/*
 * Wraps the core's group calls in a singleton that matches each asynchronous answer to the
 * caller's result callback. Each request method stores its handler in callbackMap and then calls
 * the core. Most requests use a fixed key per operation; sends use "sendMessage" plus the message
 * counter. The adapter built in addListener receives the core's group events. It fires success or
 * failed on the handler stored under the matching key, removes that handler, and forwards incoming
 * messages to the app listener. No adapter is registered with the core until addListener runs, so
 * answers to earlier requests reach no handler.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManager;
import com.selrobex.starrtcsdk.apiInterface.IXHGroupManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@KeepMe
public class XHGroupManager implements IXHGroupManager {
    /**
     * Created lazily by getInstance and reset to null by clear, so the next getInstance after
     * clear builds a new manager.
     */
    private static XHGroupManager instance;
    private IXHGroupManagerListener groupManagerListener;
    private IStarIMGroupListener groupListener;
    private SelroBexCore core =SelroBexCore.getInstance();
    /**
     * Holds one pending handler per key, so a second request of the same kind made before the
     * first answer replaces the earlier handler, and only the newer one is called.
     */
    private Map<String, IXHResultCallback> callbackMap = new HashMap<>();
    public static XHGroupManager getInstance(){
        if(instance==null){
            instance=new XHGroupManager();
        }
        return instance;
    }
    private XHGroupManager(){}

    /**
     * Unregisters the adapter from the core, then drops the singleton, listener, core and callback
     * map. This object cannot be used afterwards; the next getInstance builds a fresh one.
     */
    public void clear(){
        instance = null;
        if(groupListener!=null){
            // The adapter exists only if addListener ran, so the core is told to drop it only in
            // that case.
            core.removeGroupListener(groupListener);
        }
        if(groupManagerListener!=null) {
            groupManagerListener = null;
        }
        core=null;
        callbackMap.clear();
        callbackMap=null;
    }
    public void addListener(IXHGroupManagerListener groupManagerListener){
        this.groupManagerListener=groupManagerListener;
        // The core keeps one group listener, so every call's adapter replaces the previous one.
        // Message delivery reads the field, so messages reach the listener that was set last.
        groupListener = new IStarIMGroupListener() {
            @Override
            public void onMessageReceived(XHIMMessage message) {
                XHGroupManager.this.groupManagerListener.onReceivedMessage(message);
            }

            @Override
            public void onGroupCreated(String groupID) {
                // Each handler is used once: the answer calls it and then removes its key, so a
                // later event of the same kind with no pending request does nothing.
                if(callbackMap.containsKey("createGroup")){
                    callbackMap.get("createGroup").success(groupID);
                    callbackMap.remove("createGroup");
                }
            }

            @Override
            public void onCreateGroupFailed(String reason) {
                if(callbackMap.containsKey("createGroup")){
                    callbackMap.get("createGroup").failed(reason);
                    callbackMap.remove("createGroup");
                }
            }

            @Override
            public void onGroupDeleted(String groupID) {
                if(callbackMap.containsKey("deleteGroup")){
                    callbackMap.get("deleteGroup").success(groupID);
                    callbackMap.remove("deleteGroup");
                }
            }

            @Override
            public void onDeleteGroupFailed(String groupID) {
                if(callbackMap.containsKey("deleteGroup")){
                    callbackMap.get("deleteGroup").failed(groupID);
                    callbackMap.remove("deleteGroup");
                }
            }

            @Override
            public void onMembersAdded(String groupID) {
                if(callbackMap.containsKey("addGroupMembers")){
                    callbackMap.get("addGroupMembers").success(groupID);
                    callbackMap.remove("addGroupMembers");
                }
            }

            @Override
            public void onAddMembersFailed(String groupID) {
                if(callbackMap.containsKey("addGroupMembers")){
                    callbackMap.get("addGroupMembers").failed(groupID);
                    callbackMap.remove("addGroupMembers");
                }
            }

            @Override
            public void onMembersRemoved(String groupID) {
                if(callbackMap.containsKey("deleteGroupMembers")){
                    callbackMap.get("deleteGroupMembers").success(groupID);
                    callbackMap.remove("deleteGroupMembers");
                }
            }

            @Override
            public void onRemoveMembersFailed(String groupID) {
                if(callbackMap.containsKey("deleteGroupMembers")){
                    callbackMap.get("deleteGroupMembers").failed(groupID);
                    callbackMap.remove("deleteGroupMembers");
                }
            }

            @Override
            public void onGroupListReceived(JSONArray groupList) {
                // The JSON array from the core is handed to the handler as received.
                if (callbackMap.containsKey("applyGetGroupList")) {
                    callbackMap.get("applyGetGroupList").success(groupList);
                    callbackMap.remove("applyGetGroupList");
                }
            }

            @Override
            public void onGroupListFailed(String error) {
                if(callbackMap.containsKey("applyGetGroupList")){
                    callbackMap.get("applyGetGroupList").failed(error);
                    callbackMap.remove("applyGetGroupList");
                }
            }

            @Override
            public void onMemberListReceived(JSONObject groupData) {
                // queryGroupInfo registers under this key, so a group's info reaches its handler
                // as the member-list JSON object.
                if (callbackMap.containsKey("applyGetUserList")) {
                    callbackMap.get("applyGetUserList").success(groupData);
                    callbackMap.remove("applyGetUserList");
                }
            }

            @Override
            public void onMemberListFailed(String error) {
                if(callbackMap.containsKey("applyGetUserList")){
                    callbackMap.get("applyGetUserList").failed(error);
                    callbackMap.remove("applyGetUserList");
                }
            }

            @Override
            public void onPushModeSet(String groupID) {
                if(callbackMap.containsKey("setPushEnable")){
                    callbackMap.get("setPushEnable").success(groupID);
                    callbackMap.remove("setPushEnable");
                }
            }

            @Override
            public void onPushModeFailed(String groupID) {
                if(callbackMap.containsKey("setPushEnable")){
                    callbackMap.get("setPushEnable").failed(groupID);
                    callbackMap.remove("setPushEnable");
                }
            }

            @Override
            public void onMessageSent(int msgIndex) {
                // Send answers are matched by index; for example, index 7 looks up and removes the
                // key "sendMessage7".
                if(callbackMap.containsKey("sendMessage"+msgIndex)){
                    callbackMap.get("sendMessage"+msgIndex).success(msgIndex);
                    callbackMap.remove("sendMessage"+msgIndex);
                }
            }

            @Override
            public void onMessageFailed(int msgIndex) {
                if(callbackMap.containsKey("sendMessage"+msgIndex)){
                    // The failure text is the index itself, so index 7 is reported as "7".
                    callbackMap.get("sendMessage"+msgIndex).failed(msgIndex+"");
                    callbackMap.remove("sendMessage"+msgIndex);
                }
            }
        };
        core.addGroupListener(groupListener);
    }

    public void createGroup(final String name, final IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("createGroup",handler);
        }
        // The core is called whether or not a handler was given; with a null handler nothing new
        // is stored for the answer to find.
        core.createGroup(name);
    }
    public void deleteGroup(String groupId, IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("deleteGroup",handler);
        }
        core.deleteGroup(groupId);
    }
    public void addGroupMembers(String groupId,ArrayList<String> userList, IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("addGroupMembers",handler);
        }
        // Joins the IDs with commas, with a comma added only once the string is non-empty. For
        // example, [a, b, c] gives "a,b,c", an empty list gives "", and ["", b] gives "b".
        // userList must not be null because the loop iterates it.
        String members="";
        for(String member : userList){
            if(members.length()!=0){
                members+=",";
            }
            members+=member;
        }
        core.addUserToGroup(groupId,members);
    }
    public void deleteGroupMembers(String groupId, ArrayList<String> userList, IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("deleteGroupMembers",handler);
        }
        // Uses the same comma join as addGroupMembers before the core removes these users from the
        // group.
        String members="";
        for(String member : userList){
            if(members.length()!=0){
                members+=",";
            }
            members+=member;
        }
        core.deleteUserFromGroup(groupId,members);
    }
    public void queryGroupList(IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("applyGetGroupList",handler);
        }
        core.applyGetGroupList();
    }
    public void queryGroupInfo(String groupId,IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("applyGetUserList",handler);
        }
        // The query is sent by group ID, and its answer arrives through onMemberListReceived or
        // onMemberListFailed.
        core.applyGetUserList(groupId);
    }
    public void setPushEnable(String groupId,Boolean pushEnable,IXHResultCallback handler){
        if(handler!=null){
            callbackMap.put("setPushEnable",handler);
        }
        // pushEnable is unboxed here, so it must not be null. True un-ignores the group's push and
        // false ignores it; both answers come back under "setPushEnable".
        if(pushEnable) {
            core.groupPushUnIgnore(groupId);
        }else{
            core.groupPushIgnore(groupId);
        }
    }
    public XHIMMessage sendMessage(String groupId,ArrayList<String> to,String msg,IXHResultCallback handler){
        // send callbacks are keyed by the message index
        if(handler!=null){
            // The counter is read before the core builds the message, and the callback fires only
            // if the index the core later reports equals this value. For example, counter 12
            // stores the key "sendMessage12".
            callbackMap.put("sendMessage"+ StarIMMessageBuilder.getMsgIndexCounter(),handler);
        }
        String members="";
        for(String member : to){
            if(members.length()!=0){
                members+=",";
            }
            members+=member;
        }
        // Returns the message the core builds at once; the delivery result arrives later through
        // onMessageSent or onMessageFailed.
        return core.sendGroupMessage(groupId,members,msg);
    }

    /**
     * Uses the same counter-keyed handler and comma join as sendMessage, but sends through the
     * core's direct group send.
     */
    @Override
    public XHIMMessage sendOnlineMessage(String groupId, ArrayList<String> to, String msg, IXHResultCallback handler) {
        if(handler!=null){
            callbackMap.put("sendMessage"+ StarIMMessageBuilder.getMsgIndexCounter(),handler);
        }
        String members="";
        for(String member : to){
            if(members.length()!=0){
                members+=",";
            }
            members+=member;
        }
        return core.sendGroupMessageDirect(groupId,members,msg);
    }

}
