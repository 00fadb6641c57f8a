package com.selrobex.starrtcsdk.player;

/**
 * Order matters: getScaleType returns the ordinal, which matches the MediaVideoScaleType values 0
 * to 4.
 */
public enum StarPlayerScaleType {
    DRAW_TYPE_TOP,
    DRAW_TYPE_BOTTOM,
    DRAW_TYPEDRAW_TYPE_CENTER_TOP,
    DRAW_TYPE_STRETCH,
    DRAW_TYPE_TOTAL_GRAPH;
}
