package d7;

import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

/**
 * Builds and starts one guided-tour sequence over the word-list rows currently laid out as
 * children of wordRecycler.
 */
public final class WordListTourRunnable implements Runnable {
    public final WordListActivity activity;

    public WordListTourRunnable(WordListActivity wordListActivity) {
        this.activity = wordListActivity;
    }

    @Override
    public final void run() {
        i9.p_2 showCaseConfig = new i9.p_2();
        showCaseConfig.a = 100L;
        i9.j_2 showCaseSequence = new i9.j_2(this.activity.activity);
        // Only attached children are visited, so rows that are off screen get no step.
        for (int i = 0; i < this.activity.recyclerView.getChildCount(); i++) {
            if (this.activity.recyclerView.getChildAt(i) != null) {
                View view = this.activity.recyclerView.getChildAt(i);
                // Every row layout must contain txt_notRead, txt_finished and
                // relative_leitnerLevel, or getVisibility() throws on null.
                View notReadView = view.findViewById(R.id.txt_notRead);
                // Steps are added for each matching row, in row order and then unread, finished,
                // Leitner within a row; the activity fields keep only the last step of each kind.
                if (notReadView.getVisibility() == View.VISIBLE) {
                    i9.n.a_2 builder = new i9.n.a_2(this.activity.activity);
                    builder.d(notReadView);
                    builder.c(R.string.tour_word_list_word_status_unread);
                    builder.b = 0;
                    builder.e("wordUnReadShowCase");
                    i9.n.c(builder.c, BaseActivity.dialogInset);
                    builder.b();
                    i9.n.a(builder.c);
                    this.activity.wordUnreadShowCase = builder.a();
                    showCaseSequence.a(this.activity.wordUnreadShowCase);
                }
                View finishedView = view.findViewById(R.id.txt_finished);
                if (finishedView.getVisibility() == View.VISIBLE) {
                    i9.n.a_2 builder = new i9.n.a_2(this.activity.activity);
                    builder.d(finishedView);
                    builder.c(R.string.tour_word_list_word_status_finished);
                    builder.e("wordFinishedShowCase");
                    builder.b = 0;
                    i9.n.a(builder.c);
                    i9.n.c(builder.c, BaseActivity.dialogInset);
                    builder.b();
                    this.activity.wordFinishedShowCase = builder.a();
                    showCaseSequence.a(this.activity.wordFinishedShowCase);
                }
                View leitnerLevelView = view.findViewById(R.id.relative_leitnerLevel);
                if (leitnerLevelView.getVisibility() == View.VISIBLE) {
                    i9.n.a_2 builder = new i9.n.a_2(this.activity.activity);
                    builder.d(leitnerLevelView);
                    builder.c(R.string.tour_word_list_word_status_in_leitner);
                    builder.b = 0;
                    i9.n.a(builder.c);
                    builder.e("wordInLeitnerShowcase");
                    i9.n.c(builder.c, BaseActivity.dialogInset);
                    builder.b();
                    this.activity.wordInLeitnerShowCase = builder.a();
                    showCaseSequence.a(this.activity.wordInLeitnerShowCase);
                }
            }
        }
        // The config is attached before c() is called on the sequence.
        showCaseSequence.e = showCaseConfig;
        showCaseSequence.c();
    }
}
