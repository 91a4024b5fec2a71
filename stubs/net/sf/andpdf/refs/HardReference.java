// Stand-in for the Android port of PDFRenderer's HardReference: only the flag that PdfOpener.init sets.
package net.sf.andpdf.refs;

public class HardReference {
    public static boolean sKeepCaches;
}
