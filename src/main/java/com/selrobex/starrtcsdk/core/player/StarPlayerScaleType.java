package com.selrobex.starrtcsdk.core.player;

/**
 * Order matters: getScaleType returns the ordinal, which is the scale type value 0 to 4 given to
 * the engine.
 */
public enum StarPlayerScaleType {
    DRAW_TYPE_TOP,
    DRAW_TYPE_BOTTOM,
    DRAW_TYPE_CENTER,
    DRAW_TYPE_STRETCH,
    DRAW_TYPE_TOTAL_GRAPH;
}
