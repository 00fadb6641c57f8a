/*
 * Fixed audio format values: 32-bit width, one channel, 16000 Hz.
 */
package com.selrobex.starrtcsdk.core.live;

public class StarAudioConfig {
    public final int bitWidth = 32;
    public final int channels = 1;
    public final int sampleRate = 16000;
}
