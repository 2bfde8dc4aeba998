package d7;

import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * One-time guided tour of list type 1, run once the rows are laid out: points at the first row
 * and tells that tapping a category opens it.
 */
public final class CategoryScrollRunnable implements Runnable {
    public final CategoryListType1Activity activity;

    public CategoryScrollRunnable(CategoryListType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        View firstRow = this.activity.categoryRecyclerView.getChildAt(0);
        if (firstRow == null) return;
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this.activity);
        sequence.setConfig(config);
        this.activity.openCategoryShowCase = CategoryScrollTask.step(this.activity, firstRow, R.string.tour_category_list_open_category,
                "categoryListType1ShowCase");
        sequence.addSequenceItem(this.activity.openCategoryShowCase);
        sequence.start();
    }
}
