/*
 * Holds static state that PdfPrintActivity's dialogs and threads read and write without any
 * locking: the rendered pages, the pieces to print, and the chosen printer and label type.
 * ResourceCleaner finds the printer through PrinterManager by SettingActivity.printerName, so its
 * calls only reach a real printer after a connect has set that name.
 */
package com.lanraren.fbaprint.printer.utils;

import android.graphics.Bitmap;

import com.beeprt.BeeprtPrinter;
import com.lanraren.fbaprint.PrinterManager;
import com.lanraren.fbaprint.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import sdk.printer.legacy.LegacyPrinter;

/**
 * The print state that PdfPrintActivity shares between its dialogs and its print threads.
 */
public class PrintState {
    /** The rendered pages of the loaded PDF. */
    public static List<Bitmap> pageBitmaps = new ArrayList<>();
    /** The processed pieces that the layout dialog made, or the trimmed pages of a print job. */
    public static List<Bitmap> printBitmaps = new ArrayList<>();
    /** 1 for the label printers, 0 for the legacy ones. */
    public static int printerType = 0;
    /** 0 FEDEX, 1 UPS, 2 LAZADA. */
    public static int pdfType = 0;
    public static boolean optionsApplied = false;

    /**
     * The printers that PrinterManager holds for the connected device, and their release.
     */
    public static class ResourceCleaner {

        public static BeeprtPrinter getBeeprtPrinter() {
            return PrinterManager.getInstance(SettingActivity.printerName).getBeeprtPrinter();
        }

        public static LegacyPrinter getLegacyPrinter() {
            return PrinterManager.getInstance(SettingActivity.printerName).getLegacyPrinter();
        }

        /**
         * Closes the connected printer and lets the page bitmaps go.
         */
        public static void release() {
            PrinterManager.getInstance(SettingActivity.printerName).close();
            // The lists are cleared in place rather than replaced, so anything holding these list
            // objects sees them empty too.
            pageBitmaps.clear();
            printBitmaps.clear();
        }
    }
}
