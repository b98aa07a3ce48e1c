/*
 * Extracts every entry of a zip file into a target folder, streaming each entry's bytes through
 * one shared 4 KB buffer. Entries whose resolved path falls outside the folder are skipped, and
 * directory entries only create folders. Any IOException ends the whole run and is logged rather
 * than thrown.
 */
package mimeno.datacube.ui.utils;

import android.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCZipFile {
    /** Unpacks the zip into the folder; entries leaving the folder are skipped. */
    public static void unzip(File zip, File to) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                byte[] buffer = new byte[4096];
                while ((entry = in.getNextEntry()) != null) {
                    File file = new File(to, entry.getName());
                    // Compares canonical paths so that ".." segments are resolved first. For
                    // example, with to = /data/x, the entry "../y" becomes /data/y, which does not
                    // start with "/data/x/", so it is skipped. An entry that resolves to the
                    // folder itself is skipped too.
                    if (!file.getCanonicalPath().startsWith(to.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // The parent is never null here, because the check above put the file strictly
                    // inside the target folder.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int count;
                        // The read stops at the end of the current entry, not at the end of the
                        // zip.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Files written before the failure are left in place.
            Logger.error("DCZipFile", "Failed to unzip " + zip, e);
        }
    }
}
