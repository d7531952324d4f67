package com.lanraren.fbaprint;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import sdk.printer.legacy.LegacyPrinter;
import com.beeprt.BeeprtPrinter;

/**
 * Singleton whose two printer objects and device name are static and shared by every caller.
 */
public class PrinterManager {

    private static LegacyPrinter legacyPrinter;
    private static BeeprtPrinter beeprtPrinter;
    private static PrinterManager instance = new PrinterManager();

    private static String deviceName;


    private PrinterManager(){}

    /**
     * Every call overwrites the shared device name. This changes what close() and print() choose
     * for all callers. Printers are created only when null.
     */
    public static PrinterManager getInstance(String deviceName) {

        PrinterManager.deviceName = deviceName;
        if (legacyPrinter == null){

            legacyPrinter = new LegacyPrinter();
        }
        if(beeprtPrinter == null){

            beeprtPrinter = new BeeprtPrinter();
        }

        return instance;
    }

    /**
     * Matching is by substring. "BY-480BT" is already caught by "BY" and "480". A name with a
     * listed marker and "386" is a label printer.
     */
    private static boolean isLabelPrinter(String deviceName) {
        return deviceName.contains("426") || deviceName.contains("480") || deviceName.contains("Label_printer") || deviceName.contains("BY")
                || deviceName.contains("LTK") || deviceName.contains("P1688B") || deviceName.contains("BY-480BT") || deviceName.contains("N-6240BT")  || (deviceName.contains("OFFNOVA") && deviceName.contains("N-6140"));
    }

    /**
     * Connects the printer that the device name picks, as close() and print() pick it; false for a
     * name that picks none, or when the connection fails.
     */
    public boolean connect(BluetoothDevice device) {
        if (isLabelPrinter(deviceName)) {
            return beeprtPrinter.connect(device);
        } else if (deviceName.contains("386")) {
            return legacyPrinter.connect(device);
        }
        return false;
    }

    public void close() {

        // Only the chosen printer is closed and set to null.
        if (isLabelPrinter(deviceName)) {
            beeprtPrinter.close();
            beeprtPrinter = null;
        }else if(deviceName.contains("386")){
            legacyPrinter.close();
            legacyPrinter = null;
        }
    }

    public boolean print(final String data, String deviceName) {

        // Recreates whichever printer close() cleared, keeping the stored device name.
        if(legacyPrinter == null || beeprtPrinter == null){
            getInstance(PrinterManager.deviceName);
        }

        // 按当前连接的设备名选择打印实现
        String connectedName = PrinterManager.deviceName;
        if (isLabelPrinter(connectedName)) {
            Log.e("", "mdeviceName=========: " + connectedName);
            return beeprtPrinter.print(data, deviceName);
        } else if(connectedName.contains("386")){
            return legacyPrinter.print(data);
        }
        // An unrecognised device name prints nothing and returns false.
        return false;
    }

    public LegacyPrinter getLegacyPrinter(){

        return legacyPrinter;
    }

    public BeeprtPrinter getBeeprtPrinter(){

        return beeprtPrinter;
    }
}
