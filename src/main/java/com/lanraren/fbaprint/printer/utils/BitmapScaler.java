/*
 * Stretches a bitmap to a given pixel size with filtering, without keeping its aspect ratio.
 */
package com.lanraren.fbaprint.printer.utils;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * Scales the bitmap to exactly width x height pixels, filtered.
     */
    public Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
