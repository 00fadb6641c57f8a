/*
 * Lists the six pairings of a video codec (H.264, H.265 or VP9) with an audio codec (AAC or Opus).
 */
package com.selrobex.starrtcsdk.pusher;

public enum StarMediaEcodeConfigEnum {
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H264_AAC,
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H264_OPUS,
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H265_AAC,
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_H265_OPUS,
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_VP9_AAC,
    STAR_VIDEO_AND_AUDIO_CODEC_CONFIG_VP9_OPUS
}
