/*
 * Keeps one static flag that every screen sets in its onResume and clears in its onPause; the
 * context argument is not read.
 */
package com.lanraren.fbaprint.printer.utils;

import android.content.Context;

/**
 * Keeps whether a screen of the app is in front: every screen reports its onResume and onPause.
 */
public class ActivityStateUtils {
    private static boolean inFront = false;

    public static void onResume(Context context) {
        inFront = true;
    }

    public static void onPause(Context context) {
        inFront = false;
    }
}
