// Stand-in for Umeng push (com.umeng.message), which no registry here serves: Umeng's push
// servers cannot be reached, so nothing is ever pushed. Every call answers success through the
// callback it is handed, on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // This device's token, made here since no push server hands one out.
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void onAppStart() {
    }

    public void enable(final IUmengCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void disable(final IUmengCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void setAlias(final String alias, final String aliasType, final UTrack.ICallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(true, "alias " + aliasType + ":" + alias);
            }
        });
    }
}
