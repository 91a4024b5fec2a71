// Stand-in for VuDroid's PdfDocument: the pages of a PDFBox-backed PDFFile, numbered from 0.
package org.vudroid.pdfdroid.codec;

import com.sun.pdfview.PDFFile;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfDocument {
    private final PDFFile file;

    PdfDocument(PDFFile file) {
        this.file = file;
    }

    public PdfPage getPage(int pageNumber) {
        return new PdfPage(file.getPage(pageNumber + 1, true));
    }

    public void recycle() {
        try {
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
