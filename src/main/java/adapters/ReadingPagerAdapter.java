/*
 * Builds all reading pages in the constructor and keeps them in views; instantiateItem only
 * reattaches a prebuilt page and sets its styled text, and destroyItem only detaches it. buildPage
 * appends each page's container, title, content, both texts, play icon, seek ring and question
 * groups to ReadingTestActivity's static lists in position order. It also reads hasAudio at the
 * same position, so those lists must line up with pages. Word taps go through WordTapListener and
 * wordAt to the screen's WordLookupBridge. Radio choices store choice ids per question in
 * userAnswers and update pageCompleted on each change.
 */
package adapters;

import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import java.util.ArrayList;
import java.util.HashMap;

import data.AudioPlayer;
import me.tankery.lib.circularseekbar.CircularSeekBar;
import model.Choice;
import model.Question;
import model.ScrollPositionStorage;

/**
 * Pages of the reading screen, one per reading, tagged "reading" + position: title, text (a
 * tapped word opens its word card), audio button and ring, and the page's questions. Every page
 * adds its views to the screen's static lists at its own position; answers go to
 * ReadingTestActivity.userAnswers (reading id -> question id -> choice id) and a page counts as
 * completed once all of its questions are answered.
 */
public class ReadingPagerAdapter extends PagerAdapter {
    public ReadingTestActivity activity;
    public ArrayList<AudioPlayer> pages;
    /**
     * Holds every page, built once and kept for the adapter's life; its size is the page count.
     */
    public ArrayList<View> views = new ArrayList<>();

    public ReadingPagerAdapter(ReadingTestActivity activity, ArrayList<AudioPlayer> pages) {
        this.activity = activity;
        this.pages = pages;
        // Pages are built in order 0..n-1 because buildPage appends to the screen's static lists.
        // instantiateItem later reads contentViews by position, which only lines up if those lists
        // held nothing before.
        for (int i = 0; i < pages.size(); i++)
            views.add(buildPage(i));
    }

    /**
     * The word of text under the point x, y of the view (letters and apostrophes), or "".
     */
    public static String wordAt(TextView textView, float x, float y) {
        Layout layout = textView.getLayout();
        CharSequence text = textView.getText();
        if (layout == null || text.length() == 0) return "";
        // Touch coordinates are view-relative, so padding is subtracted and scroll added to reach
        // layout coordinates before asking for the line and for the character offset on it.
        int line = layout.getLineForVertical((int) y - textView.getTotalPaddingTop() + textView.getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - textView.getTotalPaddingLeft() + textView.getScrollX());
        int start = offset, end = offset;
        while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
        while (end < text.length() && isWordChar(text.charAt(end))) end++;
        return text.subSequence(start, end).toString();
    }

    static boolean isWordChar(char c) {
        // Hyphens count too, so a hyphenated word comes back whole.
        return Character.isLetter(c) || c == '\'' || c == '-';
    }

    /**
     * Click listener that hands the word under the last touch point of a TextView to onWord.
     */
    public abstract static class WordTapListener implements View.OnTouchListener, View.OnClickListener {
        public float x, y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            x = event.getX();
            y = event.getY();
            // Returning false leaves the event unhandled, so the view still fires onClick, which
            // then reads the coordinates of the last touch event stored here.
            return false;
        }

        @Override
        public void onClick(View v) {
            String word = wordAt((TextView) v, x, y);
            // Taps on spaces or punctuation between words produce no lookup.
            if (!word.equals("")) onWord(word);
        }

        public abstract void onWord(String word);

