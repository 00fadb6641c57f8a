package com.selrobex.starrtcsdk.im.listener;

import com.selrobex.starrtcsdk.im.message.StarIMMessage;

/**
 * IM层 聊天室相关回调监听
 */
public interface IStarIMChatroomListener {
    //聊天室 创建成功
    public void chatroomCreateOK(String message, int status);

    //聊天室 加入成功
    public void chatroomJoinOK(String userId, int status);

    //聊天室 创建失败
    public void chatroomCreateFailed(String status);

    //聊天室 加入失败
    public void chatroomJoinFailed(String code, String status);

    //聊天室 断开
    public void chatRoomErr(String chatroomId);

    //停止聊天室
    public void chatroomStopOK();

    //聊天室删除
    public void chatroomDeleteOK(String roomId);

    //聊天室删除失败
    public void chatroomDeleteFailed(String roomId, String error);

    //聊天室禁言
    public void chatroomBanToSendMsgOK(String message, int userId);

    //聊天室禁言失败
    public void chatroomBanToSendMsgFailed(String message, int userId, String error);

    //聊天室踢人
    public void chatroomKickOutOK(String message);

    //无权发消息
    public void chatroomSendMsgNoFee();

    //踢人失败
    public void chatroomKickOutFailed(String message, String error);

    //聊天室禁言
    public void chatroomSendMsgBanned(int status);

    //被踢
    public void chatroomKickedOut();

    //收到消息
    public void chatroomGetNewMsg(StarIMMessage message);

    //收到定向消息
    public void chatroomGetNewPrivateMsg(StarIMMessage message);

    //获取在线人数
    public void getRoomOnlineNumber(String message, int userId);

    //发送消息 成功回调
    public void sendMessageSuccess(int msgIndex);

    //发送消息 失败回调
    public void sendMessageFailed(int msgIndex);

}
