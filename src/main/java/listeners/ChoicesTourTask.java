/*
 * Builds and starts a one-item showcase sequence that outlines the choices test's view pager with
 * a rectangle and the tour text. Because it is single-use, it shows once until
 * ResetTourClickListener clears the showcase records.
 */
package listeners;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * One-time tour step of the choices test, once its page has been laid out: points at the current
 * question's choices and tells how to answer and go on.
 */
public class ChoicesTourTask implements Runnable {
    public ChoicesTestActivity activity;

    public ChoicesTourTask(ChoicesTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The task runs after layout, by which time the screen may be closing; it then returns
        // without building a popup.
        if (activity.isFinishing()) return;
        ShowcaseConfig config = new ShowcaseConfig();
        // The sequence waits 100 ms before showing its item.
        config.setDelay(100L);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity);
        builder.setTarget(ChoicesTestActivity.viewPager);
        builder.setContentText(R.string.tour_choices_test_pager);
        builder.withRectangleShape();
        builder.singleUse("choicesTestPagerShowCase");
        builder.setShapePadding(BaseActivity.dialogInset);
        builder.setDismissOnTouch(true);
        builder.renderOverNavigationBar();
        // The built popup is kept on the activity so its code can reach the open tour.
        activity.popupView = builder.build();
        sequence.addSequenceItem(activity.popupView);
        sequence.setConfig(config);
        sequence.start();
    }
}
