/*
 * Gives the running SDK level and this app's own package details.
 */
package com.qualetro.cooldp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppConfig {
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the app's own package is looked up, and wrapping the exception as unchecked
            // spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
