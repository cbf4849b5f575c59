// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: an SSL
// error of the platform WebView; the app reads nothing of it.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
