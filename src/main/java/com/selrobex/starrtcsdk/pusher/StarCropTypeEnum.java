/*
 * Lists the crop presets, each pairing a big-stream size (368x640 or 720x1280) with either no
 * small stream or one small-stream size from 80x160 to 320x320. The names give width then height,
 * BW/BH for the big stream and SW/SH for the small.
 */
package com.selrobex.starrtcsdk.pusher;

/**
 * Ordinals follow declaration order: the two presets with no small stream are 0 and 1, the 368x640
 * presets with one are 2 to 7, and the 720x1280 ones are 8 to 13.
 */
public enum StarCropTypeEnum {
    STAR_VIDEO_CROP_CONFIG_368BW_640BH_SMALL_NONE,                       //368*640，无小流
    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_SMALL_NONE,                      //720*1280，无小流
    STAR_VIDEO_CROP_CONFIG_368BW_640BH_80SW_160SH,                       //368*640，80*160的小流
    STAR_VIDEO_CROP_CONFIG_368BW_640BH_112SW_160SH,                      //368*640，112*160的小流

    STAR_VIDEO_CROP_CONFIG_368BW_640BH_160SW_160SH ,                       //368*640，160*160的小流
    STAR_VIDEO_CROP_CONFIG_368BW_640BH_176SW_320SH,                        //368*640，176*320的小流

    STAR_VIDEO_CROP_CONFIG_368BW_640BH_240SW_320SH ,                        //368*640，240*320的小流
    STAR_VIDEO_CROP_CONFIG_368BW_640BH_320SW_320SH ,                        //368*640，320*320的小流
    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_80SW_160SH ,                       //720*1280，80*160的小流
    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_112SW_160SH ,                      //720*1280，112*160的小流

    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_160SW_160SH ,                       //720*1280，160*160的小流
    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_176SW_320SH ,                       //720*1280，176*320的小流

    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_240SW_320SH ,                      //720*1280，240*320的小流
    STAR_VIDEO_CROP_CONFIG_720BW_1280BH_320SW_320SH                        //720*1280，320*320的小流
}
