package d7;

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

    @Override
    public final void run() {
        i9.p_2 config = new i9.p_2();
        config.a = 100L;
        i9.j_2 sequence = new i9.j_2(this.activity);
        sequence.e = config;

        i9.n.a_2 header = new i9.n.a_2(this.activity);
        header.d(this.activity.findViewById(R.id.txt_categoryTree));
        header.c(R.string.tour_category_list_breadcrumb);
        header.f();
        header.e("categoryTreeShowCase");
        i9.n.a(header.c);
        i9.n.c(header.c, BaseActivity.dialogInset);
        header.b();
        this.activity.headerView = header.a();
        sequence.a(this.activity.headerView);

        View firstRow = this.activity.categoryRecyclerView.getChildAt(0);
        if (firstRow != null) {
            i9.n.a_2 row = new i9.n.a_2(this.activity);
            row.d(firstRow);
            row.c(R.string.tour_category_list_open_category);
            row.f();
            row.e("categoryListType2ShowCase");
            i9.n.a(row.c);
            i9.n.c(row.c, BaseActivity.dialogInset);
            row.b();
            this.activity.listView = row.a();
            sequence.a(this.activity.listView);
        }
        sequence.c();
    }
}
