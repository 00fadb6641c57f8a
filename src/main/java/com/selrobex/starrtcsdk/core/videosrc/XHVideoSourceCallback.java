/*
 * Pass-through frame hook that returns each video and audio frame unchanged; a subclass overrides
 * a method to change that kind of frame.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class XHVideoSourceCallback {
    public StarVideoData onVideoFrame(StarVideoData videoData){
        return videoData;
    }

    public StarAudioData onAudioFrame(StarAudioData audioData){
        return audioData;
    }
}
