/*
 * Holds one IM message and serialises it to a JSON string; StarIMMessageReader reads back only
 * type, code, contentData, atList and time, not the ids or msgIndex.
 */
package com.selrobex.starrtcsdk.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本SDK中消息传递的协议，所有消息逐渐全部都要尽快封装到本类中
 * 尽量实现messageBuilder获取消息，MessageReader解析消息的功能
 * 只在必要情况下，直接修改StarIMMessage中的值
 */
public class StarIMMessage {
    public String fromId;
    public String targetId;
    public long time;
    public int msgIndex;

    public int type;
    public int code;
    public String contentData;
    public String atList;

    /**
     * Builds the JSON with one key per field; org.json drops a key whose value is null, and a
     * JSONException is only printed, so the returned string may lack keys.
     */
    public String toJson(){
        JSONObject jb = new JSONObject();
        try {
            jb.put("fromId", fromId);
            jb.put("targetId", targetId);
            jb.put("time", time);
            jb.put("msgIndex", msgIndex);
            jb.put("type", type);
            jb.put("code", code);
            jb.put("contentData", contentData);
            if(atList!=null){
                jb.put("atList", atList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
