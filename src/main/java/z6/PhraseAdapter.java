/*
 * A ViewPager adapter that builds each page from the string at the same position in
 * ListenAndReorderPhraseTestActivity.expectedAnswers. The string is split into shuffled chips in a
 * pool. One click listener per chip moves the chip between the pool and the answer row. After
 * every move it rebuilds the activity's static userAnswer and allWordsUsed fields. Pages share no
 * state with one another; the activity's statics are the only link back to the screen.
 */
package z6;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

import data.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

/**
 * One page per spoken phrase: the shuffled words of the phrase as chips. A tapped chip moves to
 * the answer row (and back when tapped there); the activity reads the answer row as userAnswer
 * and allWordsUsed. Chips are locked once the answer is shown.
 */
public class PhraseAdapter extends PagerAdapter {
    public ArrayList<Word> words;
    public ListenAndReorderPhraseTestActivity activity;

    public PhraseAdapter(ArrayList<Word> words, ListenAndReorderPhraseTestActivity activity) {
        this.words = words;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count comes from words but the chip text comes from expectedAnswers, so
        // expectedAnswers needs an entry for every position of words.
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
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_sentence_chips_page, container, false);
        // the phrase is heard, not shown
        page.findViewById(R.id.txt_prompt).setVisibility(View.GONE);
        final FlowLayout answerRow = page.findViewById(R.id.flowLayout_answer);
        final FlowLayout chipPool = page.findViewById(R.id.flowLayout_chips);
        ArrayList<String> chips = new ArrayList<>(Arrays.asList(ListenAndReorderPhraseTestActivity.expectedAnswers.get(position).split(" ")));
        Collections.shuffle(chips);
        for (String chip : chips) {
            TextView pill = (TextView) LayoutInflater.from(activity).inflate(R.layout.mix_and_match_pill, chipPool, false);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 8, 8, 8);
            pill.setLayoutParams(lp);
            pill.setText(chip);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the answer is shown, taps do nothing, so the answer row stays as it
                    // was checked.
                    if (ListenAndReorderPhraseTestActivity.answerShown) return;
                    FlowLayout from = (FlowLayout) v.getParent();
                    // The chip's current parent picks where it goes, so one listener serves both
                    // rows; a moved chip is added at the end of the other row.
                    from.removeView(v);
                    (from == chipPool ? answerRow : chipPool).addView(v);
                    StringBuilder answer = new StringBuilder();
                    // userAnswer is rebuilt from the answer row in display order, joined by single
                    // spaces: chips "am" then "I" give "am I", and an empty row gives "".
                    for (int i = 0; i < answerRow.getChildCount(); i++)
                        answer.append(i == 0 ? "" : " ").append(((TextView) answerRow.getChildAt(i)).getText());
                    ListenAndReorderPhraseTestActivity.userAnswer = answer.toString();
                    // True only when the pool has no chips left, that is, when every chip sits in
                    // the answer row.
                    ListenAndReorderPhraseTestActivity.allWordsUsed = chipPool.getChildCount() == 0;
                }
            });
            chipPool.addView(pill);
        }
        container.addView(page);
        return page;
    }
}
