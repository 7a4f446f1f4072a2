/*
 * Sets a saved picture as the system wallpaper and reports the outcome in a toast or a
 * notification. The two parts work apart: notifyResult judges success only by whether the file
 * exists, not by what setWallpaper returned.
 */
package com.qualetro.cooldp.util;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.qualetro.cooldp.R;
import com.qualetro.lib.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperUtils {
    public static boolean setWallpaper(Context context, File file) {
        // Fails without a toast.
        return setWallpaper(context, file, false);
    }

    /**
     * Sets the picture file as the system wallpaper.
     *
     * @param showToast toast the failure
     * @return true on success
     */
    public static boolean setWallpaper(Context context, File file, boolean showToast) {
        boolean done = false;
        // A null or missing file goes straight to the failure path.
        if (file != null && file.exists()) {
            // The stream is closed whether or not setStream throws.
            try (InputStream in = new FileInputStream(file)) {
                WallpaperManager.getInstance(context).setStream(in);
                done = true;
            } catch (IOException e) {
                // An I/O failure is printed and becomes a false return rather than an exception.
                e.printStackTrace();
            }
        }
        if (showToast && !done) {
            ToastUtils.show(context, R.string.toast_set_wp_failed);
        }
        return done;
    }

    /**
     * Posts a notification saying whether the day's wallpaper was had.
     *
     * @param sound play the default notification sound
     */
    public static void notifyResult(Context context, File file, boolean sound) {
        // True for any existing file, even one the wallpaper call failed on.
        boolean done = file != null && file.exists();
        // Posted under id 1, so each result replaces the previous notification; tapping it
        // dismisses it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(
                        done ? R.string.notify_wp_set : R.string.notify_wp_failed))
                .setAutoCancel(true);
        if (sound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1, builder.build());
    }
}
