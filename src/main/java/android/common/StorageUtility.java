/*
 * File helpers: copying a file or a stream into a file, deleting a file or a whole tree, and
 * reading a file into memory. Streams handed to copyStream and the one opened by getFileBytes are
 * closed through the shared close helper, which swallows errors raised while closing.
 */
package android.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtility {
    public static String combinePath(String path1, String path2) {
        return new File(path1, path2).getAbsolutePath();
    }

    /** Copies a file, creating the destination's folder; a failure throws. */
    public static boolean copyFile(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        copyStream(new FileInputStream(source), destination);
        // Only ever returns true; any failure surfaces as an IOException instead.
        return true;
    }

    /** Writes all of the stream (then closed) to the file; a failure throws. */
    public static void copyStream(InputStream in, File destination) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed even when reading or writing fails, so the caller gives up
            // ownership of in.
            close(in);
            close(out);
        }
    }

    public static boolean deleteFile(String path) throws IOException {
        File file = new File(path);
        // A directory or a missing path gives false without deleting anything.
        return file.isFile() && file.delete();
    }

    public static void deleteFileOrDirectory(String path) throws IOException {
        delete(new File(path));
    }

    private static void delete(File file) {
        // Children go first because File.delete removes only empty directories; listFiles gives
        // null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static byte[] getFileBytes(String path) {
        File file = new File(path);
        // The array is sized from the file's length at this moment, and the loop stops once it is
        // full or the stream ends.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int n;
            while (offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += n;
            }
            return bytes;
        } catch (IOException e) {
            // A read failure gives an empty array rather than null or an exception.
            return new byte[0];
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
