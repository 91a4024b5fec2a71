// Stand-in for the Android port of PDFRenderer's PDFImage: only the flag that PdfOpener.init sets.
package com.sun.pdfview;

public class PDFImage {
    public static boolean sShowImages;
}
