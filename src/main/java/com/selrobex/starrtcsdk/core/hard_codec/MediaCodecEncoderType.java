package com.selrobex.starrtcsdk.core.hard_codec;

/**
 * MediaCodec MIME types of the hardware encoders; DEFAULT is H264.
 */
public class MediaCodecEncoderType {
    public static final String H264 = "video/avc";
    public static final String H265 = "video/hevc";
    public static final String DEFAULT = H264;
}
