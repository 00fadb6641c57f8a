package com.selrobex.starrtcsdk.live;

import com.selrobex.starrtcsdk.player.StarPlayer;

/**
 * Links a user id and upId to the player that shows its video.
 */
public class StarLiveUserInfo {
    public String userId;
    public int upId;
    public StarPlayer videoView;
}
