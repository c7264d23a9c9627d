// Stand-in for XXPermissions (com.hjq.permissions), which no registry serves.
package com.hjq.permissions;

import java.util.List;

/** Result of XXPermissions.request: the granted permissions, and whether that is all of them. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);
}
