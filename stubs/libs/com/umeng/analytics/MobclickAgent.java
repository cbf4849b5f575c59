// Stand-in for Umeng analytics (com.umeng.analytics), which no registry here serves: the app's
// page and event counts are reported to Umeng's servers, which cannot be reached, so every call
// records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
