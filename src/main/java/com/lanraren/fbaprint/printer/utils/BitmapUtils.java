/*
 * Gives static steps for preparing pages for print: split a page into equal pieces, crop away
 * blank edges, reduce to black and white, rotate by quarter turns, and stretch to a fixed label
 * size. Each pixel step reads the bitmap into an ARGB int array with pixelsOf, works on that array
 * and builds a new bitmap. The caller's bitmap is never written to.
 */
package com.lanraren.fbaprint.printer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Page processing for printing, done on pixel arrays.
 */
public class BitmapUtils {
    /** A channel at or above this level counts as white when trimming edges. */
    private static final int WHITE_LEVEL = 240;

    /** A piece of a split page. */
    public static class PageEntry {
        public final Bitmap bitmap;

        PageEntry(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Cuts the page into rows x columns pieces of equal size, row by row from the top left: (2, 1)
     * gives the top and the bottom half.
     */
    public static List<PageEntry> splitPage(Bitmap src, int rows, int columns) {
        // Integer division drops leftover pixels on the right and bottom: 1001 pixels in 2 columns
        // gives two pieces 500 wide. A rows or columns value of 0 throws ArithmeticException.
        int width = src.getWidth() / columns;
        int height = src.getHeight() / rows;
        List<PageEntry> pieces = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Pieces are added row by row, so the index of a piece is row * columns + column.
                pieces.add(new PageEntry(Bitmap.createBitmap(src, column * width, row * height, width, height)));
            }
        }
        return pieces;
    }

    private static int[] pixelsOf(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        // The stride equals the width, so pixel (x, y) lands at index y * width + x; every method
        // below relies on this layout.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static int grayOf(int pixel) {
        // The weights sum to 1000, so the result stays in 0..255: white gives 255 and pure red
        // (255, 0, 0) gives 76.
        return (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
    }

    /**
     * Crops the white (or transparent) margins; a bitmap that is blank all over comes back as it is.
     */
    public static Bitmap trimBlankEdge(Bitmap src) {
        int width = src.getWidth();
        int[] pixels = pixelsOf(src);
        // left starts past the last column and the other bounds start at -1, so the first
        // non-blank pixel sets all four; if right is still -1 at the end, no pixel was found.
        int left = width, right = -1, top = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // A pixel is blank if it is mostly transparent (alpha below 128) or if even its
            // darkest channel is at least 240. For example, (245, 250, 241) is blank and (245,
            // 250, 200) is not.
            boolean blank = Color.alpha(p) < 128 || Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))) >= WHITE_LEVEL;
            if (!blank) {
                int x = i % width;
                int y = i / width;
                left = Math.min(left, x);
                right = Math.max(right, x);
                // Pixels are scanned row by row, so the first hit fixes top and the last hit fixes
                // bottom; left and right still need min and max.
                if (top < 0) {
                    top = y;
                }
                bottom = y;
            }
        }
        if (right < 0) {
            return src;
        }
        // Example: in a 4 x 3 bitmap whose only dark pixel is at (2, 1), the result is the 1 x 1
        // bitmap at (2, 1).
        return Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Black where a pixel is darker than mid grey, white elsewhere (transparent counts as white).
     */
    public static Bitmap toMonochrome(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            // A transparent pixel turns white whatever its colour. An opaque (100, 100, 100) has
            // grey 100 and turns black, while (200, 200, 200) turns white.
            boolean dark = Color.alpha(pixels[i]) >= 128 && grayOf(pixels[i]) < 128;
            pixels[i] = dark ? Color.BLACK : Color.WHITE;
        }
        // The result is a new, fully opaque ARGB_8888 bitmap of the same size.
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Turns the bitmap clockwise by degrees, a multiple of 90.
     */
    public static Bitmap rotate(int degrees, Bitmap src) {
        // Normalises the angle to 0..3 clockwise quarter turns: 270 and -90 both give 3, and 450
        // gives 1. Integer division drops any remainder, so 45 gives 0 and src itself is returned.
        int turns = ((degrees / 90) % 4 + 4) % 4;
        for (int t = 0; t < turns; t++) {
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = pixelsOf(src);
            int[] turned = new int[pixels.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) of a width x height image goes to row x, column height - 1 - y
                    // of the result, which is height wide. The top-left corner therefore ends at
                    // the top right, which makes this a clockwise turn.
                    turned[x * height + (height - 1 - y)] = pixels[y * width + x];
                }
            }
            // Width and height swap on each turn, and the next turn reads this new bitmap.
            src = Bitmap.createBitmap(turned, height, width, Bitmap.Config.ARGB_8888);
        }
        return src;
    }

    /**
     * Fits a picture that is turned 90 degrees next onto the 100 x 150 mm label (800 x 1200 dots
     * at 8 dots a mm), inside the 10-dot margin it is printed at: 1170 x 780 before the turn.
     */
    public static Bitmap resize(Bitmap src) {
        // The aspect ratio is not kept: any input is stretched to exactly 1170 x 780.
        return Bitmap.createScaledBitmap(src, 1170, 780, true);
    }

    /**
     * Decodes a drawable resource into a bitmap.
     */
    public static Bitmap readBitmap(int resId, Context context) {
        // BitmapFactory returns null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
