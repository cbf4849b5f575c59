// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: the
// answer to a page's alert or confirm, handed on to the platform's android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
