/*
 * Has two modes, chosen by the constructor used. A non-null lessonActivity means lesson pages from
 * LearnEnglishTestActivity.questions; otherwise there is one spelling-bee page per element of
 * words. instantiateItem builds the page with lessonPage or spellingBeePage and adds it to the
 * container. Lesson pages find their entry through entry(position) and report back only through
 * the lesson screen's static fields and setAnswerSelected. A page listener is attached on the
 * first lesson page built. Spelling-bee pages register their letter boxes in a map that the
 * spelling-bee constructor replaces.
 */
package z6;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.ReadingPagerAdapter;
import data.LessonProgress;
import data.Word;

/**
 * Pager of word pages, for two screens.
 * Lesson quiz (LearnEnglishTestActivity): one page per entry of LearnEnglishTestActivity.questions
 * (the list grows when a wrong answer is asked again), laid out by the entry's type. The pages
 * write the answer into the screen's statics (typedAnswer: index of the chosen choice;
 * userAnswer, targetSentence and typedText: the typed or built sentence) and turn the continue
 * button on; the screen checks them. A matching page checks itself and moves on when every pair
 * is matched. Tapping a word of a page's text opens its word card.
 * Spelling bee (SpellingBeeGameActivity): one page per word, its meaning over one empty box per
 * character, kept in SpellingBeeGameActivity.letterBoxes by position. No key types a space or a
 * hyphen: a space's box is hidden and a hyphen's comes filled, so the keys skip both.
 */
public class WordPagerAdapter extends PagerAdapter {
    /**
     * Set only by the lesson constructor; getCount and instantiateItem test it to pick the mode.
     */
    public LearnEnglishTestActivity lessonActivity;
    public ArrayList<Word> words;
    public SpellingBeeGameActivity spellingBeeActivity;
    /**
     * Becomes true once the page listener is attached, so building more pages adds no second
     * listener.
     */
    public boolean pageListenerAdded = false;

    public WordPagerAdapter(LearnEnglishTestActivity activity) {
        this.lessonActivity = activity;
    }

    public WordPagerAdapter(ArrayList<Word> words, SpellingBeeGameActivity activity) {
        this.words = words;
        this.spellingBeeActivity = activity;
        // A new map for each spelling-bee adapter, so it holds only this adapter's boxes, keyed by
        // page position.
        SpellingBeeGameActivity.letterBoxes = new java.util.HashMap<>();
    }

    @Override
    public int getCount() {
        // In lesson mode the size of questions is read on each call, so entries appended to
        // questions are counted.
        return lessonActivity != null ? LearnEnglishTestActivity.questions.size() : words.size();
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
        View page = lessonActivity != null ? lessonPage(container, position) : spellingBeePage(position);
        container.addView(page);
        return page;
    }

