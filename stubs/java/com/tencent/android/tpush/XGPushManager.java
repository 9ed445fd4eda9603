// Stand-in for Tencent XG push (not served on Maven Central): there is no push service here, so
// registration fails ("no device"), and no screen is ever opened from a push.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
    private XGPushManager() {
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, -1, "no push service");
        }
    }

    public static void unregisterPush(Context context) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }
}
