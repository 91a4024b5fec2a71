// Stand-in for the Android port of PDFRenderer's PDFFont: only the flag that PdfOpener.init sets.
package com.sun.pdfview.font;

public class PDFFont {
    public static boolean sUseFontSubstitution;
}
