// Stand-in for the walle-style channel reader (com.leon.channel, not served on Maven Central): this build
// carries no channel block in its APK, so the channel is unknown (null), as the library answers then.
package com.leon.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
