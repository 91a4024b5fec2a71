// Stand-in for the Android port of PDFRenderer's PDFPassword: the password a PDFFile opens with.
package com.sun.pdfview.decrypt;

public class PDFPassword {
    private final String password;

    public PDFPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
