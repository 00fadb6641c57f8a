/*
 * Keeps a fixed table from engine error id strings to short English descriptions, filled once in
 * the static initializer. getErrorCode returns the description when the string is a key and
 * returns the input itself otherwise.
 */
package com.selrobex.starrtcsdk.socket;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the engine's error ids into readable error texts for the listeners. Other texts, such as
 * a server's own message, and null pass through unchanged.
 */
public class StarErrorCode {
    /**
     * Written only in the static block below; getErrorCode only reads it.
     */
    private static final Map<String, String> descriptions = new HashMap<>();

    static {
        // Keys must match the engine's id strings exactly, because lookups are case-sensitive.
        descriptions.put("MSGSERVER_ERRID_LOGIN_FAILED", "login failed");
        descriptions.put("MSGSERVER_ERRID_NO_AUTH", "not authorized, log in again");
        descriptions.put("MSGSERVER_ERRID_ACTION_PROTOCAL_ERR", "protocol error");
        descriptions.put("MSGSERVER_ERRID_INCORRECT_SERVICE_ADDR", "incorrect service address");
        descriptions.put("MSGSERVER_ERRID_NEEDSENDLIST_MAX_RETRY", "message not sent after the last retry");
        descriptions.put("MSGSERVER_ERRID_DUPLICATE_LOGIN", "logged in on another device");
        descriptions.put("LIVESRC_MOONSERVER_ERRID_PARSE_ERR", "live server could not parse the request");
        descriptions.put("LIVESRC_MOONSERVER_ERRID_CHANNEL_NOT_FOUND", "channel not found");
        descriptions.put("LIVESRC_MOONSERVER_ERRID_CHANNEL_APPLY_UPLOAD_PARAM_NOT_CONSISTENT", "upload parameters do not match the channel");
        descriptions.put("LIVESRC_MOONSERVER_ERRID_DUPLICATE_LOGIN", "channel joined from another device");
        descriptions.put("LIVESRC_MOONSERVER_ERRID_CHANNEL_OVERLOADING", "channel is full");
        descriptions.put("STAR_LIVE_SRC_SCHEDULE_ERRID_IO_ERR", "live schedule server unreachable");
        descriptions.put("STAR_LIVE_VDN_RECONNECT_ERR", "live stream reconnect failed");
        descriptions.put("STAR_CHAT_ROOM_SCHEDULE_ERRID_IO_ERR", "chatroom schedule server unreachable");
    }

    public static String getErrorCode(String errString) {
        // For example, MSGSERVER_ERRID_NO_AUTH comes back as "not authorized, log in again", while
        // a string that is not a key, such as "timeout", comes back as "timeout".
        if (errString == null || !descriptions.containsKey(errString)) {
            return errString;
        }
        return descriptions.get(errString);
    }
}
