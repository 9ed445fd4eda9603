// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk, not served on Maven Central): there is no
// feedback service here; the extra info is kept and the feedback screen is not opened.
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

public class FeedbackAPI {
    private static JSONObject appExtInfo;

    private FeedbackAPI() {
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
    }
}
