/*
 * Runs runtime permission requests with listener callbacks. requestPermissions either calls back
 * at once when everything is granted, or stores the listener under its request code and asks the
 * system for the missing permissions. The host activity forwards its result to
 * onRequestPermissionsResult, which takes the stored listener out and reports either success or
 * the denied names. The listener map is static and shared by every caller, so requests waiting at
 * the same time need different codes.
 */
package com.zaldanor.qinziparent.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查、申请，并把申请结果交给申请时传入的监听。
 * 页面在onRequestPermissionsResult里调用PermissionUtils.onRequestPermissionsResult转交结果。
 */
public class PermissionUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions);
    }

    /**
     * 正在等结果的申请，按请求码存放
     */
    private static final SparseArray<OnPermissionListener> listeners = new SparseArray<>();

    /**
     * 权限状态：PackageManager.PERMISSION_GRANTED或PERMISSION_DENIED
     */
    public static int onCheckPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 申请权限。都已授予时直接回调onPermissionGranted；否则向系统申请没有授予的那些（context须是Activity），
     * 结果经onRequestPermissionsResult回调。
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        String[] denied = getDeniedPermissions(context, permissions);
        if (denied.length == 0) {
            // Nothing is stored when everything is already granted, so no result will be routed
            // for this code.
            listener.onPermissionGranted();
            return;
        }
        listeners.put(requestCode, listener);
        // The context must be an Activity, or this cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, denied, requestCode);
    }

    /**
     * 把系统的申请结果交给该请求码的监听。没有这个请求码的申请时什么也不做。
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        OnPermissionListener listener = listeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // Removing the entry before calling back lets each listener fire at most once per request.
        listeners.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as denied, so a short grantResults array cannot report
            // success.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array, which the system can deliver for a cancelled request, is
        // reported through onPermissionDenied with an empty array.
        if (permissions.length > 0 && denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[denied.size()]));
        }
    }

    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (onCheckPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }
}
