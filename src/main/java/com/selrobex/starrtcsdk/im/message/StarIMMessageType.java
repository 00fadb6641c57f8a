/*
 * Groups integer codes for delivery modes, message kinds and VoIP control signals.
 */
package com.selrobex.starrtcsdk.im.message;

/**
 * 本SDK中消息类型
 */
public class StarIMMessageType {
    public static final int MSG_SEND_TYPE_ON_LINE_NO_PUSH = 0;      //在线，不推送
    public static final int MSG_SEND_TYPE_OFF_LINE_NO_PUSH = 1;     //离线，不推送
    public static final int MSG_SEND_TYPE_OFF_LINE_PUSH = 2;        //离线，推送
    public static final int MSG_SEND_TYPE_ON_LINE_PUSH = 3;         //在线，推送

    /**
     * These kinds share the values 0 and 1 with the delivery modes above, so a value alone does
     * not show which set it belongs to; builders store the kind in StarIMMessage.type.
     */
    public static final int MSG_TYPE_CONTROL= 0;                //控制信令
    public static final int MSG_TYPE_CUSTOMER = 1;              //其他信令

    //具体控制的信令
    public static final int CONTROL_CODE_VOIP_CALL= 1000;          //呼叫
    public static final int CONTROL_CODE_VOIP_REFUSE = 1001;       //拒绝
    public static final int CONTROL_CODE_VOIP_HANGUP = 1002;       //挂断
    public static final int CONTROL_CODE_VOIP_BUSY = 1003;         //忙线
    public static final int CONTROL_CODE_VOIP_CONNECT= 1004;       //接源接入

}
