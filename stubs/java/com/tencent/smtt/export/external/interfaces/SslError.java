// Stand-in for Tencent X5's SslError (the X5 SDK is not served on Maven Central): the certificate error
// of a page.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();

    String getUrl();
}
