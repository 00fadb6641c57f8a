package com.selrobex.starrtcsdk.core.im.callback;

/**
 * 本SDK中最底层回调接口
 * 返回一个Boolean和两个String
 * Boolean返回是否成功
 * 第一个String返回的是详细描述，若为失败，则为详细错误描述
 * 第二个String返回的为目标Id
 */
public interface IStarCallback {
    /**
     * Success and failure both come here, so check success before using msg.
     */
    void callback(boolean success, String msg, String targetId);
}
