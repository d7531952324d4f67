package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Stand-in (stubs/) for MuPDF's core, handing the work on to Apache PDFBox: opens a PDF file,
 * counts and measures its pages, and renders them to bitmaps.
 */
public class MuPDFCore {
    private final PDDocument document;
    private final PDFRenderer renderer;

    /** Throws when the file can't be read as a PDF. */
    public MuPDFCore(Context context, String path) throws Exception {
        document = Loader.loadPDF(new File(path));
        renderer = new PDFRenderer(document);
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    /** The page's size in points. */
    public PointF getPageSize(int page) {
        PDRectangle box = document.getPage(page).getMediaBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** Renders the page at pageW x pageH pixels and returns the patch at patchX,patchY. */
    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        try {
            PDRectangle box = document.getPage(page).getMediaBox();
            BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setBackground(Color.WHITE);
            g.translate(-patchX, -patchY);
            renderer.renderPageToGraphics(page, g, pageW / box.getWidth(), pageH / box.getHeight());
            g.dispose();
            int[] argb = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
            return Bitmap.createBitmap(argb, patchW, patchH, Bitmap.Config.ARGB_8888);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
