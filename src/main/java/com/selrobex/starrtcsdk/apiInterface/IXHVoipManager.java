/*
 * Declares one-to-one calls. Views are set with setupView, calls are placed with call or
 * audioCall, and an incoming call is accepted by callId. The call then ends through cancel, refuse
 * or hangup, and audio or video can be toggled during it. The media type can be set and read back.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

@KeepMe
public interface IXHVoipManager {
    void clear();

    void addListener(IXHVoipManagerListener listener);

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum rtcMediaEnum);

    XHConstants.XHRtcMediaTypeEnum getRtcMediaType();

    void switchCamera();

    void switchCamera(int id);

    /**
     * Takes a local and a remote StarPlayer and reports through cb.
     */
    void setupView(StarPlayer localPlayer, StarPlayer remotePlayer, IXHResultCallback cb);


    /**
     * call and audioCall take the same Context, toUserId and callback; they differ only in name.
     */
    void call(final Context context, final String toUserId, IXHResultCallback cb);


    void audioCall(final Context context, final String toUserId, final IXHResultCallback cb);


    /**
     * cancel, refuse and hangup take no call id, only the callback.
     */
    void cancel(IXHResultCallback cb);


    /**
     * Unlike cancel, refuse and hangup, accept names the call by callId and also needs a Context.
     */
    void accept(final Context context, final String callId, final IXHResultCallback cb);


    void refuse(IXHResultCallback cb);


    void hangup(IXHResultCallback cb);


    /**
     * setAudioEnable and setVideoEnable take a boxed Boolean and have no callback.
     */
    void setAudioEnable(Boolean ischeck);


    void setVideoEnable(Boolean ischeck);
}
