// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: the
// cookies go to the platform's android.webkit.CookieManager, which the platform WebView sends.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}
