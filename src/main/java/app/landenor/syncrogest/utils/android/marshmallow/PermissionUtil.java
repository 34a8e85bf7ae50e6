package app.landenor.syncrogest.utils.android.marshmallow;

import android.content.pm.PackageManager;

/**
 * Example Permission utility class prepared for checking multiple permissions at once.
 */
public abstract class PermissionUtil {

    /**
     * An empty array, as when the permission request is interrupted, counts as not granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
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
