/*
 * Defines byte markers for the small and big stream size configurations.
 */
package com.selrobex.starrtcsdk.live;

public class StarLiveVideoSizeConfigType {
    public static final byte LIVE_STREAM_CONFIG_SMALL_BYTE = 0x01;
    public static final byte LIVE_STREAM_CONFIG_BIG_BYTE = 0x02;
}
