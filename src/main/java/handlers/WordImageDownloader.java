package handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image file to the given path. A failed download leaves no file, so the next
 * request tries again.
 */
public class WordImageDownloader extends Thread {
    public final String url;
    public final String path;

    public WordImageDownloader(String url, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        download();
    }

    /**
     * Returns true when the file was saved.
     */
    public final boolean download() {
        File file = new File(this.path);
        File part = new File(this.path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(part);
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) output.write(data, 0, count);
            output.close();
            input.close();
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            e.printStackTrace();
            return false;
        }
    }
}
