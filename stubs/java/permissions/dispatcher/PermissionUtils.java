// Stand-in for the PermissionsDispatcher library's PermissionUtils: the checks the generated
// dispatcher calls.
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** 全部权限都已授予时返回 true */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // This stub checks every permission, whereas PermissionsDispatcher skips permissions newer
        // than the device's API level and counts them as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** 请求结果全部为 GRANTED 时返回 true；空结果（请求被打断）视为未授予 */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
