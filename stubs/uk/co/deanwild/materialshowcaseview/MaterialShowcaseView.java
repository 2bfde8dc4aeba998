// Stand-in for MaterialShowcaseView (guided-tour popups), which cannot be had here: written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView (the library is not available here). One tour step: a
 * dimming layer over the screen with a hole (circle, or rectangle) around the target view and the
 * content text beside it. The layer can cover the whole window including the navigation bar, and
 * the shape padding is the space between the target and the hole's edge. With a singleUse id a
 * step shows once: when it is dismissed its id is stored in the showcase preferences and later
 * show() calls skip it.
 */
public class MaterialShowcaseView extends FrameLayout {
    public static final String PREFS = "material_showcaseview_prefs";

    public View target;
    public boolean rectangle;
    public int shapePadding;
    public boolean dismissOnTouch;
    public boolean renderOverNavigationBar;
    public String singleUseId;
    public long delay;
    public Runnable onDismissed;
    public TextView contentView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        maskPaint.setColor(Color.parseColor("#dd335075"));
        shapePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setGravity(Gravity.CENTER);
        int margin = shapePadding * 2;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        addView(contentView, params);
    }

    public static boolean hasFired(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("status_" + id, 0) == -1;
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    /** Adds the step over the activity (after the delay it becomes visible); false if already shown once. */
    public boolean show(Activity activity) {
        if (singleUseId != null && hasFired(activity, singleUseId))
            return false;
        ViewGroup parent = renderOverNavigationBar ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        }, delay);
        return true;
    }

    public void dismiss() {
        if (singleUseId != null)
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("status_" + singleUseId, -1).apply();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (onDismissed != null)
            onDismissed.run();
    }

    /** The target's bounds in this view's coordinates, grown by the shape padding; null without a target. */
    private RectF targetBounds() {
        if (target == null || target.getWidth() == 0)
            return null;
        int[] mine = new int[2], theirs = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(theirs);
        float left = theirs[0] - mine[0], top = theirs[1] - mine[1];
        return new RectF(left - shapePadding, top - shapePadding, left + target.getWidth() + shapePadding, top + target.getHeight() + shapePadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF hole = targetBounds();
        float height = contentView.getHeight();
        if (hole == null)
            contentView.setY((getHeight() - height) / 2f);
        else if (hole.centerY() < getHeight() / 2f)
            contentView.setY(Math.min(hole.bottom + shapePadding, getHeight() - height));
        else
            contentView.setY(Math.max(0f, hole.top - shapePadding - height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        RectF hole = targetBounds();
        if (hole != null) {
            if (rectangle)
                maskPath.addRect(hole, Path.Direction.CW);
            else
                maskPath.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP && getVisibility() == VISIBLE)
            dismiss();
        return true;
    }

    /**
     * Stand-in for MaterialShowcaseView.Builder: shapeType is 0 for a circle, 1 for a rectangle;
     * showcaseView is the step being built.
     */
    public static class Builder {
        public int shapeType = 0;
        public MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.setContentText(showcaseView.getContext().getString(resId));
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder withCircleShape() {
            shapeType = 0;
            return this;
        }

        public Builder withRectangleShape() {
            shapeType = 1;
            return this;
        }

        public Builder singleUse(String id) {
            showcaseView.singleUseId = id;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder renderOverNavigationBar() {
            showcaseView.renderOverNavigationBar = true;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public MaterialShowcaseView build() {
            showcaseView.rectangle = shapeType == 1;
            return showcaseView;
        }
    }
}
