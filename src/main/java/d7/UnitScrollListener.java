package d7;

import android.graphics.Rect;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

/**
 * Keeps the open tooltip under its lesson while the lesson map scrolls; once the lesson has left
 * the map the tooltip is hidden.
 */
public class UnitScrollListener implements View.OnScrollChangeListener {

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View anchor = LearnEnglishCategoriesActivity.tooltipAnchor;
        if (!LearnEnglishCategoriesActivity.tooltipShown || anchor == null)
            return;
        try {
            Rect r = new Rect();
            anchor.getDrawingRect(r);
            LearnEnglishCategoriesActivity.unitsRecycler.offsetDescendantRectToMyCoords(anchor, r);
            LearnEnglishCategoriesActivity.tooltipArrowLayout.setY(r.top + anchor.getMeasuredHeight() + 5);
            LearnEnglishCategoriesActivity.tooltipLayout.setY(r.top + anchor.getMeasuredHeight() + 10);
        } catch (IllegalArgumentException e) {
            LearnEnglishCategoriesActivity.hideTooltip();
        }
    }
}
