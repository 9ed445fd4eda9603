/*
 * Builds a URL by adding URI-encoded content as a content parameter to a base URL.
 */
package com.l99.notify;

import android.net.Uri;
import android.text.TextUtils;

public class ContentUrlBuilder {
    private final String url;

    public ContentUrlBuilder(final String content, final String baseUrl) {
        // An empty or null base URL is kept as is and the content is dropped; base "x?a=1" with "a
        // b" gives "x?a=1&content=a%20b".
        url = !TextUtils.isEmpty(baseUrl) ? baseUrl + "&content=" + Uri.encode(content) : baseUrl;
    }

    public String getUrl() {
        return url;
    }
}
