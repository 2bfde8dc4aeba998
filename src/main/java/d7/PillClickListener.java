package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import data.Word;
import data.WordStore;

/**
 * A word-search clue pill: opens the word's card. The countdown waits while the card is open
 * (the card's dismiss lets it run again).
 */
public class PillClickListener implements View.OnClickListener {
    public WordSearchActivity activity;
    public Word word;

    public PillClickListener(WordSearchActivity activity, Word word) {
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        WordStore.selectedWordId = word.getId();
        WordSearchActivity.isChallengeMode = true;
        new WordCardBottomSheet().show(activity.getSupportFragmentManager(), "wordSearchBottomSheet");
    }
}
