/*
 * Checks PdfOpener and PrintUtils against two PDFs, one plain and one with a user password, which
 * are built fresh in a temporary folder before each test. In turn it tests opening, rendering at a
 * fixed size or a zoom, the background loader's callback order and its guard against overlapping
 * loads, raw and trimmed print pixels, command bytes and status decoding. PdfOpener's page size is
 * static, so tearDown resets it after each test.
 */
package com.garnovex.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(PdfTestRunner.class)
public class PrintJobsTest {
    private static final int BLACK = 0xff000000, WHITE = 0xffffffff;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File plain, locked;

    /** Two 200 x 100 pt pages: page 1 has a black band over x 50..150, rows 20..29; page 2 is blank. */
    private File makePdf(String name, String userPassword) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            doc.addPage(new PDPage(new PDRectangle(200, 100)));
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                // PDF y runs up from the bottom, so y 70..80 on a 100-high page is rows 20..29
                // counted from the top.
                content.addRect(50, 70, 100, 10);
                content.fill();
            }
            if (userPassword != null) {
                // The user password is what openPdf must be given; no test uses the owner
                // password.
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        plain = makePdf("plain.pdf", null);
        locked = makePdf("locked.pdf", "secret");
        // Sets up PdfOpener before any test opens a file.
        PdfOpener.init();
    }

    @After
    public void tearDown() {
        // The fixed render size is static and outlives the test, so without this reset a later
        // test would get 400 x 300 pages instead of each page's own size.
        PdfOpener.sPageImageWidth = 0;
        PdfOpener.sPageImageHeight = 0;
    }

    @Test
    public void opensWithAndWithoutPasswordAndCountsPages() throws IOException {
        PdfOpener opener = new PdfOpener();
        assertEquals(0, opener.getPdfNumPages());
        opener.openPdf(plain, null);
        assertEquals(2, opener.getPdfNumPages());
        opener.openPdf(locked, "secret");
        assertEquals(2, opener.getPdfNumPages());
        assertThrows(IOException.class, () -> new PdfOpener().openPdf(locked, "wrong"));
    }

    @Test
    public void rendersPageAtItsSizeOrTheFixedSize() throws IOException {
        PdfOpener opener = new PdfOpener();
        opener.openPdf(plain, null);
        Bitmap page = opener.getPdfPageImage(1);
        // With no fixed size set, one point is one pixel, so the band covers x 50..149 and rows
        // 20..29.
        assertEquals(200, page.getWidth());
        assertEquals(100, page.getHeight());
        assertEquals(BLACK, page.getPixel(100, 25));
        assertEquals(WHITE, page.getPixel(100, 50));
        // With both sizes set, the page is stretched by 2 across and 3 down, which moves the band
        // to rows 60..89: row 75 is black and row 50 white.
        PdfOpener.sPageImageWidth = 400;
        PdfOpener.sPageImageHeight = 300;
        page = opener.getPdfPageImage(1);
        assertEquals(400, page.getWidth());
        assertEquals(300, page.getHeight());
        assertEquals(BLACK, page.getPixel(200, 75));
        assertEquals(WHITE, page.getPixel(200, 50));
    }

    /**
     * Logs each callback in call order so that one string shows the sequence; doInBackground is
     * logged as page/pages.
     */
    private static class Recorder extends PdfOpener.OnLoadPdfImageListener {
        final StringBuilder log = new StringBuilder();
        Bitmap[] images;

        @Override protected void onPreLoad() { log.append("pre "); }
        @Override public void doInBackground(int pages, int page) { log.append(page).append('/').append(pages).append(' '); }
        @Override protected void onCompleted(PdfOpener opener, Bitmap[] pageImages) { log.append("done"); images = pageImages; }
        @Override protected void onErrorLoad() { log.append("error "); }
    }

    @Test
    public void loadsAllPagesAtTheZoomAndLoadsAgain() throws IOException {
        // Runs each background task at once on the test thread; results posted to the main looper
        // still wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PdfOpener opener = new PdfOpener();
        opener.openPdf(plain, null);
        Recorder first = new Recorder(), second = new Recorder();
        opener.loadAllPdfPageImages(first, 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pre 1/2 2/2 done", first.log.toString());
        // Zoom 2 doubles the 200 x 100 pages, so page 1 is 400 wide and page 2 is 200 high.
        assertEquals(400, first.images[0].getWidth());
        assertEquals(200, first.images[1].getHeight());
        // A load started after the first one finished runs in full, so the pending guard clears
        // once a load completes.
        opener.loadAllPdfPageImages(second, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pre 1/2 2/2 done", second.log.toString());
    }

    @Test
    public void ignoresLoadWhileOneIsPending() throws IOException {
        // Holds submitted tasks until runAll, so the second call arrives while the first is still
        // pending.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        PdfOpener opener = new PdfOpener();
        opener.openPdf(plain, null);
        Recorder first = new Recorder(), second = new Recorder();
        opener.loadAllPdfPageImages(first, 1f);
        opener.loadAllPdfPageImages(second, 1f);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pre 1/2 2/2 done", first.log.toString());
        // The ignored load gets no callback at all, not even onErrorLoad.
        assertEquals("", second.log.toString());
    }

    @Test
    public void printDataHoldsThePageOrNull() {
        // Print data is the page's ARGB pixels row by row, so pixel (x, y) sits at y * width + x.
        int[] pixels = PrintUtils.getPdfPrintData(plain.getPath(), 1, 200, 100);
        assertEquals(200 * 100, pixels.length);
        assertEquals(BLACK, pixels[25 * 200 + 100]);
        assertEquals(WHITE, pixels[25 * 200 + 20]);
        assertNull(PrintUtils.getPdfPrintData("missing.pdf", 1, 200, 100));
    }

    @Test
    public void cutKeepsEveryContentRow() {
        // The cut keeps only the rows from the first to the last with content, so rows 20..29 of
        // the 100 become rows 0..9.
        int[] cut = PrintUtils.getPdfPrintDataCut(plain.getPath(), 1, 200, 100);
        assertEquals(10, PrintUtils.getCutHeight());
        assertEquals(200 * 10, cut.length);
        assertEquals(BLACK, cut[100]);
        assertEquals(BLACK, cut[9 * 200 + 100]);
        assertEquals(WHITE, cut[9 * 200 + 20]);
        // getCutHeight is static state set by each cut call, including a failing one (null, 0) and
        // a blank page (empty array, 0).
        assertNull(PrintUtils.getPdfPrintDataCut("missing.pdf", 1, 200, 100));
        assertEquals(0, PrintUtils.getCutHeight());
        assertEquals(0, PrintUtils.getPdfPrintDataCut(plain.getPath(), 2, 200, 100).length);
        assertEquals(0, PrintUtils.getCutHeight());
    }

    @Test
    public void buildsCutAndFeedCommands() {
        // Each _CS variant appends the sum of the plain command's bytes as a high byte then a low
        // byte: 0x1D + 0x56 + 0x42 + 0 = 181 gives 0, 181.
        assertArrayEquals(new byte[] {0x1D, 0x56, 0x42, 0}, PrintUtils.PrintMarkcutpaper());
        assertArrayEquals(new byte[] {0x1D, 0x56, 0x42, 0, 0, (byte) 181}, PrintUtils.PrintMarkcutpaper_CS());
        // Feeds use 8 steps per millimetre: 3 gives 24 and negatives give 0, while the count is
        // capped at 240, so 31 (248) and 100 both give 240.
        assertArrayEquals(new byte[] {0x1B, 0x4A, 24}, PrintUtils.PrintFeedForward(3));
        assertArrayEquals(new byte[] {0x1B, 0x4A, 0}, PrintUtils.PrintFeedForward(-1));
        assertArrayEquals(new byte[] {0x1B, 0x4A, (byte) 240}, PrintUtils.PrintFeedForward(31));
        assertArrayEquals(new byte[] {0x1B, 0x4A, 24, 0, 125}, PrintUtils.PrintFeedForward_CS(3));
        // The capped 240 plus 0x1B and 0x4A sums to 341, which is sent as 1 and 85.
        assertArrayEquals(new byte[] {0x1B, 0x4A, (byte) 240, 1, 85}, PrintUtils.PrintFeedForward_CS(100));
        assertArrayEquals(new byte[] {0x1B, 0x4B, 24}, PrintUtils.PrintFeedBack(3));
        assertArrayEquals(new byte[] {0x1B, 0x4B, 0}, PrintUtils.PrintFeedBack(-5));
        assertArrayEquals(new byte[] {0x1B, 0x4B, (byte) 240}, PrintUtils.PrintFeedBack(100));
    }

    @Test
    public void decodesStatusByPriority() {
        // Each row lists four status bytes and the single code CheckStatus_TS must return;
        // all-zero bytes give 0, and rows that flag two bytes at once, such as 0x40 with 0x04, pin
        // down which byte's code wins.
        int[][] cases = { // byte 0, 1, 2, 3, code
            {0, 0, 0, 0, 0}, {0x40, 0x04, 0, 0, 103}, {0, 0, 0x04, 0x60, 105}, {0, 0, 0x0c, 0x20, 107},
            {0, 0, 0x48, 0, 108}, {0, 0, 0x40, 0x01, 109}, {0, 0, 0, 0x81, 110}, {0, 0, 0, 0x8c, 112},
            {0, 0, 0, 0x0c, 111}, {0x40, 0, 0, 0x04, 102}};
        for (int[] c : cases) {
            assertEquals(c[4], PrintUtils.CheckStatus_TS(new byte[] {(byte) c[0], (byte) c[1], (byte) c[2], (byte) c[3]}));
        }
        // Each single-byte decoder is also checked alone, with 0 for bytes it reports nothing for.
        assertEquals(101, PrintUtils.CheckStatus1_TS((byte) 0x48));
        assertEquals(102, PrintUtils.CheckStatus1_TS((byte) 0x40));
        assertEquals(0, PrintUtils.CheckStatus1_TS((byte) 0));
        assertEquals(103, PrintUtils.CheckStatus2_TS((byte) 0x0c));
        assertEquals(104, PrintUtils.CheckStatus2_TS((byte) 0x28));
        assertEquals(105, PrintUtils.CheckStatus2_TS((byte) 0x60));
        assertEquals(106, PrintUtils.CheckStatus2_TS((byte) 0x40));
        assertEquals(0, PrintUtils.CheckStatus2_TS((byte) 0x83));
        assertEquals(107, PrintUtils.CheckStatus3_TS((byte) 0x0c));
        assertEquals(108, PrintUtils.CheckStatus3_TS((byte) 0x48));
        assertEquals(109, PrintUtils.CheckStatus3_TS((byte) 0x40));
        assertEquals(0, PrintUtils.CheckStatus3_TS((byte) 0x83));
        assertEquals(110, PrintUtils.CheckStatus4_TS((byte) 0x8d));
        assertEquals(111, PrintUtils.CheckStatus4_TS((byte) 0xec));
        assertEquals(105, PrintUtils.CheckStatus4_TS((byte) 0xe4));
        assertEquals(112, PrintUtils.CheckStatus4_TS((byte) 0xa8));
        assertEquals(0, PrintUtils.CheckStatus4_TS((byte) 0x12));
    }
}
