/*
 * Small static helpers for network state, colors, pixel sizes and file names; each works
 * independently of the others.
 */
package com.qualetro.cooldp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

public class CommonUtils {
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which both checks below treat as offline.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The extension after the last ".", with the dot when withDot; null when there is none.
     */
    public static String getFileExt(String fileName, boolean withDot) {
        // A null name takes the same path as a name without a dot. For "a.b.gif" the last dot
        // gives ".gif" or "gif", and "a." gives "." or "".
        int index = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        return fileName.substring(withDot ? index : index + 1);
    }

    /**
     * Replaces the characters that a file name can't hold.
     */
    public static String toSafeFileName(String name) {
        // Each listed character becomes one "-", so "a/b:c" gives "a-b-c" and the length stays the
        // same.
        return name.replaceAll("[\\\\/:*?\"<>|]", "-");
    }
}
