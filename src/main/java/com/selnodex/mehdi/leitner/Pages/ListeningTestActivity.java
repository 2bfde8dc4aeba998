/*
 * Runs a listening test for one category. onCreate loads the category's tracks, records for each
 * whether its audio file is on disk and whether it has a translation, and hands the list to
 * ListeningAdapter. Playback goes through one static MediaPlayer shared by playTrack, the play
 * button, the skip listeners, onPause and onDestroy. currentIndex names the track that player
 * belongs to, and isPlaying tracks the pause state. The end button checks selectedAnswers for
 * unanswered entries, then either finishes or opens ListeningTestResultActivity, which reads the
 * static answer maps.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.AudioPlayer;
import data.BookItem;
import data.WordStore;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import playback.ProgressRunnable;
import playback.TrackCompletionListener;

import utils.AppConstants;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import adapters.ListeningAdapter;

/**
 * Screen that plays the listening tracks of one category and collects answers. Its state is
 * static, and the result screen reads correctAnswers and selectedAnswers from here after this
 * activity finishes.
 */
public class ListeningTestActivity extends BaseActivity {

    public static ImageView togglePersianButton, togglePersianState;

    public ListeningAdapter adapter;
    public RecyclerView recyclerView;

    public static MediaPlayer mediaPlayer;

    /**
     * Per-row views are kept by row index: playTrack resets every entry of seekBars and
     * playButtons, and the play button takes playButtons.get(currentIndex) as the row of the
     * current track.
     */
    public static ArrayList seekBars, playButtons, optionGroups, questionTexts;
    public static ArrayList translationAvailable = new ArrayList<>();

    public static ImageView playStateIcon;
    public static RelativeLayout fastForwardLayout, fastBackwardLayout, playLayout;
    /**
     * Playback position in milliseconds; the 5 s skips add or subtract 5000 and pass it to seekTo
     * as an int.
     */
    public static double position;
    public static boolean isPlaying;
    public static CircularSeekBar circularSeekBar;
    public SeekBar fontSizeSeekBar;
    public static RelativeLayout persianToggleLayout;

    public Button endTestButton;

    /**
     * A selectedAnswers value of -1 means the question has no choice yet. The result screen reads
     * correctAnswers as question index to correct option index and looks each key up in
     * selectedAnswers.
     */
    public static HashMap selectedAnswers, correctAnswers;

    public static int currentIndex;

    /**
     * Index-aligned lists: the Persian toggle fills textViews.get(i) from englishTexts.get(i) or
     * persianTexts.get(i), so both text lists need an entry for every text view index.
     */
    public static ArrayList persianTexts, englishTexts, textViews;
    /**
     * onCreate adds one entry per item, in item order.
     */
    public static ArrayList audioAvailable = new ArrayList<>();

    public static ArrayList<AudioPlayer> items;

    /**
     * The play button replaces this with a new Handler on each start, and onDestroy removes
     * progressRunnable from whichever handler is stored here at that time.
     */
    public static Handler handler = new Handler();
    public static ProgressRunnable progressRunnable;

    public String categoryId = "0";

    public boolean hasSubItems = false;

    /**
     * Static, so the chosen size lasts across visits while the process lives; 50 is the bar's
     * starting position.
     */
    public static int fontSize = 50;

    public boolean persianMode = false;

