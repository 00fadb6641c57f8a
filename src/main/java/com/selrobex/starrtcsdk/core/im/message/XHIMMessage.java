/*
 * A plain mutable message record, filled by StarIMMessageBuilder or StarIMMessageReader and turned
 * into JSON text by toJson.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.KeepMe;

import org.json.JSONException;
import org.json.JSONObject;

@KeepMe
public class XHIMMessage {
    public long time;
    public int type;

    public int code;
    public String fromId;
    public String targetId;
    public int msgIndex;
    public String contentData;
    public String atList;

    /**
     * org.json drops keys whose value is null, so a null fromId, targetId or contentData is
     * omitted. The numeric fields are always written. The reader ignores targetId and msgIndex on
     * the way back.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fromId", fromId);
            json.put("targetId", targetId);
            json.put("time", time);
            json.put("msgIndex", msgIndex);
            json.put("type", type);
            json.put("code", code);
            json.put("contentData", contentData);
            if (atList != null) json.put("atList", atList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
