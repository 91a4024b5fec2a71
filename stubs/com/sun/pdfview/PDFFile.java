// Stand-in for the Android port of PDFRenderer's PDFFile: parses and decrypts with Apache PDFBox.
package com.sun.pdfview;

import com.sun.pdfview.decrypt.PDFPassword;

import java.io.IOException;

import net.sf.andpdf.nio.ByteBuffer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFFile {
    private final PDDocument document;
    private final PDFRenderer renderer;

    public PDFFile(ByteBuffer buf) throws IOException {
        this(buf, null);
    }

    /** A wrong password is an IOException. */
    public PDFFile(ByteBuffer buf, PDFPassword password) throws IOException {
        document = password == null ? Loader.loadPDF(buf.bytes()) : Loader.loadPDF(buf.bytes(), password.getPassword());
        renderer = new PDFRenderer(document);
    }

    public int getNumPages() {
        return document.getNumberOfPages();
    }

    /** The page numbered from 1. PDFBox loads it when asked, so wait changes nothing. */
    public PDFPage getPage(int pageNumber, boolean wait) {
        return new PDFPage(renderer, document.getPage(pageNumber - 1), pageNumber - 1);
    }

    /** Releases the parsed document. */
    public void close() throws IOException {
        document.close();
    }
}
