/*
 * Collects the hint of each entry of the lesson whose id is
 * LearnEnglishCategoriesActivity.currentCategoryId and shows each distinct hint as an HTML text
 * view.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import java.util.LinkedHashSet;

import data.LessonProgress;

/**
 * Tips of the lesson chosen on the lesson map (LearnEnglishCategoriesActivity.currentCategoryId):
 * the hints its questions carry, each once.
 */
public class LearnEnglishLessonHints extends BaseActivity {

    /**
     * Takes the hint from the first question the entry carries, in the order fill, choice, puzzle,
     * cloze and text pair, and falls back to the entry's own hint.
     */
    public static String hintOf(LessonProgress.ProgressEntry entry) {
        if (entry.getFillQuestion() != null) return entry.getFillQuestion().hint;
        if (entry.choiceQuestion != null) return entry.choiceQuestion.hint;
        if (entry.puzzlePair != null) return entry.puzzlePair.hint;
        if (entry.clozeQuestion != null) return entry.clozeQuestion.hint;
        if (entry.textPair != null) return entry.textPair.hint;
        return entry.hint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_english_lesson_hints);
        ((TextView) findViewById(R.id.txt_lessonHintsTitle)).setText(getLocalizedString(this, R.string.activity_learn_english_categories_txt_lesson_tips));

        // An insertion-ordered set keeps the hints in lesson order, and a hint repeated after
        // trimming shows once.
        LinkedHashSet<String> hints = new LinkedHashSet<>();
        LessonProgress lesson = LessonProgress.progressMap.get(LearnEnglishCategoriesActivity.currentCategoryId);
        // An unknown lesson id leaves the set empty, as does a lesson without hints.
        if (lesson != null) {
            for (LessonProgress.ProgressEntry entry : lesson.getEntries()) {
                String hint = hintOf(entry);
                if (G.hasValue(hint)) hints.add(hint.trim());
            }
        }
        LinearLayout hintsLayout = findViewById(R.id.linear_lessonHints);
        // The placeholder then becomes the only row.
        if (hints.isEmpty())
            hints.add(getLocalizedString(this, R.string.activity_learn_english_lesson_no_tips));
        for (String hint : hints) {
            TextView hintText = new TextView(this);
            hintText.setPadding(0, 16, 0, 16);
            hintText.setText(Html.fromHtml(hint));
            hintsLayout.addView(hintText);
        }
    }
}
