package com.selrobex.starrtcsdk.im.callback;

/**
 * 消息回调
 * 返回两个数据一个boolean一个msgindex
 * boolean 标示消息是否成功
 * msgindex 消息index，本地生产的唯一标示
*/
public interface IStarMessageStatusCallback {
    /**
     * Outcomes are keyed by msgindex, so match it to the index of the sent message.
     */
    void callback(int msgindex, boolean success, String msg);
}
