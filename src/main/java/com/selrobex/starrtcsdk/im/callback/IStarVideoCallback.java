/*
 * Reports that a video component was created, or an integer error code.
 */
package com.selrobex.starrtcsdk.im.callback;

public interface IStarVideoCallback {
    void onCreated();
    void onError(int code);
}
