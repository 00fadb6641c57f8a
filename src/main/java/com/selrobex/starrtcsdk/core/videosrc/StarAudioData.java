package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * length bytes of 16-bit PCM in data, at the StarAudioConfig rate and channels.
 */
@KeepMe
public class StarAudioData {
    public byte[] data;
    public int length;
}
