// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the microphone settings.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    private boolean bluetoothScoEnabled;

    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        bluetoothScoEnabled = enabled;
        return this;
    }
}
