package com.lanraren.fbaprint;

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

    public void close() {

        // Matching is by substring. "BY-480BT" is already caught by "BY" and "480". A name with a
        // listed marker and "386" goes to the Beeprt branch. Only the chosen printer is closed and
        // set to null.
        if (deviceName.contains("426") || deviceName.contains("480") || deviceName.contains("Label_printer") || deviceName.contains("BY")
                || deviceName.contains("LTK") || deviceName.contains("P1688B") || deviceName.contains("BY-480BT") || deviceName.contains("N-6240BT")  || (deviceName.contains("OFFNOVA") && deviceName.contains("N-6140"))) {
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
        if (connectedName.contains("426") || connectedName.contains("480") || connectedName.contains("Label_printer") || connectedName.contains("BY")
                || connectedName.contains("LTK") || connectedName.contains("P1688B") || connectedName.contains("BY-480BT") || (connectedName.contains("OFFNOVA") && connectedName.contains("N-6140"))
                || connectedName.contains("N-6240BT")) {
            Log.e("", "mdeviceName=========: " + connectedName);
            return beeprtPrinter.print(data, deviceName);
        } else if(connectedName.contains("386")){
            return legacyPrinter.print(deviceName);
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
