package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

/**
 * Moves the listen-and-reorder test to its next phrase, hides the revealed phrase and lets the
 * next button act again.
 */
public class NextPhraseRunnable implements Runnable {
    public ListenAndReorderPhraseTestActivity activity;

    public NextPhraseRunnable(ListenAndReorderPhraseTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ListenAndReorderPhraseTestActivity.translationPager.setCurrentItem(activity.currentIndex + 1);
        activity.englishExampleText.setVisibility(View.INVISIBLE);
        activity.canProceed = true;
    }
}
