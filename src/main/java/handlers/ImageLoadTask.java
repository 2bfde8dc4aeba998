package handlers;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Downloads an image to the given path, then shows it in the image view on the UI thread.
 */
public final class ImageLoadTask extends WordImageDownloader {
    public final Activity activity;
    public final ImageView imageView;

    public ImageLoadTask(Activity activity, String url, ImageView imageView, String path) {
        super(url, path);
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        if (!download()) return;
        this.activity.runOnUiThread(() -> {
            if (!this.activity.isDestroyed())
                Glide.with(this.activity).load(new File(this.path)).into(this.imageView);
        });
    }
}
