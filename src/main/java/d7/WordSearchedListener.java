package d7;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Elements.WordSearchView;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import wordsearch.GridConfig;

/**
 * A word was found in the grid: its clue pill turns green and shows the word, confetti falls.
 * When every placed word is found the clock stops, the secret word is shown and, in the
 * champion mode, the score is submitted.
 */
public class WordSearchedListener implements WordSearchView.OnWordSearchedListener {
    public WordSearchActivity activity;

    public WordSearchedListener(WordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWordSearched(String word) {
        if (WordSearchActivity.foundWords.contains(word)) return;
        WordSearchActivity.foundWords.add(word);
        TextView pill = (TextView) WordSearchActivity.wordViews.get(word);
        if (pill != null) {
            pill.setBackgroundColor(Color.parseColor("#2AF598"));
            if (!pill.getText().toString().equalsIgnoreCase(word))
                pill.setText(pill.getText().length() == 0 ? word : pill.getText() + " : " + word);
        }
        WordSearchActivity.konfettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(1500L)
                .setPosition(WordSearchActivity.konfettiView.getWidth() / 2f, WordSearchActivity.konfettiView.getHeight() / 3f).burst(60);
        if (WordSearchActivity.foundWords.size() < WordSearchActivity.puzzle.placedWords.size()) return;
        if (WordSearchActivity.timer != null) WordSearchActivity.timer.cancel();
        ((TextView) activity.findViewById(R.id.txt_secret)).setText(GridConfig.secretWord);
        activity.findViewById(R.id.linear_congratulations).setVisibility(View.VISIBLE);
        if (!WordSearchActivity.isChallengeMode && BaseActivity.gameMode == 2)
            BaseActivity.submitGameScore(WordSearchActivity.categoryId, 2, WordSearchActivity.score);
    }
}
