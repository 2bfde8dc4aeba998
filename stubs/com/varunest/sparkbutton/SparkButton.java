// Stand-in for SparkButton, which cannot be had here: written from its callers.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for SparkButton (the library is not available here): an icon button that shows its
 * active image while checked and its inactive image (the layout's android:src) while unchecked,
 * and plays a pop animation whose length shrinks with the animation speed.
 */
public class SparkButton extends FrameLayout {
    public ImageView imageView;
    public int activeImage;
    public int inactiveImage;
    public boolean checked;
    public float animationSpeed = 1f;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (attrs != null)
            inactiveImage = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        showImage();
    }

    private void showImage() {
        int image = checked ? activeImage : inactiveImage;
        if (image != 0)
            imageView.setImageResource(image);
        else
            imageView.setImageDrawable(null);
    }

    public void setActiveImage(int resId) {
        activeImage = resId;
        showImage();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showImage();
    }

    public void setAnimationSpeed(float speed) {
        animationSpeed = speed;
    }

    public void playAnimation() {
        imageView.animate().cancel();
        imageView.setScaleX(0f);
        imageView.setScaleY(0f);
        imageView.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(4f))
                .setDuration((long) (500 / animationSpeed)).start();
    }
}
