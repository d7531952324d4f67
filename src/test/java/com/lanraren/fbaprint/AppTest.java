/*
 * Gives the Robolectric tests a common base. Each test starts from cleared static connection and
 * print state, and a test can grant the app's permissions, pair and connect a named printer
 * through SettingActivity, and capture the bytes sent to a printer's Bluetooth socket.
 * PrinterOutput drains the shadow socket's pipe into a buffer on a daemon thread. Its await method
 * runs the main looper while it polls that buffer, so work the app has posted gets done while the
 * test waits.
 */
package com.lanraren.fbaprint;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.beeprt.SppPort;
import com.lanraren.fbaprint.printer.utils.PrintState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** What the app's tests share: a fresh app state, permissions, a paired printer, its output. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The four permissions MainActivity is expected to request, in this order; HomeTest compares
     * the request against this array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Application app;

    @Before
    public void resetApp() {
        // Static fields outlive a single test, so they are reset here before every test; otherwise
        // a connect in one test would carry over into the next.
        app = RuntimeEnvironment.getApplication();
        SettingActivity.isConnected = SettingActivity.connected = SettingActivity.printerConnected = false;
        SettingActivity.printerName = SettingActivity.deviceModels = SettingActivity.lastPrinterName = "";
        PermissionActivity.setStatusText("");
        PrintState.pageBitmaps.clear();
        PrintState.printBitmaps.clear();
    }

    void grantPermissions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairs a printer of that name with Bluetooth on, and taps it in the connect screen. */
    SettingActivity connectPrinter(String name) {
        grantPermissions();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A fixed address; this is the only bonded device, so it sits at list position 0.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        SettingActivity setting = launch(SettingActivity.class).get();
        ListView list = setting.findViewById(R.id.lv_printers);
        // A real row view is passed so the tap goes through the list as a user's would; the
        // listener reads only the position.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return setting;
    }

    /** Reads what reaches the printer's Bluetooth socket, on a thread of its own. */
    static class PrinterOutput extends Thread {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final PipedInputStream sink;

        PrinterOutput(SppPort printer) throws Exception {
            // The socket field is private, so reflection is used to reach the shadow socket's
            // output pipe.
            Field socket = SppPort.class.getDeclaredField("socket");
            socket.setAccessible(true);
            sink = shadowOf((BluetoothSocket) socket.get(printer)).getOutputStreamSink();
            // A daemon thread does not keep the test JVM alive, which matters because run never
            // ends on its own.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8192];
            while (true) {
                try {
                    int n = sink.read(buffer);
                    if (n > 0) {
                        // Locked because the test thread reads the buffer while this thread
                        // appends to it.
                        synchronized (bytes) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                } catch (IOException writerGone) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // An interrupt is the only way out of the loop.
                        return;
                    }
                }
            }
        }

        byte[] bytes() {
            synchronized (bytes) {
                return bytes.toByteArray();
            }
        }

        String text() {
            // ISO-8859-1 maps each byte to one char, so zero bytes survive and a byte count taken
            // from bytes() is also a char index into text().
            return new String(bytes(), StandardCharsets.ISO_8859_1);
        }

        /** Waits until the marker has arrived count times; gives all that arrived. */
        String await(String marker, int count) throws InterruptedException {
            // Gives up after 3000 rounds of about 10 ms each, roughly 30 seconds. Each round runs
            // the main looper so that posted work can send its bytes.
            for (int i = 0; i < 3000 && occurrences(text(), marker) < count; i++) {
                idle();
                Thread.sleep(10);
            }
            // Returns whatever has arrived even on a time-out, and the caller asserts on it.
            return text();
        }
    }

    /** A content provider that serves nothing until a test's subclass says what. */
    public abstract static class TestProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static int occurrences(String text, String marker) {
        int n = 0;
        // Searching again from i + 1 counts overlapping matches: "aaa" holds "aa" twice.
        for (int i = text.indexOf(marker); i >= 0; i = text.indexOf(marker, i + 1)) {
            n++;
        }
        return n;
    }
}
