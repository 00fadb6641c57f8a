/*
 * Creates outgoing StarIMMessage objects for one-to-one, room, group and VoIP sends, stamping each
 * with the sender, target, current epoch milliseconds and the next value of a shared static
 * counter. The three custom builders differ only in what the target means and whether atList is
 * set. The VoIP builder is the only one that sets code and fills contentData from a schedule
 * server description.
 */
package com.selrobex.starrtcsdk.im.message;

import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StarIMMessageBuilder {

    /**
     * Shared by every builder method and pre-incremented, so the first message gets 1 and the
     * second 2; after Integer.MAX_VALUE it wraps to negative values.
     */
    public static int msgIndex = 0;

    public static StarIMMessage getC2CMessage(String from, String to, String contentData){
        StarIMMessage message = new StarIMMessage();
        message.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        message.contentData = contentData;
        message.fromId = from;
        message.targetId = to;
        message.time = new Date().getTime();
        message.msgIndex = ++msgIndex;
        return message;
    }

    public static StarIMMessage getGhatRoomMessage(String from, String roomId, String contentData){
        StarIMMessage message = new StarIMMessage();
        message.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        message.contentData = contentData;
        message.fromId = from;
        message.targetId = roomId;
        message.time = new Date().getTime();
        message.msgIndex = ++msgIndex;
        return message;
    }

    public static StarIMMessage getGroupMessage(String from, String to, String atList, String contentData){
        StarIMMessage message = new StarIMMessage();
        message.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        message.contentData = contentData;
        message.fromId = from;
        message.targetId = to;
        message.atList = atList;
        message.time = new Date().getTime();
        message.msgIndex = ++msgIndex;
        return message;
    }

    public static StarIMMessage getVoipMessage(String from, String to, int code, Object object){
        StarIMMessage message = new StarIMMessage();
        message.type = StarIMMessageType.MSG_TYPE_CONTROL;
        message.code = code;
        // Only a call carries server details; object must then be a StarScheduleInfo, since it is
        // cast and its fields are read. Other codes ignore object and send an empty contentData.
        if(code == StarIMMessageType.CONTROL_CODE_VOIP_CALL){
            StarScheduleInfo scheduleInfo = (StarScheduleInfo)object;
            JSONObject jb = new JSONObject();
            try {
                jb.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                jb.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                jb.put("VoIP_server_Port", scheduleInfo.schedulePort);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.contentData = jb.toString();
        }else{
            message.contentData = "";
        }
        message.fromId = from;
        message.targetId = to;
        message.time = new Date().getTime();
        message.msgIndex = ++msgIndex;
        return message;
    }

}
