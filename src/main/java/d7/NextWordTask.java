package d7;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import adapters.WordCardAdapter;

/**
 * Leaves the current hangman word: puts its card away, then shows the next word, or ends the
 * game after the last one: the champion mode submits the score, the other modes close (the
 * Leitner-words mode with its result chart).
 */
public class NextWordTask implements Runnable {
    public HangmanGameActivity activity;

    public NextWordTask(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.timeUp = false;
        if (HangmanGameActivity.cardFlipped) {
            if (HangmanGameActivity.wordCard.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE)
                HangmanGameActivity.wordCard.flipTheView();
            YoYo.with(Techniques.SlideOutDown).duration(600).playOn(HangmanGameActivity.wordCard);
            HangmanGameActivity.cardFlipped = false;
        }
        HangmanGameActivity.timerSeconds = 15;
        HangmanGameActivity.timerProgress = 0;
        if (activity.currentIndex < activity.words.size() - 1) {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            return;
        }
        HangmanGameActivity.timerRunning = false;
        if (WordCardAdapter.timed() && BaseActivity.gameMode == 2)
            BaseActivity.submitGameScore(HangmanGameActivity.parentCategoryId, 1, HangmanGameActivity.score);
        else
            activity.close(null);
    }
}
