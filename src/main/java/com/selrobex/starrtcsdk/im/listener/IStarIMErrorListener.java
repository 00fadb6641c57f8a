/*
 * Its single method receives an integer error code with a tag string.
 */
package com.selrobex.starrtcsdk.im.listener;

/**
 * IM层错误回调
 * 当收到错误回调时会收到在SDK层对应的日志信息
 * 当返回值是true时，最终的日志会打印出来
 * 当返回值是false时，不打印最终的日志以便简化SDK层的日志，同时需要你自己打印错误日志
 */


public interface IStarIMErrorListener {
    boolean onError(int errorCode, String tag);
}
