// Stand-in for the Android port of PDFRenderer's ByteBuffer: wraps a java.nio.ByteBuffer for PDFFile.
package net.sf.andpdf.nio;

public class ByteBuffer {
    private final java.nio.ByteBuffer buffer;

    private ByteBuffer(java.nio.ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
        return new ByteBuffer(buffer);
    }

    /** The bytes from the position to the limit, leaving the buffer as it is. */
    public byte[] bytes() {
        java.nio.ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }
}
