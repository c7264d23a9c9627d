/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * runtime permission checks.
 */
package com.kcode.lib.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /** Whether the app may draw over other apps. */
    public static boolean hasOverLays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Whether the app has all-files access (always before Android 11): the app-op allowed, or left
     * at its default with MANAGE_EXTERNAL_STORAGE granted, as Environment.isExternalStorageManager
     * decides.
     */
    public static boolean hasManageExternalStorage(Context context) {
        if (!isAndroid11()) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT
                && ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /** True when the permission is not held yet and has to be asked for. */
    public static boolean showRequestPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes a permission answer on: onPermissionGranted(requestCode) when every permission was
     * granted, else onPermissionNotGranted(). An interrupted request (no results) passes nothing.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                grant.onPermissionNotGranted();
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionNotGranted();
    }
}
