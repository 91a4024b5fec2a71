// Stand-in for VuDroid's PdfPage: renders part of a page through the PDFBox-backed PDFPage.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.sun.pdfview.PDFPage;

public class PdfPage {
    private final PDFPage page;

    PdfPage(PDFPage page) {
        this.page = page;
    }

    /** Renders pageSliceBounds, in 0..1 page coordinates, into a width x height Bitmap. */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        float w = page.getWidth(), h = page.getHeight();
        RectF clip = new RectF(pageSliceBounds.left * w, pageSliceBounds.top * h,
                pageSliceBounds.right * w, pageSliceBounds.bottom * h);
        return page.getImage(width, height, clip, true, true);
    }

    /** PDFBox holds nothing for a page apart from its document, so there is nothing to release. */
    public void recycle() {
    }
}
