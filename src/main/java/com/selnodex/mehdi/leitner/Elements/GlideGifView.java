/*
 * Loads the layout's src drawable through Glide in the constructor, and can switch a
 * zero-saturation colour filter on or off.
 */
package com.selnodex.mehdi.leitner.Elements;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * Image view that plays its android:src through Glide (so an animated GIF moves) and can be
 * shown in grey.
 */
public class GlideGifView extends AppCompatImageView {

    public GlideGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads src as a resource id from the android namespace; it is 0 when there are no
        // attributes or no src.
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0)
            Glide.with(context.getApplicationContext()).load(src).into(this);
    }

    public void setGrayScale(boolean grayScale) {
        if (grayScale) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns every colour to grey; false clears the filter.
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            clearColorFilter();
        }
    }
}
