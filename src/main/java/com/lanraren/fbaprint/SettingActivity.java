/*
 * Builds a screen that lists the phone's paired Bluetooth devices and, when one is tapped, asks
 * PrinterManager to connect it by its name. A successful connect is published in three ways so
 * other screens can read it later: the public static fields, the shared status text in the header,
 * and a TextHolder event on EventBus. The bonded devices and their names go into two lists filled
 * in the same order, so a list position picks the device directly. Nothing in this class sets the
 * flags back to false.
 */
package com.lanraren.fbaprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth printers and connects the one the user taps. Its static fields hold
 * the connection for the whole app.
 */
public class SettingActivity extends PermissionActivity {
    /**
     * The three flags are only ever set together, in connect, and only to true.
     */
    public static boolean isConnected = false;
    public static boolean connected = false;
    /** Read by MainActivity's status line; MyApplication clears it. */
    public static boolean printerConnected = false;
    /**
     * Both name fields hold the tapped device's Bluetooth name after a connect, and PrintState
     * looks up the printer by printerName.
     */
    public static String printerName = "";
    public static String deviceModels = "";
    /** The last printer name that MainActivity received. */
    public static String lastPrinterName = "";

    /**
     * Filled in onCreate in the same order as the names shown in the list, so the tapped position
     * indexes it directly.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LinearLayout headerLayout = findViewById(R.id.ll_header_setting);
        // One listener serves both the back text and the back image.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        bindLeftText(headerLayout, getString(R.string.back), back);
        bindLeftImage(headerLayout, back);
        // Shows the status text left by an earlier connect, so reopening this screen still names
        // the connected printer.
        connectedView.setText(getStatusText());
        bindCenterTitle(headerLayout, getString(R.string.setting_title));

        List<String> names = new ArrayList<>();
        // A device without Bluetooth gives a null adapter, and the list then stays empty.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName());
            }
        }
        ListView listView = findViewById(R.id.lv_printers);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is used, so a click that comes with no view still picks a
                // device.
                connect(devices.get(position));
            }
        });
    }

    /**
     * Connects through the printer that PrinterManager picks for the device's name. Only a
     * success changes the connection fields.
     */
    private void connect(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // This check runs before PrinterManager is touched, so a switched-off adapter never
        // reaches a connect attempt.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, R.string.bluetooth_off, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = device.getName();
        // The device's name chooses which printer PrinterManager uses; a false result returns
        // before any field or status text changes.
        if (!PrinterManager.getInstance(name).connect(device)) {
            Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        isConnected = true;
        connected = true;
        printerConnected = true;
        printerName = name;
        deviceModels = name;
        // With a printer named BY-480BT this text reads "Connected: BY-480BT". It is set before
        // the header is refreshed, so this screen and later ones show it.
        setStatusText(getString(R.string.connected) + name);
        connectedView.setText(getStatusText());
        // Published on the default EventBus for subscribers that track the printer's name.
        EventBus.getDefault().post(new TextHolder(name));
        Toast.makeText(this, R.string.connect_success, Toast.LENGTH_SHORT).show();
    }
}
