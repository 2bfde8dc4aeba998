/*
 * Runs a shuffled pronunciation quiz over every stored word that has an example sentence, showing
 * one example per ViewPager page and listening through Android's SpeechRecognizer. Recognized
 * speech is split into lowercase tokens, and each token is matched against the current page's
 * entry in wordsByIndex and removed from it; the matching word in phraseHtml is recoloured green
 * and the page's WebView is reloaded. When a page has no tokens left it is marked correct, and a
 * delayed NextQuestionTask is posted; the skip control posts the same task with no delay, and
 * isAdvancing stops a second task being queued. currentIndex follows the selected page and is the
 * key into wordsByIndex, phraseHtml and resultsByIndex. close turns resultsByIndex into a pie
 * chart.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import android.graphics.Color;

import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import d7.CancelListener;
import d7.FinishClickListener;
import d7.NextQuestionTask;

import utils.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.mikephil.charting.data.PieEntry;

import adapters.PronunciationPagerAdapter;

public class PronunciationTestActivity extends BaseActivity {
    /**
     * Index of the selected page, set in onPageSelected. Recognition results are always applied to
     * the page with this index.
     */
    public int currentIndex = 0;
    /**
     * Becomes true when the final page is selected. Nothing in this class sets it back to false.
     */
    public boolean onLastPage = false;
    /**
     * This and incompleteCount are only increased in close, one per entry in resultsByIndex.
     */
    public int correctCount = 0;
    public int incompleteCount = 0;
    /**
     * Maps each page index to the lowercase tokens of its example that have not yet been
     * recognized. onResults removes tokens from the stored list itself.
     */
    public HashMap wordsByIndex = new HashMap();
    /**
     * Words that have an example, in shuffled order. A word's position here is its page index and
     * its key in the three maps.
     */
    public ArrayList words = new ArrayList();
    public SparkButton micButton;
    public static final int START_INDEX = 0;
    public AlertDialog pronounceDialog;
    public ImageView noWifiImage;
    public ImageView microphoneImage;
    public ProgressBar progressBar;
    public TextView continueText;
    public TextView completedWordsText;
    public ViewPager viewPager;
    public PronunciationPagerAdapter pagerAdapter;
    public LinearLayout sparkBackground;
    public LinearLayout micBackground;
    public SpeechRecognizer speechRecognizer = null;
    /**
     * While true, skip presses and completed pages do not queue another NextQuestionTask. Nothing
     * in this class clears it.
     */
    public boolean isAdvancing = false;
    /**
     * Maps each page index to the HTML of its example. A span's style is rewritten once its word
     * is recognized.
     */
    public HashMap phraseHtml = new HashMap();
    /**
     * Maps each page index to true once every token was recognized, or false otherwise. A page
     * gets an entry only after a recognition result arrives, so skipped pages are never counted.
     */
    public HashMap resultsByIndex = new HashMap();

    @Override
    public void onAfterInflate() {
        // The collections are rebuilt so that a second inflate cannot mix in entries from an
        // earlier run.
        words = new ArrayList();
        wordsByIndex = new HashMap();
        phraseHtml = new HashMap();
        for (Word word : WordStore.words) {
            // Words whose example is the literal text "null" are left out, because they have no
            // sentence to pronounce.
            if (!word.getExample().equals("null"))
                words.add(word);
        }
        // finish() only asks for the activity to close, and the method carries on. With no words,
        // the loop below does nothing.
        if (words.size() == 0) finish();
        // Shuffling happens before indexing, so map keys follow the same order that the pager
        // adapter receives.
        Collections.shuffle(words);
        int index = 0;
        for (Word word : (ArrayList<Word>) words) {
            ArrayList splitWords = new ArrayList();
            // The tokens come from splitting the formatted and cleaned example on single spaces.
            // For example, cleaned text "He runs fast" becomes the list he, runs, fast. A repeated
            // word stays in the list once per occurrence.
            String[] textArray = G.cleanAnswer(G.formatText(word.getExample(), false)).split(" ");
            for (String item : textArray) {
                splitWords.add(item);
            }
            ArrayList lowerCaseWords = new ArrayList();
            for (String w : (ArrayList<String>) splitWords) {
                lowerCaseWords.add(w.toLowerCase());
            }
            wordsByIndex.put(index, lowerCaseWords);
            // The HTML is built from the lowercased example, so its span text can match the
            // lowercase recognized tokens exactly.
            String html = G.toPhraseHtml(G.formatText((word.getExample()).toLowerCase(), false));
            phraseHtml.put(index, html);
            index++;
        }
    }

    @Override
    public void onNetworkConnected() {
        isConnected = true;
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkDisconnected() {
        isConnected = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }


    /**
     * Releases the recognizer, then tallies each page's result. If any page was attempted it opens
     * the pie chart, otherwise it simply closes.
     */
    public void close(View v) {
        if (speechRecognizer != null) speechRecognizer.destroy();
        if (resultsByIndex.size() > 0) {
            for (Iterator it = resultsByIndex.entrySet().iterator(); it.hasNext(); ) {
                HashMap.Entry pair = (HashMap.Entry) it.next();
                if ((boolean) pair.getValue()) correctCount++;
                else incompleteCount++;
            }
            if (correctCount > 0 || incompleteCount > 0) {
                chartEntries.clear();
                chartColors.clear();
                // Only non-zero slices are added. Each colour is added right after its entry, so
                // colour i always belongs to entry i.
                if (correctCount > 0) {
                    chartEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                    chartColors.add(Color.parseColor("#2AF598"));
                }
                if (incompleteCount > 0) {
                    chartEntries.add(new PieEntry(incompleteCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_incomplete)));
                    chartColors.add(Color.parseColor("#FE2493"));
                }
                // The chart is configured through static fields on BaseActivity, and these must be
                // set before PieChartActivity is started.
                BaseActivity.chartLabel = "";
                BaseActivity.chartTitle = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
                startActivity(new Intent(this, PieChartActivity.class));
                finish();
            }
        } else {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_test);
        toolbarLayout.setVisibility(View.GONE);

        noWifiImage = findViewById(R.id.img_noWifi);
        progressBar = findViewById(R.id.progress_completedWords);
        // The maximum comes from words.size(), so words must already be filled when onCreate
        // reaches this point.
        progressBar.setMax(words.size());
        continueText = findViewById(R.id.txt_continue);
        completedWordsText = findViewById(R.id.txt_completedWords);
        completedWordsText.setText("1/" + words.size());

        LinearLayout linearSpellingTestSkip = findViewById(R.id.linear_skip);
        linearSpellingTestSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard means repeated taps queue at most one task.
                if (!isAdvancing) {
                    isAdvancing = true;
                    // A zero delay still goes through the Handler, so the task runs on a later
                    // pass of the main thread's loop, not inline.
                    final int nextQuestionTimeout = 0;
                    Handler handler = new Handler();
                    handler.postDelayed(new NextQuestionTask(PronunciationTestActivity.this), nextQuestionTimeout);
                }
            }
        });
        micButton = findViewById(R.id.sparkButton_microphone);
        // The spark button only shows animated status and cannot be pressed. Listening is started
        // by the pronounce layout below.
        micButton.setClickable(false);
        micButton.setEnabled(false);
        micButton.setAnimationSpeed(2);
        sparkBackground = findViewById(R.id.linear_sparkBackground);
        micBackground = findViewById(R.id.linear_micBackground);
        microphoneImage = findViewById(R.id.img_microphone);
        RelativeLayout pronounceButton = findViewById(R.id.relative_pronounce);
        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shows a toast but does not return; the checks below decide what else
                // happens. Offline, with no recognizer, the user gets only this toast.
                if (!isConnected)
                    Toast.makeText(getApplicationContext(), getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
                // Online but with no speech recognition available, the user is offered a download
                // dialog instead of a listening session.
                if (!hasSpeechRecognition) {
                    if (isConnected) {
                        showDownloadGoogleAppDialog();
                    }
                }
                if (hasSpeechRecognition && isConnected) {
                    micButton.setChecked(false);
                    micButton.playAnimation();
                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    requestRecordAudioPermission();
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    // A new dialog is created on each press. Its finish button and cancel action
                    // are handled by listeners that are given this activity.
                    pronounceDialog = new AlertDialog.Builder(PronunciationTestActivity.this).create();
                    ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_pronounce, null, false);
                    pronounceDialog.setView(dialogView);
                    pronounceDialog.getWindow().setGravity(Gravity.BOTTOM);
                    pronounceDialog.getWindow().setDimAmount(0.3f);
                    final Button finishPronunciation = dialogView.findViewById(R.id.btn_finishPronunciation);
                    finishPronunciation.setOnClickListener(new FinishClickListener(PronunciationTestActivity.this));
                    pronounceDialog.show();
                    pronounceDialog.setOnCancelListener(new CancelListener(PronunciationTestActivity.this));
                    speechRecognizer.startListening(speechIntent);
                    speechRecognizer.setRecognitionListener(new RecognitionListener() {
                        @Override
                        public void onReadyForSpeech(Bundle bundle) {

                        }

                        @Override
                        public void onBeginningOfSpeech() {

                        }

                        @Override
                        public void onRmsChanged(float rmsdB) {

                        }

                        @Override
                        public void onBufferReceived(byte[] bytes) {

                        }

                        @Override
                        public void onEndOfSpeech() {
                            // The prompt closes as soon as the user stops speaking, while the
                            // result is still pending.
                            if (pronounceDialog.isShowing()) pronounceDialog.dismiss();
                        }

                        @Override
                        public void onError(int error) {
                            // On any recognizer error the indicator switches to the red "deaf"
                            // state. The page's result is not changed.
                            micButton.setActiveImage(R.drawable.ic_deaf_white);
                            micButton.setChecked(true);
                            micButton.playAnimation();
                            sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                        }

                        @Override
                        public void onResults(Bundle bundle) {
                            // The page is recorded as incomplete first. It is changed to true only
                            // below, once every token has matched.
                            resultsByIndex.put(currentIndex, false);
                            ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                            ArrayList newResults = new ArrayList();
                            // Each hypothesis is split into lowercase chunks, and extra variants
                            // are added. For example, "cats" adds "cat's", "your" adds "you're",
                            // and "he's" and "his" add each other. So hearing "he runs" yields he,
                            // runs and run's.
                            for (String result : results) {
                                String[] chunks = result.toLowerCase().split(" ");
                                for (String chunk : chunks) {
                                    newResults.add(chunk.toLowerCase());
                                    //'s
                                    if (chunk.endsWith("s") && !chunk.endsWith("'s"))
                                        newResults.add((chunk.substring(0, chunk.length() - 1) + "'s"));
                                    //you're
                                    if (chunk.equals("your"))
                                        newResults.add("you're");
                                    //his, he's
                                    if (chunk.equals("he's"))
                                        newResults.add("his");
                                    if (chunk.equals("his"))
                                        newResults.add("he's");
                                }
                            }
                            // An empty token list resets the indicator to its idle green and blue
                            // look. Otherwise the tokens are matched against the page.
                            if (newResults.size() > 0) {
                                // This is the list stored in the map, not a copy, so removals
                                // carry over to later attempts on the same page.
                                List remainingWords = (List) wordsByIndex.get(currentIndex);
                                try {
                                    // Looked up by tag. It is null when the page view is not
                                    // attached. Dropping the brackets turns "[he, runs]" into "he,
                                    // runs".
                                    TextView lastPronounced = viewPager.findViewWithTag("txt_lastPronounced_" + currentIndex);
                                    if (lastPronounced != null)
                                        lastPronounced.setText(newResults.toString().substring(1, newResults.toString().length() - 1));
                                } catch (Exception e) {
                                }
                                for (String result : (ArrayList<String>) newResults) {
                                    // remove drops one occurrence per token. An example with "the"
                                    // twice needs "the" to be heard twice, in this result or in
                                    // later ones.
                                    if (remainingWords.contains(result)) remainingWords.remove(result);
                                    String currentHtml = (String) phraseHtml.get(currentIndex);
                                    // Only the first plain span is recoloured. A coloured span no
                                    // longer matches, so a repeated word colours its next
                                    // occurrence. The quoting keeps regex characters and "$" in
                                    // the token literal.
                                    String newHtml = currentHtml.replaceFirst(Pattern.quote("<span>" + result + "</span>"), Matcher.quoteReplacement("<span style='color:#2AF598;'>" + result + "</span>"));
                                    // The HTML is saved before the WebView check, so the highlight
                                    // state is kept even when the page view cannot be found.
                                    phraseHtml.put(currentIndex, newHtml);
                                    WebView wordWebView = viewPager.findViewWithTag("web_phrase_" + currentIndex);
                                    if (wordWebView == null) continue;
                                    // Non-breaking-space entities are replaced only in the copy
                                    // that is loaded, not in the stored HTML.
                                    newHtml = newHtml.replaceAll("&nbsp;", " ");
                                    // The script polls the text selection every 100 ms and passes
                                    // any new selection to Android.showWordPopUp. On a tap it
                                    // finds the word under the touch, lowercases it, strips
                                    // whitespace and the characters . , ! and ?, and passes the
                                    // result on.
                                    String fullyStyledHtml = "<webView_container><body style='color:#0000ff;font-size:18px;'>" +
                                            newHtml + "</body>" + "</webView_container>" +
                                            "<script>\n    var text='';\n    setInterval(function(){\n        if(window.getSelection().toString() && text==''){\n            text=window.getSelection().toString();console.log(text);\n            Android.showWordPopUp(text);\n                setTimeout(function(){\n                    window.getSelection().removeAllRanges();\n                    text = '';\n                }, 200);\n            }\n        }, 100);\nfunction getWord1(e) {\n  var target = e.explicitOriginalTarget || e.target;\n  var rect;  var i;  var range = document.createRange();\n  if (target.nodeType !== 3) {\n    var children = target.childNodes;\n    i = 0;\n    while (i < children.length) {\n      range.selectNode(children[i]);\n      rect = range.getBoundingClientRect();\n      if (rect.left <= e.clientX && rect.right >= e.clientX &&\n        rect.top <= e.clientY && rect.bottom >= e.clientY) {\n        target = children[i];\n        break;\n      }\n      i++;\n    }\n  }  if (target.nodeType !== 3) {\n    return '';\n  }  var words = target.nodeValue.split(' ');\n  var textNode;  var newText;\n  var i = 0;  while (i < words.length) {\n    textNode = document.createTextNode((i ? ' ' : '') + words[i]);\n    newText = words.slice(i + 1);\n    target.nodeValue = newText.length ? (' ' + newText.join(' ')) : '';\n    target.parentNode.insertBefore(textNode, target);\n    range.selectNode(textNode);\n    rect = range.getBoundingClientRect();\n    if (rect.left <= e.clientX && rect.right >= e.clientX && rect.top <= e.clientY && rect.bottom >= e.clientY) {\n      return words[i];\n    }\n    i++;\n  };   }\ndocument.body.onclick = function(e){\n  var word = getWord1(e).toLowerCase();  word = word.replace(/&nbsp;/g,\"\");\n  word = word.replace(/\\s+/g,\"\");\n  word = word.replace(/\\./g, \"\");\n  word = word.replace(/\\,/g, \"\");\n  word = word.replace(/\\!/g, \"\");\n  word = word.replace(/\\?/g, \"\");\n  Android.showWordPopUp(word);\n  };\n</script>";
                                    // The page is reloaded once for each recognized token, each
                                    // time with the HTML highlighted so far.
                                    wordWebView.loadDataWithBaseURL(null, fullyStyledHtml, "text/html", "utf-8", null);
                                    wordWebView.getSettings().setJavaScriptEnabled(true);
                                    wordWebView.setWebChromeClient(new WebChromeClient());
                                    // The bridge is registered as "Android", the name the injected
                                    // script calls.
                                    wordWebView.addJavascriptInterface(new WordLookupBridge(), "Android");
                                }
                                // With every token recognized, the page counts as correct. The
                                // next question follows after 1000 ms, so the user can see the
                                // green highlights first.
                                if (remainingWords.size() == 0) {
                                    resultsByIndex.put(currentIndex, true);
                                    if (!isAdvancing) {
                                        isAdvancing = true;
                                        final int nextQuestionTimeout = 1000;
                                        Handler handler = new Handler();
                                        handler.postDelayed(new NextQuestionTask(PronunciationTestActivity.this), nextQuestionTimeout);
                                    }
                                }
                            } else {
                                micButton.setChecked(false);
                                micButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                            }
                        }

                        @Override
                        public void onPartialResults(Bundle bundle) {

                        }

                        @Override
                        public void onEvent(int eventType, Bundle bundle) {

                        }
                    });
                }
            }
        });
        pagerAdapter = new PronunciationPagerAdapter(words, this);
        viewPager = findViewById(R.id.viewPager_pronounciation_test);
        viewPager.setAdapter(pagerAdapter);
        // Two pages on each side stay attached, so findViewWithTag can still reach neighbouring
        // pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so the first page shows progress 1 and the text "1/N".
                progressBar.setProgress(position + 1);
                completedWordsText.setText((position + 1) + "/" + words.size());
                // Only on the final page does the continue label change to the end-test text.
                if (viewPager.getAdapter().getCount() - 1 == position) {
                    onLastPage = true;
                    continueText.setText(getLocalizedString(G.context, R.string.btn_end_test));
                }
                // Results that arrive after this point are applied to the newly shown page.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs before hasSpeechRecognition is read below and before the microphone icon is
        // chosen.
        checkSpeechRecognition();
        // The previous recognizer is destroyed before a new one is made, so only one is live after
        // each resume.
        if (speechRecognizer != null) speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Uses the web-search language model, with the language taken from
        // AppConstants.speechLanguage.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppConstants.speechLanguage);
        if (!hasSpeechRecognition) {
            microphoneImage.setImageResource(R.drawable.ic_microphone_disabled);
        } else {
            microphoneImage.setImageResource(R.drawable.ic_microphone);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recognizer is released when the activity is destroyed, even if close was never
        // called.
        if (speechRecognizer != null) speechRecognizer.destroy();
    }
}
