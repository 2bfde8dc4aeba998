package d7;

import android.graphics.Color;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import data.BookItem;

/**
 * After a spelled word: the next word, or the end of the game after the last one. Lesson and
 * untimed games close; the champion mode submits the score; the Leitner-words mode shows it.
 */
public class NextPageRunnable implements Runnable {
    public SpellingBeeGameActivity activity;

    public NextPageRunnable(SpellingBeeGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentIndex < activity.words.size() - 1) {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            return;
        }
        activity.konfettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(1500L)
                .setPosition(activity.konfettiView.getWidth() / 2f, activity.konfettiView.getHeight() / 3f).burst(80);
        if (BaseActivity.currentGameId == 0 || BaseActivity.currentGameId == BookItem.UNTIMED_GAME_TYPE)
            activity.finish();
        else if (BaseActivity.gameMode == 2)
            BaseActivity.submitGameScore(activity.parentCategory, 3, activity.score);
        else
            BaseActivity.showTimesUpDialog("Score: " + activity.score);
    }
}
