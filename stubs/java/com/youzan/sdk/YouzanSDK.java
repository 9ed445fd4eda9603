// Stand-in for the Youzan shop SDK (com.youzan.sdk, not served on Maven Central): there is no shop session here, so logging out has nothing to clear.
package com.youzan.sdk;

import android.content.Context;

public class YouzanSDK {
    private YouzanSDK() {
    }

    public static void userLogout(Context context) {
    }
}
