/*
 * Declares a two-method callback through which implementers receive StarVideoData frames.
 */
package com.selrobex.starrtcsdk.core.beauty;

public interface IStarBeautyDataCallback {
    /**
     * 美颜的填充数据
     */
    void onFrame(StarVideoData res);

    /**
     * 外部填充数据
     */
    void backfillData(StarVideoData res);
}
