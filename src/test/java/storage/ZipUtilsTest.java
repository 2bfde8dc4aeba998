/*
 * Builds a small zip in a JUnit temporary folder, unpacks it with ZipUtils.unzip into a second
 * temporary folder, then reads each file back to check that its bytes land at its entry path,
 * including the one inside a folder.
 */
package storage;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsEveryEntryKeepingItsFolders() throws Exception {
        File zip = folder.newFile("clips.zip");
        // Try-with-resources closes the stream, which finishes the archive before unzip reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry "12/" comes before the file inside it, so unzip meets a folder
            // entry as well as file entries.
            out.putNextEntry(new ZipEntry("12/"));
            out.putNextEntry(new ZipEntry("12/hello.mp3"));
            out.write("tone".getBytes());
            out.putNextEntry(new ZipEntry("bye.mp3"));
            out.write("bye".getBytes());
        }
        File dest = folder.newFolder("out");
        ZipUtils.unzip(zip.getPath(), dest.getPath());
        assertEquals("tone", new String(Files.readAllBytes(new File(dest, "12/hello.mp3").toPath())));
        assertEquals("bye", new String(Files.readAllBytes(new File(dest, "bye.mp3").toPath())));
    }
}
