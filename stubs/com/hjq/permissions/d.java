// Stand-in: replaces the permission callback (OnPermissionCallback) of the XXPermissions library,
// whose obfuscated name the app calls; no registry serves this build of it.
package com.hjq.permissions;

import java.util.List;

public interface d {

    /** Granted: all of them when all is true, else the granted part. */
    void a(List<String> permissions, boolean all);

    /** Denied; never is always false here, nothing is asked for that could be refused for good. */
    void b(List<String> permissions, boolean never);
}
