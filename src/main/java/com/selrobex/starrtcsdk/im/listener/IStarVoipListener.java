/*
 * Receives VoIP call events; the five message-carrying methods parallel the VoIP control codes in
 * StarIMMessageType, while errors, stop and the remote view size arrive separately.
 */
package com.selrobex.starrtcsdk.im.listener;

import com.selrobex.starrtcsdk.im.message.StarIMMessage;

public interface IStarVoipListener {
    public void onCalling(StarIMMessage message);
    public void onRefused(StarIMMessage message);
    public void onHangup(StarIMMessage message);
    public void onBusy(StarIMMessage message);
    public void onConnect(StarIMMessage message);
    public void onError(String message);
    public void onStop(String message);
    public void onGotTargetViewSize(int w, int h);
}
