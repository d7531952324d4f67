package com.beeprt;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in (stubs/) for the label SDK's command builder; the vendor's jar has these obfuscated
 * names. Each method gives the bytes of one command of the printers' text label language (TSPL).
 */
public class a_2 {

    private static byte[] line(String command) {
        return (command + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** Label size in mm. */
    public byte[] a(int width, int height) {
        return line("SIZE " + width + " mm," + height + " mm");
    }

    /** Gap between labels and its offset, in mm. */
    public byte[] b(int gap, int offset) {
        return line("GAP " + gap + " mm," + offset + " mm");
    }

    /** Tear-off position on or off. */
    public byte[] a(boolean on) {
        return line("SET TEAR " + (on ? "ON" : "OFF"));
    }

    /** Head-open sensor on or off. */
    public byte[] b(boolean on) {
        return line("SET HEAD " + (on ? "ON" : "OFF"));
    }

    public byte[] c(int speed) {
        return line("SPEED " + speed);
    }

    public byte[] a(int density) {
        return line("DENSITY " + density);
    }

    /** Clears the image buffer. */
    public byte[] a() {
        return line("CLS");
    }

    /**
     * The bitmap at x,y dots, as rows of 1-bit pixels, eight to a byte, most significant first; a
     * 0 bit prints a dot, for a pixel darker than mid grey.
     */
    public byte[] a(int x, int y, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[widthBytes * height];
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[row * width + col];
                if (SppPort.isDark(p)) {
                    data[row * widthBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,").getBytes(StandardCharsets.US_ASCII);
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }

    /** Prints n copies of the buffer. */
    public byte[] b(int copies) {
        return line("PRINT " + copies);
    }
}
