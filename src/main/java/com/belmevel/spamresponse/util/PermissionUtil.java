package com.belmevel.spamresponse.util;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionUtil {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PERMISSION_GRANTED, PERMISSION_DENIED_APP_OP, PERMISSION_DENIED})
    public @interface PermissionStatus {
    }

    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED_APP_OP = -2;
    public static final int PERMISSION_DENIED = -1;

    /**
     * Before Android M permissions are granted at install, so the result is always
     * PERMISSION_GRANTED there.
     */
    public static int getPermissionStatus(Activity mContext, String permission) {
        //1. Check if app has the permission. If yes go to (3) else go to (2)
        boolean hasPermission;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Compares against the local PERMISSION_GRANTED, which works because it holds the same
            // 0 as PackageManager.PERMISSION_GRANTED.
            hasPermission = (ContextCompat.checkSelfPermission(mContext, permission) == PERMISSION_GRANTED);
            if (!hasPermission) {

                //2. The user hasn't granted permission (What if user went to Settings > App and denied
                // But app has not (re)asked for same. In this case we need to handle the scenario)
                //4.
                // (A) Permission has been denied before. At this point we should show a dialog
                // user explaining why we need the permission and then again request for it
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                    return PERMISSION_DENIED;
                } else {
                    // (B) Permission has been denied previously by the user with never ask again checked.
                    // At this point we should show a dialog telling the user go to Settings > App > Permission
                    // and enable the permission. This is also the situation when the user first runs
                    // the app.
                    return PERMISSION_DENIED_APP_OP;

                }
            } else {
                return PERMISSION_GRANTED;
            }
        }
        return PERMISSION_GRANTED;
    }
}
