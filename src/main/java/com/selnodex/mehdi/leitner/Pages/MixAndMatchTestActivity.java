/*
 * Runs the matching game over WordStore.words, skipping words that have no usable meaning at the
 * current level. The words are shuffled once and played in consecutive slices. showRound lays out
 * two pills per word of the slice, each tagged with its Word, and pillTapped checks a pair by
 * comparing pill texts with the tagged word's text and meaning. matchedCount drives both the
 * progress bar and the move to the next slice, and close hands the correct and wrong totals to
 * PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.github.mikephil.charting.data.PieEntry;

import android.graphics.Color;

import d7.SoundRunnable;

import data.Word;
import data.WordStore;

import java.util.ArrayList;
import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

import utils.AppConstants;

/**
 * Mix-and-match test on the Leitner words. selectedLevel 3: each word with its Persian meaning;
 * 4: each word with its English definition. A round shows AppConstants.mixAndMatchPillsCount words
 * and their meanings as shuffled pills; the player taps a word and then its meaning (either
 * order). A right pair leaves the round, a wrong one is counted. After the last round, or on
 * close, the result chart opens.
 */
public class MixAndMatchTestActivity extends BaseActivity {
    public ArrayList<Word> words = new ArrayList<>();
    /**
     * roundStart is the index of the current slice's first word; matchedCount counts right pairs
     * over the whole test.
     */
    public int roundStart = 0, matchedCount = 0, correctCount = 0, wrongCount = 0;
    /**
     * The pill waiting for its partner, null between pairs.
     */
    public TextView selectedPill;
    public FlowLayout pillsLayout;
    public ProgressBar progressBar;
    public TextView completedWordsText, wrongCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_and_match_test);
        toolbarLayout.setVisibility(View.GONE);
        for (Word word : WordStore.words) {
            // Drops words whose meaning is empty or is the text "null".
            if (!pairText(word).equals("") && !pairText(word).equals("null"))
                words.add(word);
        }
        // With nothing to match, the screen closes before any view is looked up.
        if (words.isEmpty()) {
            finish();
            return;
        }
        Collections.shuffle(words);
        pillsLayout = findViewById(R.id.flowLayout_pills);
        progressBar = findViewById(R.id.progress_completedWords);
        // One step per word, since each right pair removes one word.
        progressBar.setMax(words.size());
        completedWordsText = findViewById(R.id.txt_completedWords);
        wrongCountText = findViewById(R.id.txt_wrongCount);
        showRound();
    }

    // the meaning a word is matched with at this level
    public final String pairText(Word word) {
        // Level 4 matches on the definition with its HTML tags removed; other levels match on the
        // meaning.
        if (selectedLevel == 4) return Html.fromHtml(word.getDescription()).toString().trim();
        return word.getMeaning().trim();
    }

    public final void showRound() {
        // Slice end, clipped to the list: with 5 pills per round and 12 words, the rounds cover
        // 0–5, 5–10 and 10–12.
        int end = Math.min(roundStart + AppConstants.mixAndMatchPillsCount, words.size());
        ArrayList<TextView> pills = new ArrayList<>();
        for (Word word : words.subList(roundStart, end)) {
            pills.add(pill(word.getWord(), word));
            pills.add(pill(pairText(word), word));
        }
        // Shuffled so a word and its meaning don't sit side by side.
        Collections.shuffle(pills);
        pillsLayout.removeAllViews();
        for (TextView pill : pills) pillsLayout.addView(pill);
        updateProgress();
    }

    public final TextView pill(String text, final Word word) {
        TextView pill = (TextView) LayoutInflater.from(this).inflate(R.layout.mix_and_match_pill, pillsLayout, false);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 15, 10, 15);
        pill.setLayoutParams(lp);
        pill.setText(text);
        // The tag carries the word for the match check in pillTapped.
        pill.setTag(word);
        pill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pillTapped((TextView) v);
            }
        });
        return pill;
    }

    public final void pillTapped(TextView pill) {
        // A first tap only selects the pill.
        if (selectedPill == null) {
            selectedPill = pill;
            pill.setBackgroundResource(R.drawable.bg_pill_selected);
            return;
        }
        TextView first = selectedPill;
        selectedPill = null;
        first.setBackgroundResource(R.drawable.bg_pill);
        // Tapping the selected pill again only deselects it and counts nothing.
        if (first == pill) return;
        // a word with its meaning, or with a twin word's pill of the same meaning
        Word firstWord = (Word) first.getTag(), pillWord = (Word) pill.getTag();
        if (firstWord.getWord().contentEquals(first.getText()) && pairText(firstWord).contentEquals(pill.getText())
                || pillWord.getWord().contentEquals(pill.getText()) && pairText(pillWord).contentEquals(first.getText())) {
            correctCount++;
            matchedCount++;
            new SoundRunnable(R.raw.correct, 1f).run();
            first.setVisibility(View.GONE);
            pill.setVisibility(View.GONE);
            // Matches come only from the current slice, so matchedCount reaching the slice end
            // means all its pairs are gone. With roundStart 5, 5 pills per round and 12 words, the
            // round ends at 10 matches.
            if (matchedCount == Math.min(roundStart + AppConstants.mixAndMatchPillsCount, words.size())) {
                // The next slice starts at the first unplayed word.
                roundStart = matchedCount;
                if (roundStart >= words.size()) {
                    close(null);
                    return;
                }
                showRound();
            }
        } else {
            // A wrong pair stays on screen with the selection cleared, so either pill can be tried
            // again.
            wrongCount++;
            new SoundRunnable(R.raw.wrong, 1f).run();
        }
        updateProgress();
    }

    public final void updateProgress() {
        progressBar.setProgress(matchedCount);
        completedWordsText.setText(matchedCount + "/" + words.size());
        wrongCountText.setText(getLocalizedString(this, R.string.activity_mix_and_match_wrong) + " " + wrongCount);
    }

    // the result chart, as the other tests open it; without any answer the test just closes
    public void close(View view) {
        // Closing with no answers skips the chart.
        if (correctCount == 0 && wrongCount == 0) {
            finish();
            return;
        }
        chartEntries.clear();
        chartColors.clear();
        // Only nonzero totals get a slice, and each slice's colour is added in the same order.
        if (correctCount > 0) {
            chartEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
            chartColors.add(Color.parseColor("#2AF598"));
        }
        if (wrongCount > 0) {
            chartEntries.add(new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
            chartColors.add(Color.parseColor("#FE2493"));
        }
        chartLabel = "";
        chartTitle = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
        startActivity(new Intent(this, PieChartActivity.class));
        finish();
    }
}
