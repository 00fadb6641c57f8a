/*
 * Bundles fixed audio and video encoding settings for live streaming; only the preview width and
 * height can be changed.
 */
package com.selrobex.starrtcsdk.live;

public class StarLiveConfig {
    //音频
    public final int audioSampleRateInHz = 16000;         // 录音采样率(Hz)
    public final int channels = 1;                        // 声道数
    public final int audioBitRate = 32 * 1;               // 录音质量

    // 音频解码参数
    public final int channelOut = 0x10;                   // Notice:解码出的声道数
    public final int pcmBitsOut = 2;                      // Notice:解码出的音频硬件每次能接收的音频数据位宽

    //视频
    public final int videoFps = 15;                       // 帧
    public final int videoBitRate =  400;                 // 码率
    public final int frameRate = 10000 * 2;

    public final int uploadGapTs = 66;

    /**
     * The default preview size is 640 by 480, a 4:3 frame.
     */
    public int previewW = 640;
    public int previewH = 480;
}
