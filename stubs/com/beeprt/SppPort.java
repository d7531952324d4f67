package com.beeprt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in (stubs/): the Bluetooth connection that both printer SDK stand-ins, BeeprtPrinter and
 * sdk.printer.legacy.LegacyPrinter, print through. It connects to a paired printer over RFCOMM
 * with the Serial Port Profile and writes raw command bytes to it.
 */
public class SppPort {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;

    /** Opens the serial port of the device; false when the connection fails. */
    public boolean connect(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (IOException | RuntimeException e) {
            socket = null;
            return false;
        }
    }

    /** Whether a pixel prints as a dot: opaque and darker than mid grey. */
    public static boolean isDark(int pixel) {
        int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) > 127 && gray < 128;
    }

    /** Writes the bytes to the connected printer; false when none is connected or the write fails. */
    protected boolean write(byte[] data) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
