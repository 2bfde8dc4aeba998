package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * "I can't speak now": the pronunciation question is passed over and the lesson moves on.
 */
public class CantSpeakClickListener implements View.OnClickListener {
    public LearnEnglishTestActivity activity;

    public CantSpeakClickListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isLastQuestion) activity.finishLesson();
        else activity.handleContinue(true);
    }
}
