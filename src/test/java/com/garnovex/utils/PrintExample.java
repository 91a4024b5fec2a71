/*
 * Opens the PDF named by the pdf system property and prints its page count. For page 1 it then
 * prints what a 384-pixel-wide printer receives: the trimmed height, the pixel count and the hex
 * bytes of the feed and cut commands. getCutHeight is read straight after the cut call it
 * describes.
 */
package com.garnovex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The README's example: prints what a receipt printer gets for page 1 of the PDF given as -Dpdf. */
@RunWith(PdfTestRunner.class)
public class PrintExample {
    private static final int PRINTER_WIDTH = 384;

    /**
     * Writes each byte as two lowercase hex digits and a space, so 240 shows as f0, and trim drops
     * the last space.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x ", b));
        }
        return text.toString().trim();
    }

    @Test
    public void print() throws IOException {
        String path = System.getProperty("pdf");
        PdfOpener.init();
        PdfOpener opener = new PdfOpener();
        opener.openPdf(new File(path), null);
        System.out.println("pages: " + opener.getPdfNumPages());
        Bitmap page = opener.getPdfPageImage(1);
        // Keeps the page's aspect ratio by multiplying before dividing: a 612 x 792 page gives 384
        // * 792 / 612 = 496 rows.
        int height = PRINTER_WIDTH * page.getHeight() / page.getWidth();
        int[] pixels = PrintUtils.getPdfPrintDataCut(path, 1, PRINTER_WIDTH, height);
        System.out.println("cut height: " + PrintUtils.getCutHeight() + " of " + height + " rows");
        System.out.println("pixels: " + pixels.length);
        System.out.println("feed 5 mm: " + hex(PrintUtils.PrintFeedForward(5)));
        System.out.println("feed 5 mm, checked: " + hex(PrintUtils.PrintFeedForward_CS(5)));
        System.out.println("cut: " + hex(PrintUtils.PrintMarkcutpaper()));
    }
}
