/*
 * Checks a set of runtime permissions and asks the system only for the ones not yet granted,
 * returning true only when none are missing.
 */
package com.zaldanor.qinziparent.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */
public class PermissionUtil {

    /**
     * 权限都已授予时返回true；否则向系统申请没有授予的那些并返回false，结果回到activity的onRequestPermissionsResult。
     */
    public static boolean requestPerssions(Activity activity, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With no permissions passed, the list stays empty, so the result is true and no request
        // is made.
        if (denied.isEmpty()) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with this
        // requestCode; false here only means a request was started.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }
}
