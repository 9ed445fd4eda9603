// Stand-in for Tencent X5's WebChromeClient (the X5 SDK is not served on Maven Central): the app sets a plain
// one, which the platform's default chrome client serves.
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
