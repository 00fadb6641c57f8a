/*
 * Declares group management: creating and deleting groups, adding and removing members, querying
 * groups, toggling push, and sending XML messages. Every call takes an IXHResultCallback, and the
 * two sends also return an XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.ArrayList;

@KeepMe
public interface IXHGroupManager {
    void clear();

    void addListener(IXHGroupManagerListener listener);

    void createGroup(String name, IXHResultCallback cb);

    void deleteGroup(String groupId, IXHResultCallback cb);

    /**
     * Members are passed as an ArrayList of ids here, whereas the chatroom manager takes memList
     * as a String.
     */
    void addGroupMembers(String groupId, ArrayList<String> memList, IXHResultCallback cb);

    void deleteGroupMembers(String groupId, ArrayList<String> memList, IXHResultCallback cb);

    void queryGroupList(IXHResultCallback cb);

    void queryGroupInfo(String groupId, IXHResultCallback cb);

    /**
     * The flag is a boxed Boolean, not a primitive.
     */
    void setPushEnable(String toId, Boolean flag, IXHResultCallback cb);

    /**
     * Takes both a group toId and a userList of ids; sendOnlineMessage has the same parameters.
     */
    XHIMMessage sendMessage(String toId, ArrayList<String> userList, String xml, IXHResultCallback cb);

    XHIMMessage sendOnlineMessage(String toId, ArrayList<String> userList, String xml, IXHResultCallback cb);
}
