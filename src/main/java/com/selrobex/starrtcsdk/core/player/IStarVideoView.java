package com.selrobex.starrtcsdk.core.player;

/**
 *  StarPlayer中的渲染View是一个视频渲染View(后文简称渲染View)，其中包含实际完成渲染的SurfaceView，
 *  渲染View内需要根据StarPlayer传递的状态信息来管理和调用SurfaceView，因此制定该接口。
 */

public interface IStarVideoView {
    /**
     * 添加内置SurfaceView创建的回调，交由渲染View分发。
     * @param starVideoCallback
     */
    void addCallback(IStarVideoCallback starVideoCallback);

    /**
     * 添加内置SurfaceView大小变化的回调，交由渲染View分发。
     * @param mVideoChangeCallback
     */
    void addChangeCallback(IStarVideoChangeCallback mVideoChangeCallback);

    /**
     * 获取内置SurfaceView 的ID。
     * @return SurfaceViewID
     */
    int getViewId();

    /**
     * 设置内置SurfaceView是否置于顶层。
     * @param OnTop 是否置于顶层。
     */
    void setZOrderOnTop(boolean OnTop);

    /**
     * 设置内置SurfaceView是否作为媒体覆盖层。
     * @param isMediaOverlay 是否作为媒体覆盖层。
     */
    void setZOrderMediaOverlay(boolean isMediaOverlay);

    /**
     * 告知内置SurfaceView目前需要显示用户的ID。
     * @param keepWatchId 显示用户的ID。
     */
    public void setKeepWatchId(int keepWatchId);

    /**
     * 告知内置SurfaceView目前需要显示画面的宽和高。
     * @param width
     * @param height
     * @param scaleType
     */
    void setScaleType(int width, int height, StarPlayerScaleType scaleType);

    /**
     * 告知内置SurfaceView需要释放。
     */
    void release();
}
