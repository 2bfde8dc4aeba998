/*
 * Shows the game picker: three pulsing game images, a username line with an edit dialog, and a
 * link to the high score list. Tapping hangman or spelling bee stores selectedGame 1 or 3 and
 * opens the mode dialog built by showGameModeDialog; word search stores 2 and opens a difficulty
 * dialog instead. onCreate scans WordStore.words to set hasSimpleWord, which showGameModeDialog
 * reads to enable or grey out the Leitner mode card. openSelectedGame turns the shared gameMode
 * and selectedGame values into the activity to start.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import data.Word;
import data.WordStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import d7.CancelClickListener;
import listeners.EnglishModeListener;
import listeners.DisabledModeListener;
import listeners.HighScoreModeListener;
import listeners.LeitnerModeListener;
import listeners.TranslationModeListener;
import listeners.UsernameConfirmListener;

import utils.AppConstants;

/**
 * Lets the user pick a game and a mode. selectedGame records which game was tapped, and onResume
 * resets it to 4.
 */
public class ChooseGamesActivity extends BaseActivity {
    public ImageView wordSearchImage, spellingBeeImage, hangmanImage;
    public TextView userNameText;
    public ProgressBar userNameProgressBar;
    public static final int defaultGameMode = 0;
    /**
     * True once any word in WordStore.words qualifies for the Leitner mode; while false,
     * showGameModeDialog keeps that mode disabled.
     */
    public boolean hasSimpleWord = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_games);

        hangmanImage = findViewById(R.id.img_goToHangmanGame);
        spellingBeeImage = findViewById(R.id.img_goToSpellingBeeGame);
        wordSearchImage = findViewById(R.id.img_goToWordSearchGame);

        userNameProgressBar = findViewById(R.id.progress_changeUserName);
        userNameText = findViewById(R.id.txt_userName);
        userNameText.setText(BaseActivity.getLocalizedString(G.context, R.string.games_activity_welcome_text) + " " + userName);
        ((TextView) findViewById(R.id.txt_instructions)).setText(BaseActivity.getLocalizedString(G.context, R.string.games_activity_high_score_instruction));
        // The edit dialog is prefilled with the current userName, and the confirm listener
        // receives the EditText so it can read the new name.
        findViewById(R.id.img_changeUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseGamesActivity.this);
                builder.setTitle("Change Username (max 20 characters)");
                // When the language is "fa", the escaped title text replaces the English one.
                if (AppConstants.language.equals("fa"))
                    builder.setTitle("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc (\u062d\u062f\u0627\u06a9\u062b\u063120 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631)");
                LinearLayout dialogLayout = new LinearLayout(ChooseGamesActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // These margins are raw pixels: 100 on the left and right and 60 on top.
                lp.setMargins(100, 60, 100, 0);
                final EditText input = new EditText(ChooseGamesActivity.this);
                input.setText(userName);
                input.setTextSize(14);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input.requestFocus();
                // The length filter caps both typed and pasted text at 20 characters, matching the
                // limit in the title.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                input.setLayoutParams(lp);

                dialogLayout.addView(input);
                builder.setView(dialogLayout);
                builder.setPositiveButton(getResources().getString(R.string.btn_confirm), new UsernameConfirmListener(ChooseGamesActivity.this, input));

                builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelClickListener());
                Dialog dialog = builder.create();
                // Set on the dialog window before show, so the keyboard opens together with the
                // dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            }
        });
        // This image, despite its id, opens HighScoresActivity.
        findViewById(R.id.img_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, HighScoresActivity.class);
                ChooseGamesActivity.this.startActivity(intent);
            }
        });


        // The pulses start 0, 500 and 1000 ms in (word search, hangman, spelling bee), so the
        // images beat in turn. Each pulse lasts 1500 ms and repeats 100000 times, which is about
        // 41 hours of motion.
        Techniques pulse = Techniques.Pulse;

        YoYo.with(pulse)
                .duration(1500)
                .delay(500)
                .repeat(100000)
                .playOn(hangmanImage);

        YoYo.with(pulse)
                .duration(1500)
                .delay(1000)
                .repeat(100000)
                .playOn(spellingBeeImage);

        YoYo.with(pulse)
                .duration(1500)
                .repeat(100000)
                .playOn(wordSearchImage);

        // Each game sets selectedGame before its dialog so openSelectedGame knows which game to
        // start.
        hangmanImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedGame = 1;
                showGameModeDialog(ChooseGamesActivity.this);

            }
        });

        wordSearchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Word search skips the mode dialog. Its own dialog offers a translation card and
                // an English card, and both listeners receive the dialog.
                selectedGame = 2;
                final AlertDialog dialog = new AlertDialog.Builder(ChooseGamesActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_choose_game_difficulty, null, false);
                dialog.setView(dialogLayout);
                TextView pTOETitle = dialogLayout.findViewById(R.id.txt_easyMode);
                TextView eTOETitle = dialogLayout.findViewById(R.id.txt_hardMode);
                ImageView pTOEImage = dialogLayout.findViewById(R.id.img_easyMode);
                ImageView eTOEImage = dialogLayout.findViewById(R.id.img_hardMode);
                LinearLayout cardPTOE = dialogLayout.findViewById(R.id.linear_choosePTOE);
                LinearLayout cardETOE = dialogLayout.findViewById(R.id.linear_chooseETOE);
                cardPTOE.setOnClickListener(new TranslationModeListener(ChooseGamesActivity.this, dialog));
                cardETOE.setOnClickListener(new EnglishModeListener(ChooseGamesActivity.this, dialog));
                dialog.show();
            }
        });

        spellingBeeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectedGame = 3;
                showGameModeDialog(ChooseGamesActivity.this);
            }
        });

        // The Leitner mode needs at least one short, letters-only word.
        for (Word w : WordStore.words) {
            // A word passes if its full text is only ASCII letters and spaces and its trimmed text
            // splits into fewer than four parts on single spaces. "give up" passes with two parts,
            // "well-known" fails on the hyphen, and "a b c d" fails with four parts. A double
            // space adds an empty part, so "one  two  three" fails with five.
            String word = w.getWord().trim();
            String[] words = word.split(" ");
            if (w.getWord().matches("[a-zA-Z ]+") && words.length < 4) {
                hasSimpleWord = true;
                // One matching word is enough, so the scan stops here.
                break;
            }
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        selectedGame = 4;


    }

    /**
     * Built fresh on each tap. The high score card always gets a listener. The Leitner card gets
     * LeitnerModeListener and a white background only when the activity's hasSimpleWord is true,
     * and otherwise a light grey background and DisabledModeListener. The labels are localized
     * against currentActivity rather than the passed activity.
     */
    public static void showGameModeDialog(final ChooseGamesActivity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_choose_game_mode, null, false);
        dialog.setView(dialogLayout);
        ((TextView) dialogLayout.findViewById(R.id.txt_selectGameMode)).setText(BaseActivity.getLocalizedString(currentActivity, R.string.games_activity_txt_select_game_mode));
        ((TextView) dialogLayout.findViewById(R.id.txt_beTheChamp)).setText(BaseActivity.getLocalizedString(currentActivity, R.string.games_activity_champ_mode));
        ((TextView) dialogLayout.findViewById(R.id.txt_selectListMode)).setText(BaseActivity.getLocalizedString(currentActivity, R.string.games_activity_leitner_mode));
        CardView cardChooseLeitnerCategory = dialogLayout.findViewById(R.id.card_chooseLeitnerMode);
        LinearLayout linearChooseLeitnerCategory = dialogLayout.findViewById(R.id.linear_chooseLeitnerMode);
        CardView cardHighScore = dialogLayout.findViewById(R.id.card_chooseHighScoreMode);

        cardHighScore.setOnClickListener(new HighScoreModeListener(activity, dialog));
        if (!activity.hasSimpleWord) {
            linearChooseLeitnerCategory.setBackgroundColor(Color.LTGRAY);
            cardChooseLeitnerCategory.setOnClickListener(new DisabledModeListener());
        } else {
            cardChooseLeitnerCategory.setOnClickListener(new LeitnerModeListener(activity, dialog));
            linearChooseLeitnerCategory.setBackgroundColor(Color.WHITE);
        }
        dialog.show();
    }

    /**
     * A gameMode ordinal of 1 opens StatisticBooksActivity. An ordinal of 0 picks the
     * game from selectedGame's ordinal: 0 is hangman, 1 is word search, 2 is spelling bee.
     */
    public static void openSelectedGame(ChooseGamesActivity activity) {
        // For example, gameMode 1 with selectedGame 2 gives modeIndex 0 and gameIndex 1, which
        // opens WordSearchActivity. gameMode 2 opens StatisticBooksActivity whichever game was
        // tapped.
        Intent intent = null;
        int modeIndex = gameMode - 1;
        if (modeIndex != 0) {
            if (modeIndex == 1)
                intent = new Intent(G.context, StatisticBooksActivity.class);
        } else {
            int gameIndex = selectedGame - 1;
            if (gameIndex == 0) {
                intent = new Intent(G.context, HangmanGameActivity.class);
            } else if (gameIndex == 1) {
                intent = new Intent(G.context, WordSearchActivity.class);
            } else if (gameIndex == 2) {
                intent = new Intent(G.context, SpellingBeeGameActivity.class);
            }
        }
        activity.startActivity(intent);

    }


}
