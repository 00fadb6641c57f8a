/*
 * Builds outgoing XHIMMessage objects for chat, mention and control traffic. Each factory method
 * stamps the current wall-clock time in milliseconds. Each one also takes the current value of one
 * shared static counter as msgIndex and then advances it. Text, custom and mention messages get
 * MSG_TYPE_CUSTOMER. The three control builders get MSG_TYPE_CONTROL and differ only in how they
 * fill contentData.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StarIMMessageBuilder {
    /**
     * The counter starts at 0, so the first message built gets index 0, the second gets 1, and so
     * on.
     */
    private static int msgIndexCounter = 0;

    /**
     * Returns the index the next message will receive, not the last one assigned: after three
     * messages it returns 3.
     */
    public static int getMsgIndexCounter() { return msgIndexCounter; }

    /**
     * Gives the same type and fields as createCustomMessage, and atList stays null, so toJson
     * omits it.
     */
    public static XHIMMessage createTextMessage(String fromId, String targetId, String contentData) {
        XHIMMessage m = new XHIMMessage();
        m.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        m.contentData = contentData;
        m.fromId = fromId;
        m.targetId = targetId;
        m.time = new Date().getTime();
        m.msgIndex = msgIndexCounter++;
        return m;
    }

    public static XHIMMessage createCustomMessage(String fromId, String targetId, String contentData) {
        XHIMMessage m = new XHIMMessage();
        m.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        m.contentData = contentData;
        m.fromId = fromId;
        m.targetId = targetId;
        m.time = new Date().getTime();
        m.msgIndex = msgIndexCounter++;
        return m;
    }

    /**
     * contentData is the empty string rather than null, so toJson still writes the key.
     */
    public static XHIMMessage createControlMessage(String fromId,String targetId,int code){
        XHIMMessage m = new XHIMMessage();
        m.type = StarIMMessageType.MSG_TYPE_CONTROL;
        m.code = code;
        m.contentData = "";
        m.fromId = fromId;
        m.targetId = targetId;
        m.time = new Date().getTime();
        m.msgIndex = msgIndexCounter++;
        return m;
    }

    public static XHIMMessage createAtMessage(String fromId,String targetId,String atList,String contentData){
        XHIMMessage m = new XHIMMessage();
        m.type = StarIMMessageType.MSG_TYPE_CUSTOMER;
        m.contentData = contentData;
        m.fromId = fromId;
        m.targetId = targetId;
        m.atList = atList;
        m.time = new Date().getTime();
        m.msgIndex = msgIndexCounter++;
        return m;
    }

    /**
     * For the two call codes, contentData becomes JSON holding the schedule type, server, port and
     * ts. For any other code, data is ignored and contentData is empty.
     */
    public static XHIMMessage createScheduleControlMessage(String fromId, String targetId, int code, Object data) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CONTROL;
        msg.code = code;
        // For the two call codes data must be a StarScheduleInfo: another type throws
        // ClassCastException, and null throws NullPointerException.
        if (code == StarIMMessageType.CONTROL_CODE_VOIP_CALL || code == StarIMMessageType.CONTROL_CODE_VOIP_CALL_AUDIO) {
            StarScheduleInfo scheduleInfo = (StarScheduleInfo)data;
            JSONObject contentJson = new JSONObject();
            try {
                contentJson.put("VoIP_protocal_type", scheduleInfo.scheduleType);
                contentJson.put("VoIP_server_IP", scheduleInfo.scheduleServer);
                contentJson.put("VoIP_server_Port", scheduleInfo.schedulePort);
                contentJson.put("ts", scheduleInfo.ts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even after a JSONException, so the keys added before the failure are still
            // sent.
            msg.contentData = contentJson.toString();
        } else {
            msg.contentData = "";
        }
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }

    /**
     * Any object becomes contentData through toString, so a JSONObject becomes its JSON text. Null
     * data leaves contentData null, and toJson then omits it.
     */
    public static XHIMMessage createControlMessageWithData(String fromId, String targetId, int code, Object data) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = StarIMMessageType.MSG_TYPE_CONTROL;
        msg.code = code;
        if (data != null) {
            msg.contentData = data.toString();
        }
        msg.fromId = fromId;
        msg.targetId = targetId;
        msg.time = new Date().getTime();
        msg.msgIndex = msgIndexCounter++;
        return msg;
    }
}
