// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: the
// answer to an SSL error, handed on to the platform's android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void cancel();
}
