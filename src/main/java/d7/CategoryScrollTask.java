package d7;

import android.app.Activity;
import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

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
    static MaterialShowcaseView step(Activity activity, View target, int text, String id) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity);
        builder.setTarget(target);
        builder.setContentText(text);
        builder.withRectangleShape();
        builder.singleUse(id);
        builder.renderOverNavigationBar();
        builder.setShapePadding(BaseActivity.dialogInset);
        builder.setDismissOnTouch(true);
        return builder.build();
    }

    @Override
    public final void run() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this.activity);
        sequence.setConfig(config);

        this.activity.categoryTreeShowCase = step(this.activity, this.activity.findViewById(R.id.txt_categoryTree),
                R.string.tour_category_list_breadcrumb, "categoryTreeShowCase");
        sequence.addSequenceItem(this.activity.categoryTreeShowCase);

        View firstRow = this.activity.categoryRecyclerView.getChildAt(0);
        if (firstRow != null) {
            this.activity.openCategoryShowCase = step(this.activity, firstRow, R.string.tour_category_list_open_category, "categoryListType2ShowCase");
            sequence.addSequenceItem(this.activity.openCategoryShowCase);
        }
        sequence.start();
    }
}
