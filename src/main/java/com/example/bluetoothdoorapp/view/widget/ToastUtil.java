/*
 * Static helpers that create and show a Toast right away, either with the short duration or with
 * the long duration.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Show toast message
     *
     * @param message message
     */
    public static void show(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as show, but the message stays on screen for Toast.LENGTH_LONG.
     */
    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
