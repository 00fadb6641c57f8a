package com.selrobex.starrtcsdk.core.player;

/**
 * Told by a video view when its surface is created again or changes, so the owner binds it anew.
 */
public interface IStarVideoChangeCallback {
    void onChanged();
}
