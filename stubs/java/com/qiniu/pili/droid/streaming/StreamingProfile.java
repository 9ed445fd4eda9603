// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the stream's target and encoding settings, kept as given.
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import org.json.JSONObject;

/**
 * Keeps only the stream given to setStream; every other setter and every nested profile
 * constructor drops its arguments, unlike the Qiniu SDK, where these settings shape encoding,
 * bitrate and sending.
 */
public class StreamingProfile {
    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public enum BitrateAdjustMode { Auto, Manual, Disable }

    public static class Stream {
        private final JSONObject json;

        public Stream(JSONObject json) {
            this.json = json;
        }
    }

    public static class StreamStatus {
        public int totalAVBitrate;
        public int audioFps;
        public int videoFps;
    }

    public static class StreamStatusConfig {
        public StreamStatusConfig(int intervalSeconds) {
        }
    }

    public static class SendingBufferProfile {
        public SendingBufferProfile(float low, float high, float durationLimit, long lowThresholdTimeout) {
        }
    }

    public static class AudioProfile {
        public AudioProfile(int sampleRate, int bitrate) {
        }
    }

    public static class VideoProfile {
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
        }
    }

    public static class AVProfile {
        public AVProfile(VideoProfile video, AudioProfile audio) {
        }
    }

    private Stream stream;

    public StreamingProfile setStream(Stream stream) { this.stream = stream; return this; }
    public StreamingProfile setVideoQuality(int quality) { return this; }
    public StreamingProfile setAudioQuality(int quality) { return this; }
    public StreamingProfile setEncodingSizeLevel(int level) { return this; }
    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) { return this; }
    public StreamingProfile setDnsManager(DnsManager dnsManager) { return this; }
    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) { return this; }
    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) { return this; }
    public StreamingProfile setPictureStreamingFps(float fps) { return this; }
    public StreamingProfile setPictureStreamingResourceId(int resId) { return this; }
    public StreamingProfile setPreferredVideoEncodingSize(int width, int height) { return this; }
    public StreamingProfile setAVProfile(AVProfile profile) { return this; }
    public StreamingProfile setBitrateAdjustMode(BitrateAdjustMode mode) { return this; }
}
