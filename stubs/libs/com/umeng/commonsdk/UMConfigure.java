// Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk), which no registry here serves:
// there is no Umeng service to register with, so init records nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
