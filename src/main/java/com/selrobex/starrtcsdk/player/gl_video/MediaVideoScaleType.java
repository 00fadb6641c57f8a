/*
 * Integer scale type codes 0 to 4, one for each draw mode, held as static fields.
 */
package com.selrobex.starrtcsdk.player.gl_video;

public class MediaVideoScaleType {
    public static int DRAW_TYPE_TOP = 0;
    public static int DRAW_TYPE_BOTTOM = 1;
    public static int DRAW_TYPEDRAW_TYPE_CENTER_TOP = 2;
    public static int DRAW_TYPE_STRETCH = 3;
    public static int DRAW_TYPE_TOTAL_GRAPH = 4;
}
