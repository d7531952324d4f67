package sdk.printer.legacy;

import android.graphics.Bitmap;

import com.beeprt.SppPort;

/**
 * Stand-in (stubs/) for the SDK of the "386" receipt printers: ESC/POS over the Bluetooth
 * connection of {@link SppPort}.
 */
public class LegacyPrinter extends SppPort {

    /**
     * Sends the w x h bitmap as one raster image (GS v 0), x blank dots from the left and after y
     * blank rows; a dot prints for a pixel darker than mid grey.
     */
    public boolean printBitmap(int x, int y, int w, int h, Bitmap bitmap) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int widthBytes = (x + w + 7) / 8;
        int rows = y + h;
        byte[] data = new byte[8 + widthBytes * rows];
        data[0] = 0x1D;
        data[1] = 'v';
        data[2] = '0';
        data[3] = 0;
        data[4] = (byte) widthBytes;
        data[5] = (byte) (widthBytes >> 8);
        data[6] = (byte) rows;
        data[7] = (byte) (rows >> 8);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = pixels[row * w + col];
                if (SppPort.isDark(p)) {
                    int dot = x + col;
                    data[8 + (y + row) * widthBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return write(data);
    }

    /** Prints the text on a line of its own; true when it reached the printer. */
    public boolean print(String text) {
        return write((text + "\n").getBytes());
    }
}
