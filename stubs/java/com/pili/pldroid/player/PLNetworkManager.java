// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player, not served on Maven Central): the DNS cache service; there is none here, so starting and stopping do nothing.
package com.pili.pldroid.player;

import android.content.Context;

public class PLNetworkManager {
    private static final PLNetworkManager INSTANCE = new PLNetworkManager();

    public static PLNetworkManager getInstance() {
        return INSTANCE;
    }

    public void startDnsCacheService(Context context) throws java.net.UnknownHostException {
    }

    public void stopDnsCacheService(Context context) {
    }
}
