// Stand-in: replaces the permission callback (OnPermissionCallback) of the XXPermissions library;
// no registry serves this build of it.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Granted: all of them when all is true, else the granted part. */
    void onGranted(List<String> permissions, boolean all);

    /** Denied; never is always false here, nothing is asked for that could be refused for good. */
    void onDenied(List<String> permissions, boolean never);
}
