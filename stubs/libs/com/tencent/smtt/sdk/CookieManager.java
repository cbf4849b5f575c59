// Stand-in for the Tencent X5 browser (com.tencent.smtt), which no registry here serves: the
// cookies go to the platform's android.webkit.CookieManager, which the platform WebView sends.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    private final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }
}
