// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves: the WeChat app
// keys are for WeChat's servers, which cannot be reached; the sign-in stand-in needs none, so
// this records nothing.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
