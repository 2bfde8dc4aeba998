/*
 * Lets the user choose a test type and a Leitner review mode before a quiz starts. onCreate binds
 * the views and starts a guided tour. onResume runs each time the screen comes to the front: it
 * scans WordStore.words, recomputes five availability flags and tints the buttons to match. The
 * click handlers read those flags. When a test is available, a handler sets the shared
 * selectedLevel and starts ChoicesTestActivity or MixAndMatchTestActivity; otherwise it shows a
 * toast. The review-mode dialog writes the chosen mode into AppConstants and through editor, and
 * onResume redraws the mode icon from AppConstants.leitnerChoiceIndex.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.mehdi.selnodex.leitner.Connectivity.R;

import data.Word;
import data.WordStore;

import utils.AppConstants;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.List;

public class ChoseTestActivity extends BaseActivity {

    public CardView card4Choices, cardMixAndMatch;
    public ImageView leitnerModeImage;
    public Button fillInTheBlanksButton, shuffleEToPButton, shuffleEToEButton;

    /**
     * These availability flags are recomputed in every onResume and read by the click handlers.
     * They start false, so every test counts as unavailable until the first scan of the word
     * store.
     */
    public boolean hasFillInTheBlanksWords = false;
    public boolean hasEnoughChoicesEToP = false;
    public boolean hasEnoughChoicesEToE = false;
    public boolean hasMixMatchEToP = false;
    public boolean hasMixMatchEToE = false;

    /**
     * Padding in pixels, applied to all four sides of the mode icon whenever its image is swapped,
     * so onResume and the three dialog rows draw the icon the same way.
     */
    public int iconPadding = 30;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups would find
        // nothing.
        setContentView(R.layout.activity_chose_test);

        card4Choices = findViewById(R.id.card_4choices);
        cardMixAndMatch = findViewById(R.id.card_mixAndMatch);
        leitnerModeImage = findViewById(R.id.img_leitner_mode);
        fillInTheBlanksButton = findViewById(R.id.btn_goToFillInTheBlanks);
        shuffleEToPButton = findViewById(R.id.btn_goToShuffleEToP);
        shuffleEToEButton = findViewById(R.id.btn_goToShuffleEToE);


        // Shared settings for the tour sequence; the delay is the 200 ms pause before each item is
        // shown.
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200L);

        MaterialShowcaseSequence showCaseSequence = new MaterialShowcaseSequence(this);

        MaterialShowcaseView.Builder goTo4ChoicesShowCase = new MaterialShowcaseView.Builder(this);
        goTo4ChoicesShowCase.setTarget(card4Choices);
        goTo4ChoicesShowCase.setContentText(R.string.tour_choices_go_to_card);
        goTo4ChoicesShowCase.withRectangleShape();
        goTo4ChoicesShowCase.setShapePadding(dialogInset);
        goTo4ChoicesShowCase.setDismissOnTouch(true);
        goTo4ChoicesShowCase.renderOverNavigationBar();
        // singleUse gives the view an id under which the library remembers that it has been shown,
        // so it appears once; each builder here uses a different id.
        goTo4ChoicesShowCase.singleUse("goTo4ChoicesShowCase");
        goTo4ChoicesShowCase.build();

        // only the review mode showcase is added to the sequence
        MaterialShowcaseView.Builder chooseLeitnerReviewModeShowCase = new MaterialShowcaseView.Builder(this);
        chooseLeitnerReviewModeShowCase.setTarget(leitnerModeImage);
        chooseLeitnerReviewModeShowCase.setContentText(R.string.chose_Leitner_review_mode);
        chooseLeitnerReviewModeShowCase.withRectangleShape();
        chooseLeitnerReviewModeShowCase.setShapePadding(dialogInset);
        chooseLeitnerReviewModeShowCase.setDismissOnTouch(true);
        chooseLeitnerReviewModeShowCase.renderOverNavigationBar();
        chooseLeitnerReviewModeShowCase.singleUse("chooseLeitnerReviewModeShowCase");
        showCaseSequence.addSequenceItem(chooseLeitnerReviewModeShowCase.build());

        MaterialShowcaseView.Builder goToMixAndMatch = new MaterialShowcaseView.Builder(this);
        goToMixAndMatch.setTarget(cardMixAndMatch);
        goToMixAndMatch.setContentText(R.string.tour_chose_test_mix_and_match);
        goToMixAndMatch.withRectangleShape();
        goToMixAndMatch.singleUse("goToMixAndMatch");
        goToMixAndMatch.setShapePadding(dialogInset);
        goToMixAndMatch.setDismissOnTouch(true);
        goToMixAndMatch.renderOverNavigationBar();
        goToMixAndMatch.build();

        // The config is attached before start() so that its delay applies to the queued item.
        showCaseSequence.setConfig(config);
        showCaseSequence.start();
    }


    @SuppressLint("ResourceType")
    @Override
    public final void onResume() {
        super.onResume();
        // Read on every resume so the icon follows the stored mode. Values 0, 1 and 2 are handled
        // below; any other value has no default branch and leaves the icon as it was.
        int reviewModeIndex = AppConstants.leitnerChoiceIndex;

        // With fewer than four stored words, for example a count of 3, the activity is closed.
        if (WordStore.words.where().count() < 4L) {
            finish();
        }
        // Same mapping as the dialog rows in chooseLeitnerReviewMode: 0 gives the blue "no" icon,
        // 1 the orange "easy" icon and 2 the red "hard" icon.
        switch (reviewModeIndex) {
            case 1:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_orange_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_easy_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
            case 2:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_red_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_hard_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
            case 0:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_blue_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_no_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }

        // The candidate lists are rebuilt from scratch on each resume; only their sizes are used
        // below.
        List<Word> contextWords = new ArrayList<>();
        List<Word> meaningWords = new ArrayList<>();
        List<Word> phraseWords = new ArrayList<>();
        List<Word> wordsMeaningsForMixAndMatch = new ArrayList<>();
        List<Word> wordsPhrasesForMixAndMatch = new ArrayList<>();

        // Reset first because the checks below only ever set a flag to true. Without this reset, a
        // flag from an earlier resume would stay true after words had been deleted.
        hasFillInTheBlanksWords = false;
        hasMixMatchEToP = false;
        hasMixMatchEToE = false;
        hasEnoughChoicesEToE = false;
        hasEnoughChoicesEToP = false;

        for (Word w : WordStore.words) {
            if (!w.getExample().equals("null") && w.getExample().toLowerCase().contains(w.getWord().toLowerCase()))
                contextWords.add(w);
            // A description fills both the four-choice E-to-E list and the mix-and-match E-to-E
            // list. The same condition fills both, so they always have the same size.
            if (!w.getDescription().equals("null")) {
                phraseWords.add(w);
                wordsPhrasesForMixAndMatch.add(w);
            }
            // Meanings fill the two E-to-P lists the same way, and a field equal to the text
            // "null" is treated as missing.
            if (!w.getMeaning().equals("null")) {
                meaningWords.add(w);
                wordsMeaningsForMixAndMatch.add(w);
            }
        }

        // Four-option tests need four eligible words, while mix-and-match needs only one. With
        // three words carrying a phrase, hasEnoughChoicesEToE stays false but hasMixMatchEToE
        // becomes true.
        if (contextWords.size() >= 4)
            hasFillInTheBlanksWords = true;
        if (wordsMeaningsForMixAndMatch.size() > 0)
            hasMixMatchEToP = true;
        if (wordsPhrasesForMixAndMatch.size() > 0)
            hasMixMatchEToE = true;

        if (phraseWords.size() >= 4)
            hasEnoughChoicesEToE = true;
        if (meaningWords.size() >= 4)
            hasEnoughChoicesEToP = true;

        // Gray marks an unavailable test, but the button stays clickable.
        // goToChoicesTestActivityFillInTheBlanks checks the same flag and shows a toast instead of
        // starting the test.
        if (!hasFillInTheBlanksWords) {
            fillInTheBlanksButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray_gradient_button));
        } else
            fillInTheBlanksButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_blue_gradient_button));
        // The shuffle buttons follow the mix-and-match flags, which need only one eligible word. A
        // single word with a meaning is enough to turn the E-to-P button orange.
        if (!hasMixMatchEToP)
            shuffleEToPButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray_gradient_button));
        else
            shuffleEToPButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_orange_gradient_button));
        if (!hasMixMatchEToE)
            shuffleEToEButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_gray_gradient_button));
        else
            shuffleEToEButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_orange_gradient_button));
    }

    /**
     * Opens a dialog with one row per review mode. Each row repaints the icon, updates
     * AppConstants, saves the index and then dismisses the dialog.
     */
    public void chooseLeitnerReviewMode(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(ChoseTestActivity.this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_review_leitner_mode, null, false);
        alertDialog.setView(dialogView);

        LinearLayout linear_leitner_mode_no = dialogView.findViewById(R.id.linear_leitner_mode_no);
        linear_leitner_mode_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_blue_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_no_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                // leitnerChoice is taken from leitnerChoices at the same position as
                // leitnerChoiceIndex, which keeps the two in step; onResume relies on the index
                // alone.
                AppConstants.leitnerChoice = AppConstants.leitnerChoices.get(0);
                AppConstants.leitnerChoiceIndex = 0;
                // The index is saved through editor under RefUseChoicesAsLeitnerChoice and
                // committed. The easy and hard rows write 1 and 2 under the same key.
                editor.putInt("RefUseChoicesAsLeitnerChoice", 0);
                editor.commit();
                alertDialog.dismiss();
            }
        });
        LinearLayout linear_leitner_mode_easy = dialogView.findViewById(R.id.linear_leitner_mode_easy);
        linear_leitner_mode_easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_orange_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_easy_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                AppConstants.leitnerChoice = AppConstants.leitnerChoices.get(1);
                AppConstants.leitnerChoiceIndex = 1;
                editor.putInt("RefUseChoicesAsLeitnerChoice", 1);
                editor.commit();
                alertDialog.dismiss();
            }
        });
        LinearLayout linear_leitner_mode_hard = dialogView.findViewById(R.id.linear_leitner_mode_hard);
        linear_leitner_mode_hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_red_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_hard_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                AppConstants.leitnerChoice = AppConstants.leitnerChoices.get(2);
                AppConstants.leitnerChoiceIndex = 2;
                editor.putInt("RefUseChoicesAsLeitnerChoice", 2);
                editor.commit();
                alertDialog.dismiss();
            }
        });
        // The neutral button only closes the dialog, so picking no row leaves the mode, the icon
        // and the saved value unchanged.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new ReviewModeCancelListener());
        alertDialog.show();
    }

    /**
     * Handler that does no work of its own; choosing Cancel leaves every setting as it was.
     */
    private class ReviewModeCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // the dialog closes itself
        }
    }

    /**
     * selectedLevel is the only thing that tells these launches apart. The intents carry no extras, so
     * it is assigned before startActivity.
     */
    public void goToChoicesTestActivityFillInTheBlanks(View v) {
        // Needs at least four words whose example contains the word, as counted in the last
        // onResume.
        if (hasFillInTheBlanksWords) {
            Intent goToGame4ChoicesIntent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
            selectedLevel = 1;
            startActivity(goToGame4ChoicesIntent);
        } else
            Toast.makeText(ChoseTestActivity.this, getResources().getString(R.string.toast_no_fill_In_the_blanks_questions), Toast.LENGTH_SHORT).show();
    }

    /**
     * Launched without checking any flag or setting selectedLevel, as are the spelling and
     * translation tests below.
     */
    public void goToListeningTestActivity(View v) {
        Intent listenAndReorderIntent = new Intent(ChoseTestActivity.this, ListenAndReorderPhraseTestActivity.class);
        startActivity(listenAndReorderIntent);
    }

    public void goToSpellingTestActivity(View v) {
        Intent pronunciationIntent = new Intent(ChoseTestActivity.this, PronunciationTestActivity.class);
        startActivity(pronunciationIntent);
    }

    public void gotoTranslateToEnglish(View v) {
        Intent translateToEnglishIntent = new Intent(ChoseTestActivity.this, TranslateSentencePToETestActivity.class);
        startActivity(translateToEnglishIntent);
    }


    /**
     * Mix-and-match version of the meaning dialog. It uses the same layout, but its rows start
     * MixAndMatchTestActivity, need only one eligible word, and the P-to-E row is hidden.
     */
    public void chooseMatchMeaningMode(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(ChoseTestActivity.this).create();
        LayoutInflater inflater = ChoseTestActivity.this.getLayoutInflater();
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_word_meaning_test_mode, null, false);
        alertDialog.setView(dialogView);

        LinearLayout linear_EToP = dialogView.findViewById(R.id.linear_meaning_test_EToP);
        linear_EToP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the dialog is dismissed after the launch. When the flag is false, the
                // dialog stays open with a toast so the user can pick another row.
                if (hasMixMatchEToP) {
                    Intent goToMixAndMatchGame4Choices = new Intent(getApplicationContext(), MixAndMatchTestActivity.class);
                    // Values 3 and 4 are the same as in the four-choice rows of
                    // chooseWordMeaningMode; here only the target activity differs.
                    selectedLevel = 3;
                    startActivity(goToMixAndMatchGame4Choices);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getLocalizedString(getApplicationContext(), R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();

            }
        });

        LinearLayout linear_EToE = dialogView.findViewById(R.id.linear_meaning_test_EToE);
        linear_EToE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasMixMatchEToE) {
                    Intent goToMixAndMatchGame4Choices = new Intent(getApplicationContext(), MixAndMatchTestActivity.class);
                    selectedLevel = 4;
                    startActivity(goToMixAndMatchGame4Choices);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getLocalizedString(getApplicationContext(), R.string.toast_no_fill_In_the_blanks_questions_EtoE), Toast.LENGTH_SHORT).show();

            }
        });

        LinearLayout linear_PToE = dialogView.findViewById(R.id.linear_meaning_test_PToE);
        // Hidden because this dialog offers no P-to-E mix-and-match test; the row stays in the
        // layout with no listener attached.
        linear_PToE.setVisibility(View.GONE);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new MatchMeaningCancelListener());
        alertDialog.show();
    }

    private class MatchMeaningCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // the dialog closes itself
        }
    }

    /**
     * Same layout as chooseMatchMeaningMode, but these rows start the four-choice test and need
     * four eligible words. selectedLevel 2, 3 and 4 mark the three rows here; 1 is taken by
     * fill-in-the-blanks.
     */
    public void chooseWordMeaningMode(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(ChoseTestActivity.this).create();
        LayoutInflater inflater = ChoseTestActivity.this.getLayoutInflater();
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_word_meaning_test_mode, null, false);
        alertDialog.setView(dialogView);

        LinearLayout linear_EToP = dialogView.findViewById(R.id.linear_meaning_test_EToP);
        linear_EToP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four-choice E-to-P needs at least four words with a meaning.
                if (hasEnoughChoicesEToP) {
                    Intent goToGame4ChoicesIntent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    selectedLevel = 3;
                    startActivity(goToGame4ChoicesIntent);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();

            }
        });

        LinearLayout linear_EToE = dialogView.findViewById(R.id.linear_meaning_test_EToE);
        linear_EToE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Four-choice E-to-E needs at least four words with a description.
                if (hasEnoughChoicesEToE) {
                    Intent goToGame4ChoicesIntent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    selectedLevel = 4;
                    startActivity(goToGame4ChoicesIntent);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoE), Toast.LENGTH_SHORT).show();

            }
        });

        LinearLayout linear_PToE = dialogView.findViewById(R.id.linear_meaning_test_PToE);
        linear_PToE.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The P-to-E row is gated by the same meaning count as E-to-P and shows the same
                // toast; only selectedLevel 2 tells the two launches apart.
                if (hasEnoughChoicesEToP) {
                    Intent goToGame4ChoicesIntent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    selectedLevel = 2;
                    startActivity(goToGame4ChoicesIntent);
                    alertDialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();

            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new WordMeaningCancelListener());
        alertDialog.show();
    }

    private class WordMeaningCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // the dialog closes itself
        }
    }

}