        public void attach(TextView textView) {
            // Both listeners must be this same object so that onClick sees the coordinates onTouch
            // stored.
            textView.setOnTouchListener(this);
            textView.setOnClickListener(this);
        }
    }

    public View buildPage(int position) {
        final AudioPlayer reading = pages.get(position);
        // The page is inflated without a parent; the pager supplies one when instantiateItem adds
        // the page.
        View page = LayoutInflater.from(activity).inflate(R.layout.item_reading_page, null, false);
        page.setTag("reading" + position);
        ReadingTestActivity.pageContainers.add(page);

        final ScrollView scrollView = page.findViewById(R.id.scroll_readingContent);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // This is a single static field shared by every page, so it holds the scroll of
                // whichever page scrolled last.
                ScrollPositionStorage.position = scrollY;
            }
        });

        TextView title = page.findViewById(R.id.txt_readingTitle);
        title.setText(G.getTextInLanguage(reading.title, activity.isPersian ? "fa" : "en"));
        ReadingTestActivity.titleViews.add(title);

        // text is the English reading, details its Persian translation.
        TextView content = page.findViewById(R.id.txt_readingContent);
        ReadingTestActivity.contentViews.add(content);
        ReadingTestActivity.englishContents.add(reading.text);
        // Without a translation the Persian slot repeats the English text, which keeps both lists
        // the same length.
        ReadingTestActivity.persianContents.add(G.hasValue(reading.details) ? reading.details : reading.text);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListeningAdapter.textSizeFor(ReadingTestActivity.defaultFontSize));
        new WordTapListener() {
            @Override
            public void onWord(String word) {
                activity.new WordLookupBridge().showWordPopUp(word);
            }
        }.attach(content);

        ImageView play = page.findViewById(R.id.img_pagePlay);
        CircularSeekBar seekBar = page.findViewById(R.id.seek_page);
        seekBar.setEnabled(false);
        ReadingTestActivity.playIcons.add(play);
        ReadingTestActivity.circularSeekBars.add(seekBar);
        // hasAudio needs an entry at this position before the page is built; when that entry is
        // false, the icon and ring are hidden.
        if (!(boolean) ReadingTestActivity.hasAudio.get(position)) {
            play.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's icon just clicks the screen's main play control, so playback is
                // driven there.
                activity.findViewById(R.id.img_play).performClick();
            }
        });

        page.findViewById(R.id.linearTestResults).setVisibility(View.GONE);
        LinearLayout questionGroup = page.findViewById(R.id.linear_questionBoxGroup);
        // A raw map from question id to chosen choice id. The same object is stored in userAnswers
        // and updated by the listeners below.
        final HashMap answers = new HashMap();
        ReadingTestActivity.userAnswers.put(reading.id, answers);
        // A reading with no questions never gets a change event, so its entry stays false.
        ReadingTestActivity.pageCompleted.put(reading.id, false);
        int questionIndex = 0;
        for (final Question question : reading.questions) {
            TextView questionText = new TextView(activity);
            questionText.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
            questionText.setText((questionIndex + 1) + ". " + question.text);
            questionGroup.addView(questionText);
            RadioGroup group = new RadioGroup(activity);
            for (Choice choice : question.choices) {
                RadioButton button = new RadioButton(activity);
                // RadioGroup tracks the checked button by id, so each button needs a unique one;
                // the choice id rides in the tag.
                button.setId(View.generateViewId());
                button.setText(choice.text);
                button.setTag(choice.id);
                group.addView(button);
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    View checked = radioGroup.findViewById(checkedId);
                    // A cleared group reports -1, which finds no view, so nothing is recorded.
                    if (checked == null) return;
                    answers.put(question.id, checked.getTag());
                    // Answers are keyed by question id, so changing an answer replaces it. With 3
                    // questions, answering the first one twice leaves size 1 (false), and
                    // answering all three gives true.
                    ReadingTestActivity.pageCompleted.put(reading.id, answers.size() == reading.questions.size());
                }
            });
            // There is one entry per question, not per page, so indexes into choiceViews do not
            // match page positions.
            ReadingTestActivity.choiceViews.add(group);
            questionGroup.addView(group);
            questionIndex++;
        }
        return page;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The text is styled when its page is laid out (setStyledText needs the resumed screen), in the
     * language the toggle is on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = views.get(position);
        // The Persian text is used only when the toggle is on and the reading has a translation;
        // otherwise the English text is used.
        BaseActivity.setStyledText((TextView) ReadingTestActivity.contentViews.get(position),
                (String) (activity.isPersian && pages.get(position).hasTranslation ? ReadingTestActivity.persianContents : ReadingTestActivity.englishContents).get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in views, so the same page can be added again later.
        container.removeView((View) object);
    }
}
