/*
 * Checks the command blocks that LabelPrinter builds, without Bluetooth. The BeeprtPrinter field
 * overrides sendCommands to record each block as a string instead of writing it. A full label job
 * must send 10 blocks: the NUL wake-up block, then SIZE, three blocks that are not checked, SPEED,
 * DENSITY, CLS, BITMAP and PRINT. The fast job must send the same blocks without the wake-up
 * block. The legacy test records the arguments of printBitmap.
 */
package com.lanraren.fbaprint.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.lanraren.fbaprint.printer.utils.BitmapUtilsTest.white;

import android.graphics.Bitmap;

import com.beeprt.BeeprtPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.printer.legacy.LegacyPrinter;

/** The commands that a PDF print job sends for each printer type. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {
    private final List<String> sent = new ArrayList<>();
    private final BeeprtPrinter label = new BeeprtPrinter() {
        @Override
        public boolean sendCommands(List<byte[]> commands) {
            for (byte[] c : commands) {
                // ISO-8859-1 maps each byte to one char, so the binary bitmap data survives and
                // char offsets match byte offsets.
                sent.add(new String(c, StandardCharsets.ISO_8859_1));
            }
            return true;
        }
    };
    private final LabelPrinter printer = new LabelPrinter(RuntimeEnvironment.getApplication());

    @Test
    public void labelJobFitsThePageToALabelOfTheGivenHeight() {
        // A white 800 x 1200 page on a 110 mm label at speed 3 and density 9, as the SIZE, SPEED
        // and DENSITY lines assert.
        printer.printLabel(label, white(800, 1200), 110, 3, 9);
        assertEquals(10, sent.size());
        assertEquals("\0\0\0\0\0\0\0\0\0\0\0\0", sent.get(0));
        assertEquals("SIZE 100 mm,110 mm\r\n", sent.get(1));
        assertEquals("SPEED 3\r\n", sent.get(5));
        assertEquals("DENSITY 9\r\n", sent.get(6));
        assertEquals("CLS\r\n", sent.get(7));
        // 110 mm = 880 dots, less the margins: 860 high, 573 wide
        assertEquals("BITMAP 10,10,72,860,0,", sent.get(8).substring(0, 22));
        assertEquals("PRINT 1\r\n", sent.get(9));
    }

    @Test
    public void fastJobLeavesOutTheWakeUpBlock() {
        printer.printLabelFast(label, white(1600, 2070), 175, 4, 8);
        // Nine blocks, so SIZE is at index 0 and BITMAP at index 7.
        assertEquals(9, sent.size());
        assertEquals("SIZE 100 mm,175 mm\r\n", sent.get(0));
        // 175 mm gives 1400 dots, so here the width limits: 780 dots across (800 less 20), 780 x
        // 2070 / 1600 = 1009.1 gives 1009 rows, and (780 + 7) / 8 = 98 bytes.
        assertEquals("BITMAP 10,10,98,1009,0,", sent.get(7).substring(0, 23));
    }

    @Test
    public void legacyJobSendsTheBitmapAsIs() {
        final int[] args = new int[4];
        LegacyPrinter legacy = new LegacyPrinter() {
            @Override
            public boolean printBitmap(int x, int y, int w, int h, Bitmap bitmap) {
                args[0] = x; args[1] = y; args[2] = w; args[3] = h;
                return true;
            }
        };
        printer.printBitmap(legacy, white(300, 200));
        // The legacy printer must get the bitmap unscaled at its own 300 x 200 size, offset 10,10.
        assertArrayEquals(new int[]{10, 10, 300, 200}, args);
    }
}
