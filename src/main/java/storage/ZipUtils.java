/*
 * Walks the archive's entries in order, creating folders for directory entries and the parent
 * folders of each file before copying its bytes.
 */
package storage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a folder, keeping the folders the entries name.
 */
public class ZipUtils {
    public static void unzip(String zipFile, String destinationDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destinationDir, entry.getName());
                // Directory entries only create the folder; nothing is written for them.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here too, because a file entry can come before its
                // folder's entry or have none.
                file.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                int count;
                while ((count = zip.read(buffer)) != -1) out.write(buffer, 0, count);
                out.close();
            }
        } finally {
            // The archive is closed even when an entry fails to extract.
            zip.close();
        }
    }
}
