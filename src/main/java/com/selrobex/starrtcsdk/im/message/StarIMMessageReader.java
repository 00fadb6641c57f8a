/*
 * Turns a JSON string back into a StarIMMessage, with two overloads that differ only in how the
 * fallback time is given. fromId, targetId and msgIndex are never set here and stay at their
 * defaults.
 */
package com.selrobex.starrtcsdk.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class StarIMMessageReader {

    /**
     * Missing keys leave fields at null or 0; if content is not valid JSON, the JSONException is
     * printed and a message with time 0 is returned. The fallback goes through Long.parseLong,
     * whose NumberFormatException is not caught.
     */
    public static StarIMMessage decode(String content, String messageTime){
        StarIMMessage message = new StarIMMessage();
        try {
            JSONObject jb = new JSONObject(content);
            if(jb.has("type")){
                message.type = jb.getInt("type");
            }
            if(jb.has("code")){
                message.code = jb.getInt("code");
            }
            if(jb.has("contentData")){
                message.contentData = jb.getString("contentData");
            }
            if(jb.has("atList")){
                message.atList = jb.getString("atList");
            }
            if(jb.has("time")){
                message.time = jb.getLong("time");
            }else{
                message.time = Long.parseLong(messageTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static StarIMMessage decode(String content, long messageTime){
        StarIMMessage message = new StarIMMessage();
        try {
            JSONObject jb = new JSONObject(content);
            if(jb.has("type")){
                message.type = jb.getInt("type");
            }
            if(jb.has("code")){
                message.code = jb.getInt("code");
            }
            if(jb.has("contentData")){
                message.contentData = jb.getString("contentData");
            }
            if(jb.has("atList")){
                message.atList = jb.getString("atList");
            }
            if(jb.has("time")){
                message.time = jb.getLong("time");
            }else{
                // The fallback applies only when the JSON has no time key; for example, content
                // without time and messageTime 42 gives time 42.
                message.time = messageTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

}
