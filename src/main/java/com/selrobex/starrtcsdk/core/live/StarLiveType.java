/*
 * Enumerates four room kinds: chat, meeting, live and super rooms.
 */
package com.selrobex.starrtcsdk.core.live;

public enum StarLiveType {
    chatRoom,
    meetingRoom,
    liveRoom,
    superRoom
}
