package com.l99.notify;

/**
 * Posted once the video call settings were read.
 */
public class VideoCallSettingReadEvent {
}
