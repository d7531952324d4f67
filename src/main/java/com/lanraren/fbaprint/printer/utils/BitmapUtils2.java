package com.lanraren.fbaprint.printer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils2 {

    /**
     * Decodes a drawable resource into a bitmap.
     */
    public static Bitmap readBitmap(int resId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
