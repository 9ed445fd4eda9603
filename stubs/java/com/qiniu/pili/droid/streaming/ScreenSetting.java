// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): the screen capture size.
package com.qiniu.pili.droid.streaming;

public class ScreenSetting {
    private int width;
    private int height;
    private int dpi;

    public ScreenSetting setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ScreenSetting setDpi(int dpi) {
        this.dpi = dpi;
        return this;
    }
}
