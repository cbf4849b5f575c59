/*
 * Tracks the foreground activity in a single shared instance. The callbacks from
 * getLifecycleCallbacks set it when an activity is created or resumed, and clear it when that same
 * activity is destroyed. It is held through a WeakReference, so the tracker does not keep a
 * finished activity alive, and readers get null when nothing is held or the activity was
 * collected.
 */
package com.zaldanor.qinziparent.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记录栈顶的Activity。QinziApplication注册getLifecycleCallbacks()，
 * Activity创建和回到前台时成为当前Activity。
 */
public class MyActivityManager {

    private static final MyActivityManager sInstance = new MyActivityManager();

    /**
     * Null before the first callback and after the tracked activity is destroyed.
     */
    private WeakReference<Activity> currentActivity;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    /**
     * 栈顶的Activity，没有时为null
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    private void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        // Each call builds a new callbacks object, but every one of them writes this same instance
        // field.
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Setting it on resume as well means that when a top activity finishes, the one
                // below becomes current again.
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps the destruction of a background activity from clearing
                // the one in front.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
            }
        };
    }
}
