// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves: a small working
// replacement over Android's own runtime permission check and request.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * XXPermissions.with(activity).permission(...).request(callback): permissions already held are
 * reported at once; the others are asked for through a headless fragment, and the granted ones are
 * reported when the user answers. Nothing is reported when none is granted.
 */
public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(name);
            } else {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.granted = granted;
        fragment.missing = missing;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /** Asks for the missing permissions once and reports the answer to the callback. */
    public static final class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x4850;
        List<String> granted;
        List<String> missing;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system after the request: its caller is gone.
                detach();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> all = new ArrayList<>(granted);
            boolean allGranted = true;
            for (int i = 0; i < names.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    all.add(names[i]);
                } else {
                    allGranted = false;
                }
            }
            // An empty answer means the request was cancelled.
            allGranted = allGranted && names.length > 0 && Arrays.asList(names).containsAll(missing);
            OnPermissionCallback answer = callback;
            callback = null;
            detach();
            if (!all.isEmpty()) {
                answer.onGranted(all, allGranted);
            }
        }

        private void detach() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
