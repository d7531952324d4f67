package com.printer.sdk.monochrome;

import android.content.Context;

/**
 * Stand-in (stubs/) for the printer SDK's monochrome converter: the app only constructs it.
 */
public class BitmapConvertor {
    public BitmapConvertor(Context context) {
    }
}
