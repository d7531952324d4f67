/*
 * Drives PdfPrintActivity end to end against a content provider that serves a generated two-page
 * PDF. The first test covers picking through the chooser, rendering into PrintState.pageBitmaps,
 * browsing, and printing on a connected label printer while counting the label jobs in the socket
 * output. The second registers the provider under the downloads documents authority and checks
 * that a file that cannot be opened loads nothing while a real one loads. PdfProvider.file must be
 * set before each pick, because openFile reads it at that moment.
 */
package com.lanraren.fbaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.fbaprint.printer.utils.PrintState;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

/** Job 9: a picked PDF is rendered, browsed and printed, whole or as label pieces. */
public class PdfPrintTest extends AppTest {

    /** Serves the test's PDF as a picked document does. */
    public static class PdfProvider extends TestProvider {
        /**
         * Static so a test can point the provider at a file before the activity opens it.
         */
        static File file;

        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A missing file makes open throw FileNotFoundException, which the download test
            // relies on.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Its authority matches the one the provider is set up under in pickRenderBrowseAndPrint.
     */
    private static final String PICKED = "content://com.lanraren.fbaprint.test/labels.pdf";

    /** Two letter pages, each with a black box in its top half and one in its bottom half. */
    private File makePdf() throws Exception {
        File file = new File(app.getCacheDir(), "labels.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                // A Letter page is 612 x 792 pt, with the origin at the bottom left.
                PDPage page = new PDPage(PDRectangle.LETTER);
                doc.addPage(page);
                try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                    // Both boxes span x 100-400 pt. The upper box spans y 450-650 pt from the
                    // bottom, which is 142-342 pt from the top, and the lower box spans 100-300
                    // pt, which is 492-692 pt from the top.
                    s.addRect(100, 450, 300, 200);
                    s.addRect(100, 100, 300, 200);
                    s.fill();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void pick(PdfPrintActivity pdf, String uri) {
        click(pdf, R.id.btn_choose_pdf_file);
        // The chooser intent must ask for PDF; the result then hands back the test's URI as if the
        // user had picked it.
        Intent chooser = shadowOf(pdf).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", chooser.getType());
        shadowOf(pdf).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void pickRenderBrowseAndPrint() throws Exception {
        grantPermissions();
        PdfProvider.file = makePdf();
        Robolectric.setupContentProvider(PdfProvider.class, "com.lanraren.fbaprint.test");
        PdfPrintActivity pdf = launch(PdfPrintActivity.class).get();
        TextView pages = pdf.findViewById(R.id.tv_showpage);

        pick(pdf, PICKED);
        assertEquals(2, PrintState.pageBitmaps.size());
        // 1600 px over 612 pt is about 2.614 px a pt, so 792 pt gives 2070 px.
        assertEquals(1600, PrintState.pageBitmaps.get(0).getWidth());
        assertEquals(2070, PrintState.pageBitmaps.get(0).getHeight());
        // (500, 700) px is about (191, 268) pt from the top left, which is inside the upper box.
        assertEquals(0xFF000000, PrintState.pageBitmaps.get(0).getPixel(500, 700));
        // y 1100 px is about 421 pt from the top, which lies past 342 and before 492.
        assertEquals(0xFFFFFFFF, PrintState.pageBitmaps.get(0).getPixel(500, 1100)); // between the boxes
        // Loading shows the last page first.
        assertEquals("2/2", pages.getText().toString());
        click(pdf, R.id.btn_pre);
        assertEquals("1/2", pages.getText().toString());
        click(pdf, R.id.btn_next);
        assertEquals("2/2", pages.getText().toString());

        // print this while offline opens no layout; after connecting, print prints every page as a
        // label, once every field holds a number
        click(pdf, R.id.btn_printthis);
        connectPrinter("BY-480BT");
        // Set up after the connect, because the socket exists only from then on.
        PrinterOutput out = new PrinterOutput(PrinterManager.getInstance("BY-480BT").getBeeprtPrinter());
        click(pdf, R.id.btn_printpdf);
        EditText copies = ShadowDialog.getLatestDialog().findViewById(R.id.copies);
        // An empty copies field must give the enter-number toast and print nothing.
        copies.setText("");
        clickInLatestDialog(R.id.btn_agree_print_opion);
        assertEquals(app.getString(R.string.enter_number), ShadowToast.getTextOfLatestToast());
        copies.setText("1");
        clickInLatestDialog(R.id.btn_agree_print_opion);
        // Two pages give two label jobs, each ending in PRINT 1.
        String sent = out.await("PRINT 1", 2);
        assertEquals(2, occurrences(sent, "PRINT 1"));
        // This job starts straight with the label commands, with no zero bytes in front, and uses
        // a 175 mm label height.
        assertTrue(sent.startsWith("SIZE 100 mm,175 mm\r\nGAP 0 mm,0 mm\r\nSET TEAR ON\r\nSET HEAD ON\r\nSPEED 4\r\nDENSITY 8\r\nCLS\r\nBITMAP 10,10,"));

        // print this, FEDEX: the second page's halves, browsed, then printed after the wake-up block
        click(pdf, R.id.btn_printthis);
        clickInLatestDialog(R.id.btn_agree_high_opion);
        // Two pieces, and the first is 800 px wide.
        assertEquals(2, PrintState.printBitmaps.size());
        assertEquals(800, PrintState.printBitmaps.get(0).getWidth());
        // Browsing switches to the pieces and starts at the first one.
        assertEquals("1/2", pages.getText().toString());
        click(pdf, R.id.btn_next);
        assertEquals("2/2", pages.getText().toString());
        // The byte count so far; because the text is ISO-8859-1, this is also the char offset
        // where the new job starts.
        int before = out.bytes().length;
        click(pdf, R.id.btn_printpdf);
        clickInLatestDialog(R.id.btn_agree_print_opion);
        sent = out.await("PRINT 1", 4).substring(before);
        assertEquals(2, occurrences(sent, "PRINT 1"));
        // Twelve zero bytes lead this job, the same length as LabelPrinter's new byte[12].
        assertTrue(sent.startsWith("\0\0\0\0\0\0\0\0\0\0\0\0SIZE 100 mm,175 mm\r\n"));

        // print this, LAZADA: the first page cropped to its two boxes (x 100-400 pt, y 142-692 pt from the top)
        click(pdf, R.id.btn_printthis);
        clickInLatestDialog(R.id.radioButton_LAZADA);
        clickInLatestDialog(R.id.btn_agree_high_opion);
        assertEquals(1, PrintState.printBitmaps.size());
        // 300 pt x 2.614 gives about 784 px, and the 550 pt from 142 to 692 gives about 1437 px;
        // the delta of 2 allows for rounding.
        assertEquals(784, PrintState.printBitmaps.get(0).getWidth(), 2);
        assertEquals(1437, PrintState.printBitmaps.get(0).getHeight(), 2);

        // its print, then print: every page again, not as many as there were pieces
        click(pdf, R.id.btn_printpdf);
        clickInLatestDialog(R.id.btn_agree_print_opion);
        // One piece gives one job, making five in all.
        out.await("PRINT 1", 5);
        click(pdf, R.id.btn_printpdf);
        // The end page shows 2, the page count, not the one piece.
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.endpage)).getText().toString());
        clickInLatestDialog(R.id.btn_agree_print_opion);
        // Two more jobs for the two pages make seven in all.
        assertEquals(7, occurrences(out.await("PRINT 1", 7), "PRINT 1"));

        // a new file: previous and next browse its pages again
        pick(pdf, PICKED);
        click(pdf, R.id.btn_pre);
        ImageView shown = pdf.findViewById(R.id.iv_showpdf);
        // Previous from the last page must show the reloaded first page's own bitmap object.
        assertSame(PrintState.pageBitmaps.get(0), ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /** A file from the downloads' documents provider is copied to the cache first; a failed copy loads nothing. */
    @Test
    public void aDownloadIsCopiedBeforeItLoads() throws Exception {
        grantPermissions();
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = app.getPackageName();
        downloads.name = PdfProvider.class.getName();
        // Registered as a documents provider under the downloads authority, so the picked URI
        // looks like a download to the activity.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.setupContentProvider(PdfProvider.class, downloads.authority);
        PdfPrintActivity pdf = launch(PdfPrintActivity.class).get();

        // This file does not exist, so the provider's open fails.
        PdfProvider.file = new File(app.getCacheDir(), "missing.pdf");
        pick(pdf, "content://" + downloads.authority + "/document/42");
        // The failed copy must show the empty-path toast and load no page.
        assertEquals(app.getString(R.string.path_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PrintState.pageBitmaps.size());

        PdfProvider.file = makePdf();
        pick(pdf, "content://" + downloads.authority + "/document/42");
        assertEquals(2, PrintState.pageBitmaps.size());
        // The same pixel check as in the first test, showing that the copied file was rendered.
        assertEquals(0xFF000000, PrintState.pageBitmaps.get(0).getPixel(500, 700));
    }
}
