package com.beeprt;

import java.util.List;

/**
 * Stand-in (stubs/) for the label printers' SDK: sends command blocks, such as those that
 * {@link a_2} builds, to the printer connected through {@link SppPort}.
 */
public class BeeprtPrinter extends SppPort {

    /** Writes each block in order; stops at the first that can't be sent. */
    public boolean sendCommands(List<byte[]> commands) {
        for (byte[] command : commands) {
            if (!write(command)) {
                return false;
            }
        }
        return true;
    }

    /** Sends the data as a print job; true when it reached the printer. */
    public boolean print(String data, String deviceName) {
        return write(data.getBytes());
    }
}
