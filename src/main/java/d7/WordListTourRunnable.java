/*
 * Builds and starts a one-off guided tour over the word list rows currently on screen. For each
 * attached row it looks for three status views (unread, finished and in Leitner) and adds a
 * circled showcase for every visible one to a single sequence, which shows them in the order
 * added. Each built showcase is also stored in a field of the activity. Run it after the list has
 * laid out its rows, since only attached child views are examined.
 */
package d7;

import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public final class WordListTourRunnable implements Runnable {
    public final WordListActivity activity;

    public WordListTourRunnable(WordListActivity wordListActivity) {
        this.activity = wordListActivity;
    }

    @Override
    public final void run() {
        ShowcaseConfig showCaseConfig = new ShowcaseConfig();
        showCaseConfig.setDelay(100L);
        MaterialShowcaseSequence showCaseSequence = new MaterialShowcaseSequence(this.activity.activity);
        // getChildCount counts only the rows attached to the RecyclerView, so rows scrolled out of
        // view get no tour step.
        for (int i = 0; i < this.activity.recyclerView.getChildCount(); i++) {
            if (this.activity.recyclerView.getChildAt(i) != null) {
                View view = this.activity.recyclerView.getChildAt(i);
                // Each row layout must contain txt_notRead, txt_finished and
                // relative_leitnerLevel, because the findViewById results are used without a null
                // check.
                View notReadView = view.findViewById(R.id.txt_notRead);
                if (notReadView.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this.activity.activity);
                    builder.setTarget(notReadView);
                    builder.setContentText(R.string.tour_word_list_word_status_unread);
                    builder.withCircleShape();
                    // The singleUse key is the same for every row, so all unread steps share one
                    // key in the library's record of shown items.
                    builder.singleUse("wordUnReadShowCase");
                    builder.setShapePadding(BaseActivity.dialogInset);
                    builder.setDismissOnTouch(true);
                    builder.renderOverNavigationBar();
                    // Each matching row overwrites this field, so after the loop it holds the last
                    // unread showcase built.
                    this.activity.wordUnreadShowCase = builder.build();
                    showCaseSequence.addSequenceItem(this.activity.wordUnreadShowCase);
                }
                View finishedView = view.findViewById(R.id.txt_finished);
                if (finishedView.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this.activity.activity);
                    builder.setTarget(finishedView);
                    builder.setContentText(R.string.tour_word_list_word_status_finished);
                    builder.singleUse("wordFinishedShowCase");
                    builder.withCircleShape();
                    builder.renderOverNavigationBar();
                    builder.setShapePadding(BaseActivity.dialogInset);
                    builder.setDismissOnTouch(true);
                    this.activity.wordFinishedShowCase = builder.build();
                    showCaseSequence.addSequenceItem(this.activity.wordFinishedShowCase);
                }
                View leitnerLevelView = view.findViewById(R.id.relative_leitnerLevel);
                if (leitnerLevelView.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this.activity.activity);
                    builder.setTarget(leitnerLevelView);
                    builder.setContentText(R.string.tour_word_list_word_status_in_leitner);
                    builder.withCircleShape();
                    builder.renderOverNavigationBar();
                    builder.singleUse("wordInLeitnerShowcase");
                    builder.setShapePadding(BaseActivity.dialogInset);
                    builder.setDismissOnTouch(true);
                    this.activity.wordInLeitnerShowCase = builder.build();
                    showCaseSequence.addSequenceItem(this.activity.wordInLeitnerShowCase);
                }
            }
        }
        // The config is attached before the sequence is started.
        showCaseSequence.setConfig(showCaseConfig);
        // If no row had a visible status view, the sequence starts with no items.
        showCaseSequence.start();
    }
}
