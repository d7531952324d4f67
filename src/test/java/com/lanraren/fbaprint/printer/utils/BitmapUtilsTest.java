/*
 * Tests the BitmapUtils page rules on small white bitmaps marked with single coloured pixels. The
 * rules are splitting into a grid, trimming white edges, the monochrome threshold and clockwise
 * rotation. Each marker pixel is traced to where it must land. white() is shared with
 * LabelPrinterTest.
 */
package com.lanraren.fbaprint.printer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The page rules that the PDF and picture jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * An opaque white ARGB_8888 bitmap; eraseColor fills every pixel, so any marker set later is
     * the only non-white pixel.
     */
    public static Bitmap white(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return b;
    }

    @Test
    public void splitCountsRowsFirstAndGoesRowByRow() {
        Bitmap page = white(40, 60);
        page.setPixel(39, 0, Color.RED);   // top right
        page.setPixel(0, 59, Color.BLUE);  // bottom left
        // splitPage takes rows then columns: two rows of a 40 x 60 page give 40 x 30 halves, top
        // half first, so the pixel at (0,59) lands at (0,29) in the second half.
        List<BitmapUtils.PageEntry> halves = BitmapUtils.splitPage(page, 2, 1);
        assertEquals(2, halves.size());
        assertEquals(40, halves.get(0).bitmap.getWidth());
        assertEquals(30, halves.get(0).bitmap.getHeight());
        assertEquals(Color.RED, halves.get(0).bitmap.getPixel(39, 0));
        assertEquals(Color.BLUE, halves.get(1).bitmap.getPixel(0, 29));

        // One row by two columns gives 20 x 60 pieces, left first; the pixel at (39,0) lands at
        // (19,0) in the right piece.
        List<BitmapUtils.PageEntry> columns = BitmapUtils.splitPage(page, 1, 2);
        assertEquals(20, columns.get(0).bitmap.getWidth());
        assertEquals(60, columns.get(0).bitmap.getHeight());
        assertEquals(Color.RED, columns.get(1).bitmap.getPixel(19, 0));
    }

    @Test
    public void trimCropsWhiteMarginsOnly() {
        Bitmap page = white(50, 40);
        page.setPixel(10, 5, Color.BLACK);
        page.setPixel(30, 20, Color.rgb(200, 200, 200));
        page.setPixel(45, 35, Color.rgb(245, 245, 245)); // near white counts as margin
        // The black (10,5) and grey 200 (30,20) pixels bound the content: 30 - 10 + 1 = 21 wide
        // and 20 - 5 + 1 = 16 high. The grey 245 pixel at (45,35) is left outside as margin, and
        // the black pixel ends up at (0,0).
        Bitmap trimmed = BitmapUtils.trimBlankEdge(page);
        assertEquals(21, trimmed.getWidth());
        assertEquals(16, trimmed.getHeight());
        assertEquals(Color.BLACK, trimmed.getPixel(0, 0));

        Bitmap full = white(8, 8);
        full.setPixel(0, 0, Color.BLACK);
        full.setPixel(7, 7, Color.BLACK);
        // Dark pixels in opposite corners leave nothing to trim, so the width stays 8.
        assertEquals(8, BitmapUtils.trimBlankEdge(full).getWidth());
        Bitmap blank = white(8, 8);
        // An all-white page comes back as the same object, not as a copy.
        assertSame(blank, BitmapUtils.trimBlankEdge(blank));
    }

    @Test
    public void monochromeSplitsAtMidGrey() {
        Bitmap b = white(3, 1);
        b.setPixel(0, 0, Color.rgb(127, 127, 127));
        b.setPixel(1, 0, Color.rgb(128, 128, 128));
        b.setPixel(2, 0, Color.TRANSPARENT);
        // The threshold is at 128: grey 127 turns black, grey 128 turns white, and a fully
        // transparent pixel turns white.
        Bitmap mono = BitmapUtils.toMonochrome(b);
        assertEquals(Color.BLACK, mono.getPixel(0, 0));
        assertEquals(Color.WHITE, mono.getPixel(1, 0));
        assertEquals(Color.WHITE, mono.getPixel(2, 0));
    }

    @Test
    public void rotateTurnsClockwise() {
        Bitmap b = white(3, 2);
        b.setPixel(0, 0, Color.RED);   // top left goes to top right
        b.setPixel(2, 1, Color.BLUE);  // bottom right goes to bottom left
        // A 90 degree turn maps (x, y) to (h - 1 - y, x) with h = 2, so red at (0,0) goes to (1,0)
        // and blue at (2,1) goes to (0,2) of the 2 x 3 result.
        Bitmap turned = BitmapUtils.rotate(90, b);
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertEquals(Color.BLUE, turned.getPixel(0, 2));
        // 180 degrees maps (x, y) to (w - 1 - x, h - 1 - y), so red at (0,0) goes to (2,1).
        assertEquals(Color.RED, BitmapUtils.rotate(180, b).getPixel(2, 1));
    }
}
