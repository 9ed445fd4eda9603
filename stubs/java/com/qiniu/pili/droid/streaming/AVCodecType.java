// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the codec choice.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType { SW_VIDEO_WITH_SW_AUDIO_CODEC, HW_VIDEO_WITH_HW_AUDIO_CODEC }
