/*
 * Shows toasts from a string resource or from literal text. They are short by default, and only
 * the flag overload can make them long.
 */
package com.qualetro.lib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        show(context, resId, false);
    }

    public static void show(Context context, int resId, boolean longTime) {
        Toast.makeText(context, resId, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
