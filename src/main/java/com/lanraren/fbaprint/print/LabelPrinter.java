/*
 * Turns a bitmap into the command list for one printed label and sends it to a BeeprtPrinter, or
 * hands the bitmap unchanged to a LegacyPrinter. Both label methods build their commands with
 * labelCommands, which first scales the bitmap to fit inside the label's margins. printLabel puts
 * the zero block in front of those commands and printLabelFast sends them alone.
 */
package com.lanraren.fbaprint.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.beeprt.BeeprtPrinter;
import com.beeprt.a_2;

import java.util.ArrayList;
import java.util.List;

import sdk.printer.legacy.LegacyPrinter;

/**
 * Prints one page per call as a label job, with the command builder that
 * PicturePrintActivity.sendPrintCommands uses.
 */
public class LabelPrinter {
    /** The labels are 100 mm wide; the printers print 8 dots a mm. */
    private static final int LABEL_WIDTH_MM = 100;
    /**
     * 100 mm at 8 dots a mm gives 800 dots across; with MARGIN on each side, 780 are left for the
     * bitmap.
     */
    private static final int DOTS_PER_MM = 8;
    /** The bitmap is placed this many dots from the label's top left corner. */
    private static final int MARGIN = 10;

    protected final Context context;

    public LabelPrinter(Context context) {
        this.context = context;
    }

    /**
     * Wakes the printer with a block of zeros, then prints the bitmap on a 100 mm wide label of
     * labelHeight mm.
     */
    public void printLabel(BeeprtPrinter printer, Bitmap bitmap, int labelHeight, int speed, int density) {
        List<byte[]> cmd = new ArrayList<>();
        // Twelve zero bytes that reach the printer ahead of the label commands, as the print-this
        // job in PdfPrintTest shows.
        cmd.add(new byte[12]);
        cmd.addAll(labelCommands(bitmap, labelHeight, speed, density));
        printer.sendCommands(cmd);
    }

    /**
     * As printLabel, leaving out the wake-up block, for pages sent one after another.
     */
    public void printLabelFast(BeeprtPrinter printer, Bitmap bitmap, int labelHeight, int speed, int density) {
        printer.sendCommands(labelCommands(bitmap, labelHeight, speed, density));
    }

    /**
     * Prints through the legacy printer as PicturePrintActivity's "386" branch does.
     */
    public void printBitmap(LegacyPrinter printer, Bitmap bitmap) {
        // The bitmap is not scaled here, so it must already fit the legacy printer's label.
        printer.printBitmap(MARGIN, MARGIN, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    /**
     * Size, gap, the two settings, speed, density, clear, the bitmap scaled to fit inside the
     * margins of the label (aspect kept), print one.
     */
    private List<byte[]> labelCommands(Bitmap bitmap, int labelHeight, int speed, int density) {
        // The 2f makes this a float division; integer division would give 0 for any bitmap wider
        // than 780. Example: a 1600 x 2070 page on a 175 mm label gives min(780/1600, 1380/2070) =
        // 0.4875, so the bitmap becomes 780 x 1009.
        float scale = Math.min((LABEL_WIDTH_MM * DOTS_PER_MM - 2f * MARGIN) / bitmap.getWidth(),
                (labelHeight * DOTS_PER_MM - 2f * MARGIN) / bitmap.getHeight());
        // Math.max keeps each side at least one pixel, because createScaledBitmap rejects a size
        // of zero.
        Bitmap fitted = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        a_2 builder = new a_2();
        List<byte[]> cmd = new ArrayList<>();
        // The printer receives the commands in the order they are added here; the fitted bitmap
        // comes after the clear and before the final call.
        cmd.add(builder.a(LABEL_WIDTH_MM, labelHeight));
        cmd.add(builder.b(0, 0));
        cmd.add(builder.a(true));
        cmd.add(builder.b(true));
        cmd.add(builder.c(speed));
        cmd.add(builder.a(density));
        cmd.add(builder.a());
        cmd.add(builder.a(MARGIN, MARGIN, fitted));
        cmd.add(builder.b(1));
        return cmd;
    }
}
