/*
 * Declares peer-to-peer calls in the same way as IXHVoipManager: views come from setupView, a call
 * is placed with call or accepted by callId, and it ends through cancel, refuse or hangup. There
 * is no audioCall and no media type getter, and exit is added.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHVoipP2PManager {
    void clear();

    void addListener(IXHVoipP2PManagerListener listener);

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum);

    void switchCamera();

    void switchCamera(int id);

    /**
     * Takes a local and a remote StarPlayer plus a callback.
     */
    void setupView(StarPlayer localPlayer, StarPlayer remotePlayer, IXHResultCallback cb);


    void call(final Context context, final String toUserId, IXHResultCallback cb);


    /**
     * cancel, refuse and hangup take no call id, only the callback.
     */
    void cancel(IXHResultCallback cb);


    /**
     * Names the call by callId and needs a Context.
     */
    void accept(final Context context, final String callId, final IXHResultCallback cb);


    void refuse(IXHResultCallback cb);


    void hangup(IXHResultCallback cb);


    void setAudioEnable(Boolean ischeck);


    void setVideoEnable(Boolean ischeck);


    /**
     * Takes neither arguments nor a callback.
     */
    void exit();
}
