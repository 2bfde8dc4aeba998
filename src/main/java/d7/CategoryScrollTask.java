package d7;

import android.app.Activity;
import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

/**
 * One-time guided tour of list type 2, run once the rows are laid out: first the breadcrumb that
 * tells where in the book the list is, then the first row, which opens when tapped.
 */
public final class CategoryScrollTask implements Runnable {
    public final CategoryListType2Activity activity;

    public CategoryScrollTask(CategoryListType2Activity activity) {
        this.activity = activity;
    }

    /** One step of a category list's tour: the text over the target, shown once per id. */
    static i9.n step(Activity activity, View target, int text, String id) {
        i9.n.a_2 builder = new i9.n.a_2(activity);
        builder.d(target);
        builder.c(text);
        builder.f();
        builder.e(id);
        i9.n.a(builder.c);
        i9.n.c(builder.c, BaseActivity.dialogInset);
        builder.b();
        return builder.a();
    }

    @Override
    public final void run() {
        i9.p_2 config = new i9.p_2();
        config.a = 100L;
        i9.j_2 sequence = new i9.j_2(this.activity);
        sequence.e = config;

        this.activity.categoryTreeShowCase = step(this.activity, this.activity.findViewById(R.id.txt_categoryTree),
                R.string.tour_category_list_breadcrumb, "categoryTreeShowCase");
        sequence.a(this.activity.categoryTreeShowCase);

        View firstRow = this.activity.categoryRecyclerView.getChildAt(0);
        if (firstRow != null) {
            this.activity.openCategoryShowCase = step(this.activity, firstRow, R.string.tour_category_list_open_category, "categoryListType2ShowCase");
            sequence.a(this.activity.openCategoryShowCase);
        }
        sequence.c();
    }
}
