package adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;

import d7.SoundRunnable;

import data.Word;
import data.WordStore;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import utils.AppConstants;

/**
 * One four-choice question per word. Level 1: the example with the word blanked, choose the word;
 * 2: the Persian meaning, choose the word; 3: the word, choose its Persian meaning; 4: the word,
 * choose its English definition. The three wrong choices are other words of the test. An answer
 * is marked and counted once; when the test is used as a Leitner review (AppConstants
 * leitnerChoiceIndex 1 = easy, 2 = hard) it also moves the word's box.
 */
public class ChoicesPagerAdapter extends PagerAdapter {
    public ArrayList<Word> words;
    public ChoicesTestActivity activity;
    public int level;
    public Realm realm;
    // per page: the four choices and, once answered, the chosen one
    public HashMap<Integer, ArrayList<Word>> choices = new HashMap<>();
    public HashMap<Integer, Integer> answers = new HashMap<>();

    public ChoicesPagerAdapter(ArrayList words, ChoicesTestActivity activity, int level, Realm realm) {
        this.words = words;
        this.activity = activity;
        this.level = level;
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_choices_test_page, container, false);
        Word word = words.get(position);
        ((TextView) page.findViewById(R.id.txt_question)).setText(questionText(word));

        if (!choices.containsKey(position)) {
            ArrayList<Word> others = new ArrayList<>(words);
            // no other choice may read as the answer or answer the same question, e.g. a twin meaning
            for (Word other : words)
                if (choiceText(other).equals(choiceText(word)) || questionText(other).equals(questionText(word))) others.remove(other);
            Collections.shuffle(others);
            ArrayList<Word> four = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
            four.add(word);
            Collections.shuffle(four);
            choices.put(position, four);
        }
        final Button[] buttons = {page.findViewById(R.id.btn_choice1), page.findViewById(R.id.btn_choice2),
                page.findViewById(R.id.btn_choice3), page.findViewById(R.id.btn_choice4)};
        ArrayList<Word> four = choices.get(position);
        for (int i = 0; i < buttons.length; i++) {
            if (i >= four.size()) {
                buttons[i].setVisibility(View.GONE);
                continue;
            }
            buttons[i].setText(choiceText(four.get(i)));
            final int chosen = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(position, chosen, buttons);
                }
            });
        }
        if (answers.containsKey(position)) mark(position, buttons);
        container.addView(page);
        return page;
    }

    public final String questionText(Word word) {
        switch (level) {
            case 1:
                return blankedExample(word);
            case 2:
                return word.getMeaning();
            default:
                return word.getWord();
        }
    }

    public final String choiceText(Word word) {
        switch (level) {
            case 3:
                return word.getMeaning();
            case 4:
                return Html.fromHtml(word.getDescription()).toString().trim();
            default:
                return word.getWord();
        }
    }

    // the first example as plain text with the word replaced by a blank
    public static String blankedExample(Word word) {
        String text = Html.fromHtml(Html.fromHtml(word.getExample()).toString()).toString().replaceAll("\\<[^>]*>", "");
        int start = text.indexOf("1.");
        int end = text.indexOf("2.");
        if (end > start) text = text.substring(start < 0 ? 0 : start + 2, end);
        return text.replaceAll("(?i)" + Pattern.quote(word.getWord()), "_____").trim();
    }

    public final void answer(int position, int chosen, Button[] buttons) {
        if (answers.containsKey(position) || ChoicesTestActivity.isNavigating) return;
        answers.put(position, chosen);
        Word word = words.get(position);
        boolean correct = choices.get(position).get(chosen) == word;
        if (correct) ChoicesTestActivity.correctCount++;
        else ChoicesTestActivity.wrongCount++;
        new SoundRunnable(correct ? R.raw.correct : R.raw.wrong, 1f).run();
        mark(position, buttons);
        moveInLeitner(word, correct);
        activity.updateChartData();
    }

    // the right choice turns green, a wrong pick red
    public final void mark(int position, Button[] buttons) {
        ArrayList<Word> four = choices.get(position);
        for (int i = 0; i < four.size(); i++) {
            if (four.get(i) == words.get(position))
                buttons[i].setBackgroundResource(R.drawable.bg_green_gradient_button);
            else if (i == answers.get(position))
                buttons[i].setBackgroundResource(R.drawable.bg_red_gradient_button);
        }
    }

    /**
     * Easy review: a right answer moves the word up one box, a wrong one leaves it. Hard review: a
     * right answer moves it up one box, a wrong one puts it back in box 0. Box 8 means learned.
     */
    public final void moveInLeitner(Word word, boolean correct) {
        int mode = AppConstants.leitnerChoiceIndex;
        if (mode == 0 || word.getLevel() < 0 || word.getLevel() > 7) return;
        int newLevel = correct ? word.getLevel() + 1 : (mode == 2 ? 0 : word.getLevel());
        if (newLevel == word.getLevel()) return;
        realm.beginTransaction();
        word.setLeitnerLevel(newLevel);
        WordStore.wordLevels.put(word.id, word.leitnerLevel);
        word.lastReviewDate = System.currentTimeMillis();
        // a learned word is never due again, as when it is marked known on the review screen
        if (newLevel == 8) word.nextReviewTime = 999999999999999L;
        realm.commitTransaction();
    }
}
