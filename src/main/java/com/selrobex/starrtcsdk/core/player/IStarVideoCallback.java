package com.selrobex.starrtcsdk.core.player;

/**
 * Receives the creation result, or an error code on failure.
 */
public interface IStarVideoCallback {
    /**
     * 创建成功后回调
     */
    void onCreated();
    /**
     * 发生错误时回调
     * @param error 错误码
     */
    void onError(int error);
}
