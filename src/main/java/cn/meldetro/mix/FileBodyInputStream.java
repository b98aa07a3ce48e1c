/*
 * An input stream that gives the bytes of head first, then the bytes of the file opened in the
 * constructor. fileLeft starts at the file's length and counts down as bytes are read, so
 * available() can report the total still to come. close() closes the file stream.
 */
package cn.meldetro.mix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** A request body of the encoded request followed by the file's bytes. */
final class FileBodyInputStream extends InputStream {
    private final byte[] head;
    private int position;
    private final InputStream file;
    private long fileLeft;

    FileBodyInputStream(byte[] head, File file) throws FileNotFoundException {
        this.head = head;
        this.file = new FileInputStream(file);
        this.fileLeft = file.length();
    }

    @Override
    public int read() throws IOException {
        if (position < head.length) {
            // Masking with 0xff turns a signed byte into 0..255, so a byte of -1 is not taken for
            // end of stream.
            return head[position++] & 0xff;
        }
        int b = file.read();
        if (b >= 0) {
            fileLeft--;
        }
        return b;
    }

    @Override
    public int available() throws IOException {
        // Example: head of 10 with position 4 and 100 file bytes left gives 106. The result is
        // capped at Integer.MAX_VALUE for files over 2 GB.
        return (int) Math.min(Integer.MAX_VALUE, head.length - position + fileLeft);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
