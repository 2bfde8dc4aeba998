/*
 * Acts as the Html.ImageGetter for one TextView. getDrawable returns an empty LevelListDrawable at
 * once and starts a Glide bitmap load. When the bitmap arrives, it becomes level 1 of that same
 * holder, which is then sized and switched to that level, and the view's text is set again.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnodex.mehdi.leitner.G;

/**
 * Images inside styled text: each image is loaded from the server's files in the background and
 * the text is laid out again when it arrives, scaled down to the text's width.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    public final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable holder = new LevelListDrawable();
        // Sources that start with "http" are used as given; any other source is joined to
        // G.filesBaseUrl with exactly one slash, so "img/a.png" and "/img/a.png" both become
        // filesBaseUrl + "/img/a.png".
        String url = source.startsWith("http") ? source : G.filesBaseUrl + (source.startsWith("/") ? "" : "/") + source;
        Glide.with(textView.getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                // The room is the view's width minus its side padding; before layout this is 0 or
                // less, and the image keeps its own size.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    // Height is scaled while width still holds the original value, so 1000x500 in
                    // 400 pixels of room becomes 400x200.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                holder.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                holder.setBounds(0, 0, width, height);
                holder.setLevel(1);
                // Setting the same text again lays the view out anew, so the holder's new bounds
                // and level are shown.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return holder;
    }
}
