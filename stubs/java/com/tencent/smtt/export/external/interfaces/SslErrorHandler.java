// Stand-in for Tencent X5's SslErrorHandler (the X5 SDK is not served on Maven Central): answers a
// certificate error by going on or cancelling.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
