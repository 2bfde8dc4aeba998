// Stand-in for EasyFlipView, which cannot be had here: written from its callers.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for EasyFlipView (the library is not available here): a card with two children, the
 * first the back side and the second the front side. The front shows first; a tap or
 * flipTheView() turns the card to the other side with a rotation that lasts the flip duration.
 */
public class EasyFlipView extends FrameLayout {
    public enum FlipState {
        FRONT_SIDE, BACK_SIDE
    }

    public FlipState flipState = FlipState.FRONT_SIDE;
    public int flipDuration = 400;
    private float downX, downY;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 2)
            throw new IllegalStateException("EasyFlipView can host only two direct children!");
        if (getChildCount() == 2)
            getChildAt(0).setVisibility(GONE);
    }

    public void setFlipDuration(int duration) {
        flipDuration = duration;
    }

    public FlipState getCurrentFlipState() {
        return flipState;
    }

    public void flipTheView() {
        if (getChildCount() < 2)
            return;
        final View out = getChildAt(flipState == FlipState.FRONT_SIDE ? 1 : 0);
        final View in = getChildAt(flipState == FlipState.FRONT_SIDE ? 0 : 1);
        flipState = flipState == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        out.animate().cancel();
        in.animate().cancel();
        out.animate().rotationY(90f).setDuration(flipDuration / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(GONE);
                out.setRotationY(0f);
                in.setRotationY(-90f);
                in.setVisibility(VISIBLE);
                in.animate().rotationY(0f).setDuration(flipDuration / 2).start();
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 10f && Math.abs(event.getY() - downY) < 10f) {
            flipTheView();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
