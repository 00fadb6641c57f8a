/*
 * Turns received JSON text into an XHIMMessage, reading each known key only if it is present. The
 * two overloads differ only in the time used when the JSON has no time key. A JSONException is
 * printed and swallowed: fields set before it stay, and the rest keep their defaults. targetId and
 * msgIndex are never read.
 */
package com.selrobex.starrtcsdk.core.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class StarIMMessageReader {

    /**
     * timeStr goes through Long.parseLong, whose NumberFormatException is not caught here, so it
     * reaches the caller.
     */
    public static XHIMMessage parseMessage(String s, String timeStr) {
        XHIMMessage msg = new XHIMMessage();
        try {
            JSONObject obj = new JSONObject(s);
            if (obj.has("type")) msg.type = obj.getInt("type");
            if (obj.has("code")) msg.code = obj.getInt("code");
            if (obj.has("contentData")) msg.contentData = obj.getString("contentData");
            if (obj.has("atList")) msg.atList = obj.getString("atList");
            if (obj.has("fromId")) msg.fromId = obj.getString("fromId");
            if (obj.has("time")) {
                msg.time = obj.getLong("time");
            } else {
                msg.time = Long.parseLong(timeStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For text that is not JSON this returns type 0, which is the MSG_TYPE_CONTROL value, with
        // code 0.
        return msg;
    }

    public static XHIMMessage parseMessage(String s, long ts) {
        XHIMMessage msg = new XHIMMessage();
        try {
            JSONObject obj = new JSONObject(s);
            if (obj.has("type")) msg.type = obj.getInt("type");
            if (obj.has("code")) msg.code = obj.getInt("code");
            if (obj.has("contentData")) msg.contentData = obj.getString("contentData");
            if (obj.has("atList")) msg.atList = obj.getString("atList");
            if (obj.has("fromId")) msg.fromId = obj.getString("fromId");
            if (obj.has("time")) {
                msg.time = obj.getLong("time");
            } else {
                msg.time = ts;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
