/*
 * Declares chatroom control. It covers creating, deleting, joining and exiting a room, moderating
 * members, sending room-wide or private XML messages, and keeping a keyed list. Every operation
 * reports through an IXHResultCallback, and the two sends also return an XHIMMessage.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

@KeepMe
public interface IXHChatroomManager {
    void clear();

    void addListener(IXHChatroomManagerListener listener);

    /**
     * The room kind is chosen by an XHChatroomType value rather than by a flag.
     */
    void createChatroom(String chatroomId, XHConstants.XHChatroomType type, IXHResultCallback cb);

    void deleteChatroom(String chatroomId, IXHResultCallback cb);

    void joinChatroom(String chatroomId, IXHResultCallback cb);

    void exitChatroom(String chatroomId, IXHResultCallback cb);

    /**
     * memList is a single String, not a collection, and minutes is the length of the mute;
     * unMuteMember and kickMember take the same toId and memList pair.
     */
    void muteMember(String toId, String memList, int minutes, IXHResultCallback cb);

    void unMuteMember(String toId, String memList, IXHResultCallback cb);

    void kickMember(String toId, String memList, IXHResultCallback cb);

    /**
     * Takes no target id, unlike sendPrivateMessage just below.
     */
    XHIMMessage sendMessage(String xml, IXHResultCallback cb);

    XHIMMessage sendPrivateMessage(String toId, String xml, IXHResultCallback cb);

    /**
     * expiresMinutes, appendId and appendName describe the entry saved under toId.
     */
    void saveToList(String toId, int expiresMinutes, String appendId, String appendName, IXHResultCallback cb);

    void queryList(String toId, String queryKey, IXHResultCallback cb);

    /**
     * Takes the same toId, expiresMinutes and appendId as saveToList, but has no appendName.
     */
    void deleteFromList(String toId, int expiresMinutes, String appendId, IXHResultCallback cb);
}
