// Stand-in for the Android port of PDFRenderer's PDFPaint: only the flag that PdfOpener.init sets.
package com.sun.pdfview;

public class PDFPaint {
    public static boolean s_doAntiAlias;
}
