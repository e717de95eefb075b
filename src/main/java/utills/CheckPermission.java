/*
 * Holds an activity to test runtime permissions against; permissionSet tells whether any given
 * permission is still missing.
 */
package utills;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限
 */
public class CheckPermission {
    private final Activity activity;

    public CheckPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return 有任何一个权限还没有授予时为 true
     */
    public boolean permissionSet(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns false, meaning nothing
        // needs requesting.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
