package com.selrobex.starrtcsdk.core.live;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Links a user id and the uploader's id to the player that shows its video. upId and watchId
 * both hold the uploader's id: removal matches watchId, resizing matches upId.
 */
public class StarLiveUserInfo {
    public String userId;
    public int upId;
    public int watchId;
    public StarPlayer player;
}
