// Stand-in for Qiniu PLDroidMediaStreaming (com.qiniu.pili.droid.streaming, not served on Maven Central): hears a captured frame.
package com.qiniu.pili.droid.streaming;

import android.graphics.Bitmap;

public interface FrameCapturedCallback {
    void onFrameCaptured(Bitmap bmp);
}
