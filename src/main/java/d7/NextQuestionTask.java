package d7;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * Moves the pronunciation test to its next word (or ends it from the last one) and puts the
 * microphone back in its ready state.
 */
public class NextQuestionTask implements Runnable {
    public PronunciationTestActivity activity;

    public NextQuestionTask(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isAdvancing = false;
        activity.micButton.setChecked(false);
        activity.sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
        activity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
        if (activity.viewPager.getCurrentItem() >= activity.viewPager.getAdapter().getCount() - 1)
            activity.close(null);
        else
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
    }
}
