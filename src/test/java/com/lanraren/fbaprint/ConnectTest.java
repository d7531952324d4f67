/*
 * Checks connecting a printer from the paired list, and what a failed connect or a connect with
 * Bluetooth off leaves behind. It also checks that PrinterManager prints on the printer type a
 * name picks, and that low memory closes the connection. Each test connects through
 * AppTest.connectPrinter and, where the sent bytes matter, reads them with PrinterOutput.
 */
package com.lanraren.fbaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 (connect a printer), 11 (release) and 12 (PrinterManager). */
public class ConnectTest extends AppTest {

    @Test
    public void tappingAPairedPrinterConnectsIt() {
        grantPermissions();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> home = launch(MainActivity.class);
        // Home is paused and stopped so that coming back to it later runs its resume path, which
        // must then show the new status.
        home.pause().stop();

        // With this name, PrinterManager's connect succeeds.
        SettingActivity setting = connectPrinter("BY-480BT");
        assertEquals("BY-480BT", ((android.widget.ListView) setting.findViewById(R.id.lv_printers)).getAdapter().getItem(0));
        String connected = "Connected: BY-480BT";
        assertTrue(SettingActivity.isConnected && SettingActivity.connected && SettingActivity.printerConnected);
        assertEquals("BY-480BT", SettingActivity.printerName);
        assertEquals("BY-480BT", SettingActivity.deviceModels);
        // The static header view must show the status text that connect set.
        assertEquals(connected, PermissionActivity.connectedView.getText().toString());
        assertEquals(app.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());

        // every later screen's header, and the home status line after coming back
        AboutActivity about = launch(AboutActivity.class).get();
        // A screen opened after the connect must show the same status in its header.
        assertEquals(connected, about.tvConnected.getText().toString());
        home.restart().start().resume();
        assertEquals(connected, ((TextView) home.get().findViewById(R.id.tips)).getText().toString());
        home.destroy();
    }

    @Test
    public void aFailedConnectionLeavesTheAppOffline() {
        // With this name the connect fails, so no connection flag may change.
        connectPrinter("Headphones");
        assertFalse(SettingActivity.isConnected || SettingActivity.connected || SettingActivity.printerConnected);
        assertEquals(app.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());

        // With Bluetooth off, the tap must stop at the adapter check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SettingActivity setting = launch(SettingActivity.class).get();
        android.widget.ListView list = setting.findViewById(R.id.lv_printers);
        // No view is passed, since the listener needs only the position.
        list.performItemClick(null, 0, 0);
        assertFalse(SettingActivity.isConnected);
        assertEquals(app.getString(R.string.bluetooth_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printerManagerPrintsOnThePrinterTheNamePicks() throws Exception {
        connectPrinter("N-6240BT");
        // Listens at the socket of the printer that PrinterManager chose for this name, before
        // anything is printed.
        PrinterOutput out = new PrinterOutput(PrinterManager.getInstance("N-6240BT").getBeeprtPrinter());
        assertTrue(PrinterManager.getInstance("N-6240BT").print("SHIP-TO", "N-6240BT"));
        assertTrue(out.await("SHIP-TO", 1).contains("SHIP-TO"));
        // A name that never connected must print nothing.
        assertFalse(PrinterManager.getInstance("Headphones").print("SHIP-TO", "Headphones"));
    }

    @Test
    public void printerManagerSendsTheDataToA386Printer() throws Exception {
        connectPrinter("Printer 386");
        PrinterOutput out = new PrinterOutput(PrinterManager.getInstance("Printer 386").getLegacyPrinter());
        assertTrue(PrinterManager.getInstance("Printer 386").print("ORDER 5678", "Printer 386"));
        // The whole output is the text plus a newline, with no label commands around it.
        assertEquals("ORDER 5678\n", out.await("ORDER 5678", 1));
    }

    @Test
    public void lowMemoryClosesTheConnectedPrinter() {
        connectPrinter("LTK-100");
        assertTrue(PrinterManager.getInstance("LTK-100").print("x", "LTK-100"));
        // Low memory must close the printer and clear printerConnected, after which printing
        // fails.
        app.onLowMemory();
        assertFalse(SettingActivity.printerConnected);
        assertFalse(PrinterManager.getInstance("LTK-100").print("x", "LTK-100"));
    }
}
