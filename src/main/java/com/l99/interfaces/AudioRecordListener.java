/*
 * Callbacks for an audio recording's start, completion, re-record, minimum duration and volume.
 */
package com.l99.interfaces;

public interface AudioRecordListener {
    void onRecordComplete(int duration, String path);

    void onReRecord();

    void onRecordStart();

    void onMinDurationReached();

    void onVolumeChanged(int volume);
}
