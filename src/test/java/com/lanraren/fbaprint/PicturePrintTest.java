/*
 * Drives PicturePrintActivity under Robolectric from picking a picture to the bytes that reach the
 * printer. pickAndPrint clicks the gallery button and hands back a content uri as the result. It
 * then waits for the cut dialog, clicks a cut choice, checks that an empty copy count is refused,
 * and prints one copy. The two print tests connect a named printer through the AppTest helpers and
 * wrap that printer's SDK object in a PrinterOutput. They then check the TSPL label commands for
 * the BY-480BT and the GS v 0 raster image for the Printer 386. The camera test registers
 * MediaScan as the media store provider, so the capture intent's output uri is predictable.
 */
package com.lanraren.fbaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 10: a picked picture goes through the cut and print dialogs to the printer; the camera start. */
public class PicturePrintTest extends AppTest {

    /** Picks a picture from the gallery, then taps the cut choice and the print button. */
    private void pickAndPrint(PicturePrintActivity screen, int cutChoice) throws InterruptedException {
        screen.findViewById(R.id.btn_select_photo).performClick();
        // Takes the gallery intent that the click started; receiveResult needs that same intent to
        // route the picked uri back to the screen.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The cut dialog shows up some time after the result is handled, so this polls up to 500
        // times at 10 ms (about 5 s), calling idle() after each sleep; if no dialog ever shows,
        // the next line fails with a NullPointerException.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        ShadowAlertDialog.getLatestAlertDialog().findViewById(cutChoice).performClick();
        // The cut click replaced the latest dialog, so it is fetched again to reach the print
        // options with the copies field.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        EditText copies = options.findViewById(R.id.copies);
        // An empty count must only raise the enter_number toast; the second click, with "1", is
        // the one that prints.
        copies.setText("");
        options.findViewById(R.id.btn_agree_print_opion).performClick();
        assertEquals(app.getString(R.string.enter_number), ShadowToast.getTextOfLatestToast());
        copies.setText("1");
        options.findViewById(R.id.btn_agree_print_opion).performClick();
    }

    @Test
    public void labelPrinterGetsTheTurnedPictureAsALabel() throws Exception {
        connectPrinter("BY-480BT");
        PrinterOutput out = new PrinterOutput(PrinterManager.getInstance("BY-480BT").getBeeprtPrinter());
        PicturePrintActivity screen = launch(PicturePrintActivity.class).get();
        pickAndPrint(screen, R.id.btn_cut_90);
        // With the 90 cut the screen holds a 780 x 1170 bitmap, taller than wide.
        assertEquals(780, screen.bitmap.getWidth());
        assertEquals(1170, screen.bitmap.getHeight());
        String sent = out.await("PRINT 1", 1);
        // Twelve NUL bytes come ahead of the TSPL header for a 100 x 150 mm label; BITMAP gives
        // (780 + 7) / 8 = 98 bytes per row for 1170 rows at 10,10 dots.
        assertTrue(sent.startsWith("\0\0\0\0\0\0\0\0\0\0\0\0SIZE 100 mm,150 mm\r\nGAP 0 mm,0 mm\r\nSET TEAR ON\r\nSET HEAD ON\r\n"
                + "SPEED 4\r\nDENSITY 8\r\nCLS\r\nBITMAP 10,10,98,1170,0,"));
    }

    @Test
    public void legacyPrinterGetsThePictureAsARasterImage() throws Exception {
        connectPrinter("Printer 386");
        PrinterOutput out = new PrinterOutput(PrinterManager.getInstance("Printer 386").getLegacyPrinter());
        PicturePrintActivity screen = launch(PicturePrintActivity.class).get();
        pickAndPrint(screen, R.id.btn_no_cut);
        // 780 x 1170 as picked and scaled, 10 dots in: (10 + 780 + 7) / 8 = 99 bytes by 1180 rows
        int expected = 8 + 99 * 1180;
        // The raster image arrives as one write, so this waits up to about 5 s for the full 8-byte
        // header plus data.
        for (int i = 0; i < 500 && out.bytes().length < expected; i++) {
            Thread.sleep(10);
        }
        byte[] sent = out.bytes();
        assertEquals(expected, sent.length);
        // GS v 0 header: bytes 4 and 5 hold the row width in bytes and bytes 6 and 7 hold the row
        // count, both low byte first; 99 fits in byte 4, so byte 5 is not checked.
        assertEquals(0x1D, sent[0]);
        assertEquals('v', sent[1]);
        assertEquals('0', sent[2]);
        assertEquals(99, sent[4]);
        // 1180 = 10 blank rows + 1170 picture rows, put back together from its low and high bytes.
        assertEquals(1180, (sent[6] & 0xFF) | (sent[7] & 0xFF) << 8);
    }

    /**
     * The media store's file scan: Android hands a camera a content uri for a file:// output of an
     * app that targets SDK 29, through this call.
     */
    public static class MediaScan extends TestProvider {
        /**
         * Static, so the test can read the scanned path after the activity has called the
         * provider; each call overwrites it.
         */
        static String scanned;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // arg carries the file path to scan; the fixed uri returned below is what the activity
            // must put into the capture intent.
            scanned = arg;
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    @Test
    public void theCameraButtonStartsTheCaptureIntoTheTempFile() {
        // Registers MediaScan under the media store's authority so that the activity's media store
        // call lands in MediaScan.call.
        org.robolectric.Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        grantPermissions();
        // With no printer connected, the camera button must only toast no_connected and start no
        // activity.
        PicturePrintActivity offline = launch(PicturePrintActivity.class).get();
        offline.findViewById(R.id.btn_take_photo).performClick();
        assertEquals(app.getString(R.string.no_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivityForResult());

        connectPrinter("BY-480BT");
        PicturePrintActivity screen = launch(PicturePrintActivity.class).get();
        screen.findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // The capture must be started with request code 1.
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The file that must be scanned is MyPicture/tmpPhoto.jpg under the app's files directory.
        File photo = new File(screen.getFilesDir(), "MyPicture" + File.separator + "tmpPhoto.jpg");
        assertEquals(photo.getAbsolutePath(), MediaScan.scanned);
        // EXTRA_OUTPUT must be the content uri that the scan returned, not a file uri.
        assertEquals(Uri.parse("content://media/external/images/media/1"), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
