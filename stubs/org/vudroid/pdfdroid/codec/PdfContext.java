// Stand-in for VuDroid's PdfContext: opens a file through the PDFBox-backed PDFFile stand-in.
package org.vudroid.pdfdroid.codec;

import com.sun.pdfview.PDFFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.sf.andpdf.nio.ByteBuffer;

public class PdfContext {
    public PdfDocument openDocument(String fileName) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(fileName));
        return new PdfDocument(new PDFFile(ByteBuffer.NEW(java.nio.ByteBuffer.wrap(bytes))));
    }
}
