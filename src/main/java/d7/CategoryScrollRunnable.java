package d7;

import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;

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
        i9.p_2 config = new i9.p_2();
        config.a = 100L;
        i9.j_2 sequence = new i9.j_2(this.activity);
        sequence.e = config;
        this.activity.openCategoryShowCase = CategoryScrollTask.step(this.activity, firstRow, R.string.tour_category_list_open_category,
                "categoryListType1ShowCase");
        sequence.a(this.activity.openCategoryShowCase);
        sequence.c();
    }
}