    /**
     * Calling this with the current index while a player exists toggles that player instead of
     * loading anything. When no player can be made, mediaPlayer is left null and nothing plays.
     */
    public static void playTrack(Context context, int index) {
        try {

            // A closing ".mp3" is dropped, as the download renames it, so "track.mp3"
            // is looked up as "track" on disk.
            final String fileName = items.get(index).audioFile.replaceAll("\\.mp3$", "");

            // Same track with a live player: a paused player is started again and a playing one is
            // stopped, and the method returns without touching the other rows.
            if (currentIndex == index && mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.stop();
                }
                return;
            }
            // Switching tracks: every row's button goes back to the play icon and every circular
            // bar to 0 before the new track is loaded.
            for (ImageView item : (ArrayList<ImageView>) ListeningTestActivity.playButtons) {
                item.setImageResource(R.drawable.ic_play);
            }
            for (CircularSeekBar seekBar : (ArrayList<CircularSeekBar>) ListeningTestActivity.seekBars) {
                seekBar.setProgress(0);
            }
            currentIndex = index;
            // The old player is released before the new one replaces it, so at most one player
            // holds audio resources.
            if (mediaPlayer != null) mediaPlayer.release();

            // Create a player for the selected track
            mediaPlayer = MediaPlayer.create(context, Uri.parse(downloadsDir + "/listening" + "/" + fileName));

            // If the media player is already playing, recreate it for the track
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, Uri.parse(downloadsDir + "/listening" + "/" + fileName));
            }

            // Start playing the selected track
            mediaPlayer.start();

            // Listen for the end of the track
            mediaPlayer.setOnCompletionListener(new TrackCompletionListener(index));

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers check mediaPlayer themselves, as
            // the play button does.
            e.printStackTrace();
        }
    }
    public static void rewind() {
        // The step only happens when the result stays above 0: at 7000 it seeks to 2000, while at
        // 5000 or 3000 it does nothing.
        if (position - 5000 > 0) {
            position -= 5000;

            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) position);
            }
        }
    }
    /**
     * Both skip buttons are made visible before sliding up over 400 ms; hidePlayerControls slides
     * them down but leaves their visibility as it is.
     */
    public static void showPlayerControls() {
        fastForwardLayout.setVisibility(View.VISIBLE);
        fastBackwardLayout.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideInUp)
                .delay(0)
                .duration(400)
                .playOn(fastBackwardLayout);
    }
    public static void hidePlayerControls() {
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastForwardLayout);
        YoYo.with(Techniques.SlideOutDown)
                .delay(100)
                .duration(200)
                .playOn(fastBackwardLayout);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test);

        // These static fields outlive the activity, so the answer maps, text lists, per-row lists
        // and currentIndex are reset here before any view is built.
        selectedAnswers = new HashMap();
        correctAnswers = new HashMap();
        persianTexts = new ArrayList();
        englishTexts = new ArrayList();
        textViews = new ArrayList();
        currentIndex = 0;
        audioAvailable = new ArrayList();
        Intent intent = getIntent();
        this.categoryId = intent.getStringExtra("categoryId");
        // The intent's categoryId picks the category's track list, which goes through
        // AudioPlayer.prepareList and is copied into a new list.
        items = new ArrayList<>(AudioPlayer.prepareList(AudioPlayer.itemsByCategory.get(this.categoryId)));
        seekBars = new ArrayList<>();
        playButtons = new ArrayList<>();
        optionGroups = new ArrayList<>();
        questionTexts = new ArrayList<>();
        translationAvailable = new ArrayList<>();
        playLayout = findViewById(R.id.relative_play);


        for (AudioPlayer item : items) {
            translationAvailable.add(G.hasValue(item.details));
        }

        // Each item adds exactly one audioAvailable entry. An empty name or "null" in any case
        // gives false; otherwise the result is true only if the file exists with a closing ".mp3"
        // removed, so "a.mp3" is checked as downloadsDir/listening/a.
        for (AudioPlayer item : items) {

            translationAvailable.add(G.hasValue(item.details));

            // One item with questions is enough; hasSubItems then keeps the default end-button
            // label and sends the end button to the result screen.
            if (item.questions.size() > 0) {
                hasSubItems = true;
            }

            if (item.audioFile.equals("") || item.audioFile.toLowerCase().equals("null")) {
                audioAvailable.add(false);
            } else {
                boolean exists = true;
                File file = new File(downloadsDir + "/listening" + "/" + item.audioFile.replaceAll("\\.mp3$", ""));
                if(!file.exists())
                    exists = false;
                if (item.audioFile.length() != 0 && !item.audioFile.toLowerCase().equals("null") && exists)
                    audioAvailable.add(true);
                else
                    audioAvailable.add(false);
            }
        }

        endTestButton = findViewById(R.id.btn_endTest);

        // With no questions in any item, the button is relabelled to end the learning session
        // instead of the test.
        if (!hasSubItems) {
            endTestButton.setText(getLocalizedString(currentActivity, R.string.activity_learn_english_end_learning));
        }

        endTestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean allAnswered = true;
                // Any -1 in selectedAnswers blocks the end, and an empty map lets it pass.
                for (Integer value : (Integer[]) selectedAnswers.values().toArray(new Integer[selectedAnswers.size()])) {
                    if (allAnswered && value == -1) {
                        allAnswered = false;
                    }
                }

                if (allAnswered) {

                    // For a learn-English session the current lesson is stored as "d-f" under its
                    // category id and the state map is saved; when no item has questions, the
                    // activity finishes here without a result screen.
                    if (currentGameId == BookItem.learnEnglishType) {
                        AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "d-f");
                        saveCategoryIsLearnedMap(AppConstants.lessonStates);

                        if(!hasSubItems) {
                            finish();
                            return;
                        }
                    }

                    Intent intent = new Intent(ListeningTestActivity.this, ListeningTestResultActivity.class);
                    intent.putExtra("categoryId", categoryId + "");
                    // CLEAR_TOP plus finish() keeps this test screen off the back stack behind the
                    // result.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(ListeningTestActivity.this,
                            getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_listening);

        renameDownloadedFiles();
        adapter = new ListeningAdapter(this, items);
        adapter.prepare();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        fastForwardLayout = findViewById(R.id.relative_fastForward);
        fastBackwardLayout = findViewById(R.id.relative_fastBackward);
        playStateIcon = findViewById(R.id.img_playState);

        ImageView playButton = findViewById(R.id.img_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // When not playing, playTrack either resumes or loads: after a pause currentIndex
                // is unchanged and the player exists, so playTrack only calls start() and playback
                // continues from the paused point.
                if (!isPlaying) {
                    playTrack(getApplicationContext(), currentIndex);
                    // No player could be made, so nothing plays.
                    if (mediaPlayer == null) return;
                    ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_pause);
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    showPlayerControls();
                    isPlaying = true;

                    // The new runnable is posted on the handler that was stored before this press,
                    // after that handler's pending progress runnable is removed; the field then
                    // points at a fresh Handler.
                    Handler seekHandler = handler;
                    int index = currentIndex;

                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                        handler = new Handler();
                    }
                    progressRunnable = new ProgressRunnable(index);
                    seekHandler.postDelayed(progressRunnable, 0);

                } else {
                    ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_play);
                    playStateIcon.setImageResource(R.drawable.ic_play);
                    hidePlayerControls();
                    // pause() keeps the position, so the next press resumes through playTrack's
                    // same-track branch.
                    mediaPlayer.pause();
                    isPlaying = false;
                }
            }
        });


        circularSeekBar = findViewById(R.id.ActivityCircularSeekBar);
        // The circular bar only shows progress; disabling it stops the user from dragging it.
        circularSeekBar.setClickable(false);
        circularSeekBar.setEnabled(false);

        ImageView imgFastForward = findViewById(R.id.activityImgFastForward);
        imgFastForward.setOnClickListener(new FastForwardClickListener());
        ImageView imgFastBackward = findViewById(R.id.activityImgFastBackward);
        imgFastBackward.setOnClickListener(new FastBackwardClickListener());


        togglePersianButton = findViewById(R.id.img_togglePersian);
        togglePersianState = findViewById(R.id.img_togglePersianState);

        togglePersianButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The flag flips first, and the icon and every text are then redrawn from the new
                // value.
                if (persianMode) {
                    togglePersianState.setImageResource(R.drawable.ic_en_language);
                    persianMode = false;
                } else {
                    togglePersianState.setImageResource(R.drawable.ic_fa_en_languages);
                    persianMode = true;
                }

                for (int i = 0; i < textViews.size(); i++) {
                    TextView textView = (TextView) textViews.get(i);
                    if (persianMode == false) {
                        setStyledText(textView, (String) englishTexts.get(i));
                    } else {
                        setStyledText(textView, (String) persianTexts.get(i));
                    }
                }

                // Question text i is taken from items.get(i).question in "fa" or "en", so
                // questionTexts must follow item order.
                for (int i = 0; i < questionTexts.size(); i++) {
                    TextView textView = (TextView) questionTexts.get(i);
                    if (persianMode) {
                        textView.setText(G.getTextInLanguage(items.get(i).question, "fa"));
                    } else {
                        textView.setText(G.getTextInLanguage(items.get(i).question, "en"));
                    }
                }
            }
        });

        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeSeekBarListener());
        // Setting the saved size after the listener is attached lets the listener apply it to the
        // transcripts whenever it differs from the bar's current progress.
        fontSizeSeekBar.setProgress(fontSize);

        persianToggleLayout = findViewById(R.id.relative_togglePersian);

        // The first translationAvailable entry alone decides this. When it is true, a one-step tour
        // over the Persian toggle is queued and started, and the toggle row is shown; otherwise the
        // row is hidden.
        if ((boolean) translationAvailable.get(0)) {

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            sequence.setConfig(config);

            MaterialShowcaseView.Builder persianToggleBuilder = new MaterialShowcaseView.Builder(this);
            persianToggleBuilder.setTarget(togglePersianButton);
            persianToggleBuilder.setContentText(R.string.tour_listening_test_toggle_persian);
            persianToggleBuilder.withCircleShape();
            persianToggleBuilder.renderOverNavigationBar();
            persianToggleBuilder.setShapePadding(dialogInset);
            persianToggleBuilder.setDismissOnTouch(true);
            sequence.addSequenceItem(persianToggleBuilder.build());

            sequence.start();

            persianToggleLayout.setVisibility(View.VISIBLE);

        } else
            persianToggleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Without a player nothing was started, so icons and state are left alone.
        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                hidePlayerControls();
            }

            // Clearing isPlaying makes the next play press go through playTrack, which resumes the
            // paused player.
            isPlaying = false;

            // The guard avoids an index error when no row buttons were registered.
            if (playButtons.size() > 0)
                ((ImageView) playButtons.get(currentIndex)).setImageResource(R.drawable.ic_play);
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        WordStore.counter = 0;
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static player is released and nulled, so the next playTrack builds a new one instead
        // of toggling a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    /**
     * Moves the track 5 s forward while that stays inside the track.
     */
    public static class FastForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The skip happens only while the new position stays before the end: with a 12000 ms
            // track, 6000 moves to 11000, but 8000 stays since 13000 is past the end.
            if (mediaPlayer != null && position + 5000 < mediaPlayer.getDuration()) {
                position += 5000;
                mediaPlayer.seekTo((int) position);
            }
        }
    }

    public static class FastBackwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            rewind();
        }
    }

    /**
     * The transcripts' text size follows the seek bar; fontSize keeps it for the next visit.
     */
    public static class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The raw bar value is stored, and each transcript view gets the size that
            // ListeningAdapter.textSizeFor derives from it.
            fontSize = progress;
            for (TextView textView : (ArrayList<TextView>) textViews)
                textView.setTextSize(ListeningAdapter.textSizeFor(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