    public View spellingBeePage(int position) {
        Word word = words.get(position);
        LinearLayout page = new LinearLayout(spellingBeeActivity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView meaning = new TextView(spellingBeeActivity);
        meaning.setGravity(Gravity.CENTER);
        meaning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        meaning.setText(G.hasValue(word.getMeaning()) ? word.getMeaning() : "");
        page.addView(meaning);
        FlowLayout boxesLayout = new FlowLayout(spellingBeeActivity);
        // Boxes are made from the lower-cased, trimmed word with parentheses removed: "Ice-cream
        // (n)" becomes "ice-cream n", 11 boxes, with the hyphen's box filled and the space's box
        // hidden.
        String fullWord = word.getWord().toLowerCase().trim().replaceAll("[()]", "");
        List<TextView> boxes = new ArrayList<>();
        for (int i = 0; i < fullWord.length(); i++) {
            TextView box = (TextView) LayoutInflater.from(spellingBeeActivity).inflate(R.layout.item_spelling_bee_letter, boxesLayout, false);
            // INVISIBLE rather than GONE keeps the space's gap, and every character still gets a
            // box, so a box's index in the list equals its character's index in the cleaned word.
            if (fullWord.charAt(i) == ' ')
                box.setVisibility(View.INVISIBLE);
            else if (fullWord.charAt(i) == '-')
                box.setText("-");
            boxes.add(box);
            boxesLayout.addView(box);
        }
        // Stored under the page position and replacing any list already there for that position.
        SpellingBeeGameActivity.letterBoxes.put(position, boxes);
        page.addView(boxesLayout);
        return page;
    }

    /**
     * Turns the continue button on when a reading page becomes the shown page (the screen's own
     * page listener turns it off first).
     */
    public void addPageListener(final ViewPager viewPager) {
        // Set before the listener is added, so the check in lessonPage lets at most one listener
        // in.
        pageListenerAdded = true;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bounds check skips positions past the end of questions; a type 2 page shows
                // only its hint text, so the continue button turns on as soon as such a page is
                // selected.
                if (position < LearnEnglishTestActivity.questions.size() && entry(position).type == 2)
                    LearnEnglishTestActivity.setAnswerSelected(true);
            }
        });
    }

    public static LessonProgress.ProgressEntry entry(int position) {
        // Every element of questions is assumed to be a ProgressEntry; any other type makes this
        // cast throw.
        return (LessonProgress.ProgressEntry) LearnEnglishTestActivity.questions.get(position);
    }

    /**
     * All three answer fields get the same text; empty or whitespace-only text turns the continue
     * button off.
     */
    public static void setTypedAnswer(String text) {
        LearnEnglishTestActivity.userAnswer = text;
        LearnEnglishTestActivity.targetSentence = text;
        LearnEnglishTestActivity.typedText = text;
        LearnEnglishTestActivity.setAnswerSelected(!text.trim().equals(""));
    }

    public void showText(TextView textView, String text) {
        textView.setVisibility(View.VISIBLE);
        // Null text is shown as empty; after styling, a tap listener is attached so a tapped word
        // opens its card through a new WordLookupBridge of the lesson screen.
        BaseActivity.setStyledText(textView, text == null ? "" : text);
        new ReadingPagerAdapter.WordTapListener() {
            @Override
            public void onWord(String word) {
                lessonActivity.new WordLookupBridge().showWordPopUp(word);
            }
        }.attach(textView);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View lessonPage(ViewGroup container, final int position) {
        // The ViewPager is reachable only as the container here, so the listener is attached when
        // the first lesson page is built.
        if (!pageListenerAdded && container instanceof ViewPager)
            addPageListener((ViewPager) container);
        final LessonProgress.ProgressEntry entry = entry(position);
        View page = LayoutInflater.from(lessonActivity).inflate(R.layout.item_learn_english_page, container, false);
        TextView question = page.findViewById(R.id.txt_pageQuestion);
        TextView secondText = page.findViewById(R.id.txt_pageSecondText);
        EditText answerInput = page.findViewById(R.id.edt_pageAnswer);
        RadioGroup choicesGroup = page.findViewById(R.id.radio_pageChoices);
        View speakButtons = page.findViewById(R.id.linear_pageSpeak);
        // Every lesson page's input gets this watcher, whether or not the input is shown; each
        // change replaces the shared answer fields.
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Types 6 and 7 pass the text through G.cleanAnswer and then trim it; all other
                // types only trim.
                setTypedAnswer(entry.type == 6 || entry.type == 7 ? G.cleanAnswer(s.toString()).trim() : s.toString().trim());
            }
        });

        switch (entry.type) {
            case 1:
                showText(question, entry.getFillQuestion().sentence);
                page.findViewById(R.id.btn_speakSentence).setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.VISIBLE);
                break;
            case 2:
                showText(question, entry.hint);
                // Covers a type 2 page that is already the current page when it is built, so the
                // continue button is on for it too.
                if (position == lessonActivity.viewPager.getCurrentItem())
                    LearnEnglishTestActivity.setAnswerSelected(true);
                break;
            case 3: {
                LessonProgress.ChoiceQuestion choiceQuestion = entry.choiceQuestion;
                showText(question, choiceQuestion.question);
                // The speak button appears only when G.isPersian reports the question as not
                // Persian.
                if (!G.isPersian(choiceQuestion.question))
                    page.findViewById(R.id.btn_speakChoicesQuestion).setVisibility(View.VISIBLE);
                choicesGroup.setVisibility(View.VISIBLE);
                // Shown in random order; the tag keeps each choice's place in the entry, which is
                // what the screen compares.
                ArrayList<Integer> order = new ArrayList<>();
                // Indexes 0 to n-1 are shuffled and each button is tagged with its original index:
                // three choices may show as 2, 0, 1, and checking the first one stores "2" in
                // typedAnswer.
                for (int i = 0; i < choiceQuestion.choices.size(); i++) order.add(i);
                Collections.shuffle(order);
                for (int i : order) {
                    RadioButton button = new RadioButton(lessonActivity);
                    // Each button needs its own id so the RadioGroup can keep one checked and
                    // report it by id.
                    button.setId(View.generateViewId());
                    button.setText(choiceQuestion.choices.get(i).text);
                    button.setTag(i);
                    choicesGroup.addView(button);
                }
                choicesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View checked = group.findViewById(checkedId);
                        // When no view has the reported id, such as after the group is cleared,
                        // the answer is left as it was.
                        if (checked == null) return;
                        LearnEnglishTestActivity.typedAnswer = "" + checked.getTag();
                        LearnEnglishTestActivity.setAnswerSelected(true);
                    }
                });
                break;
            }
            case 4:
            case 5:
                // Said into the microphone; the screen's pronounce and can't-speak buttons answer.
                showText(question, entry.textPair.answer);
                // Type 5 shows the translation under the answer; type 4 shows a speak button
                // instead.
                if (entry.type == 5) showText(secondText, entry.textPair.translation);
                else page.findViewById(R.id.btn_speak).setVisibility(View.VISIBLE);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                showText(question, entry.textPair.question);
                // The speak buttons appear only for types 7 and 9, and only when the entry has
                // neither sound nor video.
                if (entry.type != 6 && entry.type != 8 && !entry.hasSound && !entry.hasVideo)
                    speakButtons.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.VISIBLE);
                break;
            case 10:
                puzzle(page, question, entry);
                break;
            case 11:
                cloze(page, position, entry);
                break;
            default:
                // Every type not listed above is built as a matching page.
                matching(page, entry);
                break;
        }
        return page;
    }

    /**
     * The answer's words in random order; tapping them in the right order builds the sentence,
     * tapping the sentence starts it again.
     */
    public void puzzle(View page, TextView question, LessonProgress.ProgressEntry entry) {
        showText(question, entry.puzzlePair.translation);
        String answer = entry.puzzlePair.answer;
        if (answer.contains("@@")) answer = answer.substring(0, answer.indexOf("@@"));
        // The cleaned answer is trimmed and split on single spaces; the number of tokens decides
        // when the built sentence is complete.
        final String[] tokens = G.cleanAnswer(answer).trim().split(" ");
        final FlowLayout tokensLayout = page.findViewById(R.id.flow_pageTokens);
        final TextView built = page.findViewById(R.id.txt_pageBuilt);
        tokensLayout.setVisibility(View.VISIBLE);
        built.setVisibility(View.VISIBLE);
        final ArrayList<String> shuffled = new ArrayList<>();
        Collections.addAll(shuffled, tokens);
        Collections.shuffle(shuffled);
        final ArrayList<String> chosen = new ArrayList<>();
        for (String token : shuffled) {
            final Button tokenButton = new Button(lessonActivity);
            tokenButton.setAllCaps(false);
            tokenButton.setText(token);
            tokenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped token is appended and its button hidden, so each token is used
                    // once until the sentence is reset.
                    chosen.add(tokenButton.getText().toString());
                    tokenButton.setVisibility(View.GONE);
                    String sentence = String.join(" ", chosen);
                    built.setText(sentence);
                    LearnEnglishTestActivity.userAnswer = sentence;
                    LearnEnglishTestActivity.targetSentence = sentence;
                    // The sentence is written to the shared fields at every tap, but the button
                    // turns on only when every token is used, such as at the third of three taps.
                    LearnEnglishTestActivity.setAnswerSelected(chosen.size() == tokens.length);
                }
            });
            tokensLayout.addView(tokenButton);
        }
        built.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen.clear();
                built.setText("");
                // Every token button is shown again and the button is turned off; userAnswer and
                // targetSentence keep their last value until the next tap.
                for (int i = 0; i < tokensLayout.getChildCount(); i++)
                    tokensLayout.getChildAt(i).setVisibility(View.VISIBLE);
                LearnEnglishTestActivity.setAnswerSelected(false);
            }
        });
    }

    /**
     * Cloze page: the sentence is written with its blanks filled and underlined, and the page's
     * script turns every blank into an input box and reports the sentence as typed. Loading the
     * part before the script again shows the answered sentence.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void cloze(View page, int position, LessonProgress.ProgressEntry entry) {
        WebView webView = page.findViewById(R.id.web_pageCloze);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ClozeBridge(), "Cloze");
        // Before highlightBlanks runs, each "))" gets "</font>" put in front of it; newlines
        // become <br> tags, which the script reads back as "\n".
        String html = "<html><body style='font-size:18px;line-height:2'>"
                + LearnEnglishTestActivity.highlightBlanks(entry.clozeQuestion.text.replace("))", "</font>))")).replace("\n", "<br>")
                + "</body></html>";
        // The script goes through the u tags from the last to the first, because
        // getElementsByTagName returns a live list that shrinks as nodes are replaced. Each u's
        // parent is replaced by an input as wide as the underlined text, at least 3 characters. On
        // each input, report walks text and element nodes in document order (filter 5 is elements
        // plus text), joins the text, the input values and a newline per BR, and passes the result
        // to Cloze.onTyped.
        String script = "<script>var b=document.getElementsByTagName('u');for(var i=b.length-1;i>=0;i--){var n=document.createElement('input');"
                + "n.size=Math.max(b[i].textContent.length,3);n.oninput=report;b[i].parentNode.parentNode.replaceChild(n,b[i].parentNode);}"
                + "function report(){var t='';var w=document.createTreeWalker(document.body,5,null,false);var x;"
                + "while(x=w.nextNode()){if(x.nodeType==3)t+=x.textContent;else if(x.tagName=='INPUT')t+=x.value;else if(x.tagName=='BR')t+='\\n';}"
                + "Cloze.onTyped(t);}</script>";
        // The full page and its WebView are kept by position so the screen can load them again.
        LearnEnglishTestActivity.htmlScripts.put(position, html + script);
        LearnEnglishTestActivity.webViews.put(position, webView);
        // With a null base URL the page has no origin to load from; the script runs as the page
        // loads, so the inputs replace the blanks only then.
        webView.loadDataWithBaseURL(null, html + script, "text/html", "utf-8", null);
    }

    public final class ClozeBridge {
        @JavascriptInterface
        public void onTyped(final String text) {
            // WebView calls JavaScript interface methods on a background thread, so the fields and
            // the button are changed on the UI thread.
            lessonActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LearnEnglishTestActivity.typedText = text;
                    LearnEnglishTestActivity.setAnswerSelected(!text.trim().equals(""));
                }
            });
        }
    }

    /**
     * Matching page: words on the left, their meanings shuffled on the right. A word and then its
     * meaning makes a pair; once every pair is made the page moves on by itself.
     */
    public void matching(View page, LessonProgress.ProgressEntry entry) {
        final List<LessonProgress.MatchPair> pairs = entry.matchPairs;
        LinearLayout left = page.findViewById(R.id.linear_matchLeft);
        LinearLayout right = page.findViewById(R.id.linear_matchRight);
        page.findViewById(R.id.linear_matching).setVisibility(View.VISIBLE);
        // One-element arrays let the click listeners share and change the selected word and the
        // match count.
        final Button[] selected = new Button[1];
        final int[] matched = {0};
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < pairs.size(); i++) {
            order.add(i);
            // Each button's tag is its pair index, and a match compares tags, so a word matches
            // only the meaning from the same pair.
            final Button word = matchButton(pairs.get(i).left, i);
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing another word restores the look of the one chosen before.
                    if (selected[0] != null) selected[0].setBackgroundResource(R.drawable.bg_match_item);
                    selected[0] = word;
                    word.setBackgroundResource(R.drawable.bg_match_selected);
                }
            });
            left.addView(word);
        }
        Collections.shuffle(order);
        for (int i : order) {
            final Button meaning = matchButton(pairs.get(i).right, i);
            meaning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A meaning tapped with no word chosen does nothing.
                    if (selected[0] == null) return;
                    if (selected[0].getTag().equals(meaning.getTag())) {
                        selected[0].setBackgroundResource(R.drawable.bg_green_choice_correct);
                        meaning.setBackgroundResource(R.drawable.bg_green_choice_correct);
                        selected[0].setEnabled(false);
                        meaning.setEnabled(false);
                        matched[0]++;
                        // When the count reaches the number of pairs, as on the fourth match of
                        // four, the lesson ends if this is the last question and otherwise moves
                        // on.
                        if (matched[0] == pairs.size()) {
                            if (lessonActivity.isLastQuestion) lessonActivity.finishLesson();
                            else lessonActivity.handleContinue(true);
                        }
                    } else {
                        // On a wrong pick the word loses its selected look and the meaning turns
                        // red; both stay enabled for another try.
                        selected[0].setBackgroundResource(R.drawable.bg_match_item);
                        meaning.setBackgroundResource(R.drawable.bg_red_choice_wrong);
                    }
                    // In both cases the selection is dropped, so each try starts with a new word
                    // tap.
                    selected[0] = null;
                }
            });
            right.addView(meaning);
        }
    }

    public Button matchButton(String text, int pair) {
        Button button = new Button(lessonActivity);
        button.setAllCaps(false);
        // Anything between angle brackets is removed, so "<b>go</b>" shows as "go"; null shows as
        // empty text.
        button.setText(text == null ? "" : text.replaceAll("<[^>]*>", ""));
        button.setTag(pair);
        button.setBackgroundResource(R.drawable.bg_match_item);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
