// Stand-in for the Android port of PDFRenderer's PDFPage: renders with Apache PDFBox into a Bitmap.
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFPage {
    private final PDFRenderer renderer;
    private final PDPage page;
    private final int index;

    PDFPage(PDFRenderer renderer, PDPage page, int index) {
        this.renderer = renderer;
        this.page = page;
        this.index = index;
    }

    /** The width in points. */
    public float getWidth() {
        return page.getCropBox().getWidth();
    }

    /** The height in points. */
    public float getHeight() {
        return page.getCropBox().getHeight();
    }

    /**
     * Renders clip, in points from the page's top left corner (null for the whole page), into a
     * width x height Bitmap on white. Images are always drawn and rendering always waits.
     */
    public Bitmap getImage(int width, int height, RectF clip, boolean drawImages, boolean wait) {
        RectF area = clip != null ? clip : new RectF(0, 0, getWidth(), getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        float scaleX = width / area.width();
        float scaleY = height / area.height();
        // PDFBox clears the page with the background colour, which is black unless set.
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-area.left * scaleX, -area.top * scaleY);
        try {
            renderer.renderPageToGraphics(index, graphics, scaleX, scaleY);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
