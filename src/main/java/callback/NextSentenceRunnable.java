package callback;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

/**
 * Ends the current sentence of the translate test: moves to the next page, hides the revealed
 * English sentence and lets the next button act again.
 */
public class NextSentenceRunnable implements Runnable {
    public TranslateSentencePToETestActivity activity;

    public NextSentenceRunnable(TranslateSentencePToETestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TranslateSentencePToETestActivity.viewPager.setCurrentItem(activity.currentPosition + 1);
        activity.exampleText.setVisibility(View.INVISIBLE);
        activity.canProceed = true;
    }
}
