/*
 * Runs a reading lesson: the pages of one category are shown in a ViewPager, and each page can
 * have audio, text that switches between Persian and English, and multiple-choice questions.
 * onCreate builds readingPages and the parallel hasAudio and hasText lists before the adapter and
 * listeners index them by page. Most state is static, so static helpers such as checkAllAnswered,
 * playCurrentAudio and FontSizeListener read and write it without an instance. The end-test button
 * first shows a page's results, which marks the page completed. Once every page with questions is
 * completed and the last page is open, the same button stores the lesson state and finishes the
 * activity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import data.AudioPlayer;
import data.BookItem;
import model.Choice;
import model.Question;
import model.ScrollPositionStorage;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import audio.AudioCompletionListener;
import audio.ProgressUpdater;

import utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import adapters.ListeningAdapter;
import adapters.ReadingPagerAdapter;

import com.minibugdev.sheetselection.SheetSelection;
import com.minibugdev.sheetselection.SheetSelectionItem;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Page-indexed lists here must stay in pager order: page i of the pager, readingPages.get(i),
 * hasAudio.get(i) and the per-page view lists all describe the same reading.
 */
public class ReadingTestActivity extends BaseActivity {

    //utility variables
    public ViewPager viewPager;
    public Button endTestButton;
    /**
     * Chooses between persianContents and englishContents when the language toggle rewrites page
     * text; BOOK games start with it true.
     */
    public boolean isPersian = false;
    /**
     * Replaced in onCreate by the intent extra "categoryId", which is the key into
     * AudioPlayer.itemsByCategory.
     */
    public String categoryId = "0";
    /**
     * Keyed by reading id; the result view reads each value as a map from question id to the
     * chosen choice id.
     */
    public static HashMap userAnswers;
    public static HashMap choiceCache;
    /**
     * Keyed by reading id with a Boolean value; the end-test click unboxes the entry for the
     * current page, so that entry has to exist before the click.
     */
    public static HashMap pageCompleted;
    /**
     * Ids of readings whose results have been shown; only membership is checked, by
     * checkAllAnswered and the end-test click.
     */
    public HashMap completedPages = new HashMap();
    /**
     * Recomputed by checkAllAnswered; true only when every page that has questions is in
     * completedPages.
     */
    public boolean allAnswered = false;
    /**
     * Every assignment in this class sets it to true, so once true it stays true for the life of
     * the instance.
     */
    public boolean canEndTest = false;
    /**
     * Cleared in onCreate when any page has questions; while true, reaching the last page enables
     * ending.
     */
    public boolean hasNoQuestions = true;
    /**
     * AudioPlayer readings in pager order, built in onCreate from the category's prepared list.
     */
    public static ArrayList readingPages;
    public static ImageView readingListButton;

    //audio player
    public static MediaPlayer mediaPlayer;
    public RelativeLayout playLayout;
    public static RelativeLayout fastForwardLayout;
    public static RelativeLayout fastBackwardLayout;
    public static ImageView playStateIcon;
    public static boolean isAudioPlaying;
    /**
     * Page whose audio is loaded in mediaPlayer; playCurrentAudio compares it with currentPage to
     * choose between toggling and loading new audio.
     */
    public static int playingIndex;
    /**
     * One play icon per page, indexed like readingPages; playCurrentAudio resets all of them to
     * the play image.
     */
    public static ArrayList playIcons;
    /**
     * Replaced with a new Handler each time playback starts from the play button.
     */
    public static Handler handler = new Handler();
    public static CircularSeekBar progressSeekBar;
    public static ProgressUpdater progressUpdater;
    /**
     * Position in milliseconds used by the 5000 ms (5 second) seek steps.
     */
    public static double playbackPosition;


    public static ArrayList circularSeekBars;
    public static ArrayList hasAudio = new ArrayList();
    public static ArrayList hasText = new ArrayList();
    /**
     * Static, so onCreate resets it to 0 for each new instance.
     */
    public static int currentPage = 0;
    public static RelativeLayout togglePersianLayout;
    public static RelativeLayout readingListLayout;
    public static ImageView togglePersianButton;
    public static ImageView togglePersianIcon;
    public static ArrayList choiceViews;
    public static ArrayList titleViews;
    public static ArrayList contentViews;
    public RelativeLayout nextLayout;
    public RelativeLayout prevLayout;
    public static ArrayList persianContents;
    public static ArrayList englishContents;
    /**
     * Static, so the chosen size survives into the next instance in the same process.
     */
    public static int defaultFontSize = 50;
    public SeekBar fontSizeSeekBar;

    public TextView currentReadingText;
    public LinearLayout currentReadingLayout;
    public static ArrayList pageContainers;
    /**
     * Assigned near the end of onCreate; the page listener and the reading-list button read it at
     * event time, so both see the latest selected position.
     */
    public SheetSelection.Builder sheetBuilder;

    /**
     * Example: three pages where only the middle one has questions and its id is in
     * completedPages. On page index 2 this sets allAnswered and canEndTest to true; on index 1
     * allAnswered is true but canEndTest keeps its old value, since nothing here sets it to false.
     */
    public static void checkAllAnswered(ReadingTestActivity activity) {
        activity.allAnswered = true;
        for (AudioPlayer reading : (ArrayList<AudioPlayer>) readingPages) {
            if (reading.questions.size() > 0) {
                if (!activity.completedPages.containsKey(reading.id)) {
                    activity.allAnswered = false; //if there is at least one page with questions that haven't been answered
                    break;
                }
            }
        }
        //can in fact end the test if last page is open and user has answered the question
        if (currentPage == readingPages.size() - 1 && activity.allAnswered)
            activity.canEndTest = true;
    }


    /**
     * AUDIO CONTROLS
     */
    public static void seekBackward() {
        // Moves back only if the result stays above 0: from 7000 ms it goes to 2000, but from 3000
        // ms nothing changes, rather than snapping to 0.
        if (playbackPosition - 5000 > 0) {
            playbackPosition -= 5000;
            if (mediaPlayer != null)
                mediaPlayer.seekTo((int) playbackPosition);
        }
    }

    /**
     * Tapping the loaded page's audio toggles it; any other page releases the old player, resets
     * every icon and seek bar, and opens downloadsDir/listening/<name without .mp3>.
     */
    public static void playCurrentAudio() {
        try {
            final AudioPlayer reading = (AudioPlayer) readingPages.get(currentPage);

            String nameMp3 = "";
            // When the page has no audio the name stays empty, so the path ends at the listening
            // folder.
            if ((boolean) hasAudio.get(currentPage)) {
                nameMp3 = reading.audioFile.replaceAll("\\.mp3$", "");
            }
            //if touched on the playing one, start or stop it
            if (playingIndex == currentPage && mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.stop();
                }
            } else {
                for (ImageView imageView : (ArrayList<ImageView>) playIcons)
                    imageView.setImageResource(R.drawable.ic_play);


                for (CircularSeekBar seekBar : (ArrayList<CircularSeekBar>) circularSeekBars)
                    seekBar.setProgress(0.0F);

                // Recorded before the player is created, so playingIndex names the new page even
                // if creation fails.
                playingIndex = currentPage; //set playing audio page to pageViewer currentPage
                // Releases the native player before the reference is replaced.
                if (mediaPlayer != null) mediaPlayer.release();

                // MediaPlayer.create returns null when the file can't be opened; the next call
                // then throws, the catch below swallows it, and mediaPlayer stays null.
                mediaPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "/listening/" + nameMp3));
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "listening/" + nameMp3));
                }
                mediaPlayer.start();
                // The completion listener is attached to each newly created player, since the old
                // one was released.
                mediaPlayer.setOnCompletionListener(new AudioCompletionListener());
            }

        } catch (Exception e) {
            // Any failure, including a null player from create, is only printed, so callers must
            // check mediaPlayer themselves.
            e.printStackTrace();
        }
    }


    public static void showPlayerControls() {
        // Made visible first so the slide-in animation can be seen.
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

    /**
     * Only slides the controls down after 100 ms; their visibility is not changed.
     */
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

    /**
     * Shows a 1-based position; for example, currentPage 2 of 5 gives " page 3 of 5", or " reading
     * 3 of 5" when the game is not a BOOK. Persian wording is used when AppConstants.language is
     * "fa".
     */
    public final void updatePageIndicator() {
        if (AppConstants.language.equals("fa")) {
            if (currentGameId == BookItem.BOOK)
                currentReadingText.setText(" صفحه " + (currentPage + 1) + " از " + readingPages.size());
            else
                currentReadingText.setText(" متن " + (currentPage + 1) + " از " + readingPages.size());
        } else {
            if (currentGameId == BookItem.BOOK)
                currentReadingText.setText(" page " + (currentPage + 1) + " of " + readingPages.size());
            else
                currentReadingText.setText(" reading " + (currentPage + 1) + " of " + readingPages.size());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test);

        // The static answer maps are reset so a new test doesn't see answers from an earlier
        // instance.
        userAnswers = new HashMap();
        choiceCache = new HashMap();
        pageCompleted = new HashMap();
        currentPage = 0;
        categoryId = getIntent().getStringExtra("categoryId");
        if (currentGameId == BookItem.BOOK)
            isPersian = true;

        List list = AudioPlayer.itemsByCategory.get(categoryId);
        // Copied into a new list so later changes to readingPages don't touch the category's list.
        readingPages = new ArrayList(AudioPlayer.prepareList(list));

        hasAudio = new ArrayList();
        hasText = new ArrayList();

        // hasAudio and hasText are parallel to readingPages by index. hasText holds
        // G.hasValue(reading.text).
        for (AudioPlayer reading : (ArrayList<AudioPlayer>) readingPages) {
            hasText.add(G.hasValue(reading.text));
            // An empty name or the text "null" in any case means no audio.
            if (reading.audioFile.equals("") || reading.audioFile.toLowerCase().equals("null")) {
                hasAudio.add(false);
            } else {
                // The file is looked up without its extension, for example "lesson1.mp3" becomes
                // downloadsDir/listening/lesson1. playCurrentAudio opens the same name.
                String search = reading.audioFile.replaceAll("\\.mp3$", "");
                String url = downloadsDir + "/listening/" + search;
                File audioFile = new File(url);
                // A page counts as having audio only when the file also exists at the path
                // playCurrentAudio will open.
                if (reading.audioFile.length() == 0 || reading.audioFile.toLowerCase().equals("null") || !audioFile.exists()) {
                    hasAudio.add(false);
                } else {
                    hasAudio.add(true);
                }
            }
        }


        //lists for content elements
        circularSeekBars = new ArrayList();
        playIcons = new ArrayList();
        choiceViews = new ArrayList();
        titleViews = new ArrayList();
        pageContainers = new ArrayList();
        contentViews = new ArrayList();
        persianContents = new ArrayList();
        englishContents = new ArrayList();


        endTestButton = findViewById(R.id.btn_endTest);
        // Runs in two stages: while the test can't end yet it shows the current page's results;
        // once allAnswered and canEndTest both hold, it saves the lesson state and closes.
        endTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllAnswered(ReadingTestActivity.this);
                if (allAnswered && canEndTest) {
                    // Stores "d-f" for the current category in the shared lesson-state map and
                    // then saves that map.
                    AppConstants.lessonStates.put(LearnEnglishCategoriesActivity.currentCategoryId + "", "d-f");
                    saveCategoryIsLearnedMap(AppConstants.lessonStates);
                    finish();
                    return;
                } else {
                    final AudioPlayer reading = (AudioPlayer) readingPages.get(currentPage);
                    if (completedPages.containsKey(reading.id)) {
                        // Each page view is found by its tag, for example "reading2" for page
                        // index 2; findViewWithTag returns null when no view has that tag.
                        String tag = "reading" + currentPage;
                        ViewGroup viewGroup = viewPager.findViewWithTag(tag);
                        ScrollView scrollView = viewGroup.findViewById(R.id.scroll_readingContent);
                        // A very large y value scrolls to the bottom, because ScrollView clamps it
                        // to the real content height.
                        scrollView.smoothScrollTo(0, 9999999);

                        if (!canEndTest)
                            Toast.makeText(ReadingTestActivity.this, getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                    }

                    //show results
                    if ((boolean) pageCompleted.get(reading.id)) {
                        String tag = "reading" + currentPage;
                        ViewGroup viewGroup = viewPager.findViewWithTag(tag);
                        LinearLayout resultGroup = viewGroup.findViewById(R.id.linearTestResults);
                        LinearLayout questionGroup = viewGroup.findViewById(R.id.linear_questionBoxGroup);
                        PieChart pieChart = viewGroup.findViewById(R.id.pie_chart);
                        TextView pieCircleText = viewGroup.findViewById(R.id.txt_pieCircleText);
                        TextView testResultText = viewGroup.findViewById(R.id.txt_testResultText);


                        // The question box is cleared and rebuilt as a read-only list of questions
                        // with their choices marked.
                        questionGroup.removeAllViews();

                        ViewGroup.MarginLayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        questionParams.setMargins(10, 50, 10, 20);

                        //The layout params for a choice
                        ViewGroup.MarginLayoutParams choiceParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT);
                        choiceParams.setMargins(30, 0, 0, 10);


                        Map currentUserAnswers = (Map) userAnswers.get(reading.id);

                        int questionIndex = 0;
                        for (final Question question : reading.questions) {
                            TextView textView = new TextView(getApplicationContext());
                            textView.setTextColor(getResources().getColor(R.color.colorTextLight));
                            textView.setText((questionIndex + 1) + ". " + question.text);
                            textView.setLayoutParams(questionParams);
                            questionGroup.addView(textView);
                            final List<Choice> choices = question.choices;


                            // -1 means the user picked no choice for this question.
                            int userAnswer = -1;
                            if (currentUserAnswers.containsKey(question.id))
                                userAnswer = (int) currentUserAnswers.get(question.id);

                            for (int i = 0; i < choices.size(); i++) {
                                Choice choice = choices.get(i);
                                ViewGroup.MarginLayoutParams choiceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                choiceLayoutParams.setMargins(80, 15, 15, 0);

                                LinearLayout choiceView = (LinearLayout) getLayoutInflater().inflate(R.layout.reading_test_result_choice_item, null, false);
                                TextView textContent = choiceView.findViewById(R.id.txt_choice);
                                ImageView imgChoiceTrue = choiceView.findViewById(R.id.img_choiceTrue);
                                ImageView imgChoiceFalse = choiceView.findViewById(R.id.img_choiceFalse);

                                textContent.setText(choice.text);
                                //true false states
                                if (userAnswer != -1) {
                                    // The user's pick is painted red first, and a correct choice
                                    // is painted green afterwards. So a correct pick ends up
                                    // green, a wrong pick stays red, and the correct choice is
                                    // always green.
                                    if (userAnswer == choice.id) {
                                        choiceLayoutParams.setMargins(0, 15, 15, 0);
                                        choiceView.setBackground(getResources().getDrawable(R.drawable.bg_red_choice_wrong));
                                        imgChoiceTrue.setVisibility(View.GONE);
                                        imgChoiceFalse.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (choice.isCorrect) {
                                    choiceLayoutParams.setMargins(0, 15, 15, 0);
                                    choiceView.setBackground(getResources().getDrawable(R.drawable.bg_green_choice_correct));
                                    imgChoiceTrue.setVisibility(View.VISIBLE);
                                    imgChoiceFalse.setVisibility(View.GONE);
                                }
                                choiceView.setLayoutParams(choiceLayoutParams);
                                questionGroup.addView(choiceView);

                            }
                            questionIndex++;
                        }
                        // Recorded so checkAllAnswered counts this page and a later click can end
                        // the test.
                        completedPages.put(reading.id, true);
                    } else {
                        Toast.makeText(ReadingTestActivity.this, getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
                    }
                }
                checkAllAnswered(ReadingTestActivity.this);
                //change button text if all questions answered
                if (allAnswered && readingPages.size() - 1 == currentPage) {
                    endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    canEndTest = true;
                }
            }
        });
        viewPager = findViewById(R.id.viewPager_reading);
        // Keeping every page alive lets findViewWithTag and the per-page view lists reach any
        // page, not only the visible one.
        viewPager.setOffscreenPageLimit(readingPages.size());
        renameDownloadedFiles();
        ReadingPagerAdapter adapter = new ReadingPagerAdapter(this, readingPages);
        viewPager.setAdapter(adapter);


        //fast forward and backward controls
        fastForwardLayout = findViewById(R.id.relative_fastForward);
        fastBackwardLayout = findViewById(R.id.relative_fastBackward);

        playLayout = findViewById(R.id.relative_play);
        // Page 0 must exist: with an empty readingPages this get throws IndexOutOfBoundsException.
        if (!(boolean) hasAudio.get(0))
            playLayout.setVisibility(View.INVISIBLE);

        playStateIcon = findViewById(R.id.img_playState);


        final ImageView playIcon = findViewById(R.id.img_play);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting playback: playCurrentAudio loads or resumes the current page, then the
                // icons switch to pause and a ProgressUpdater is posted.
                if (!isAudioPlaying) {
                    playCurrentAudio();
                    // No player could be made, so nothing plays.
                    if (mediaPlayer == null) return;
                    ((ImageView) playIcons.get(playingIndex)).setImageResource(R.drawable.ic_pause);
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    showPlayerControls();
                    isAudioPlaying = true;

                    //the updater is posted on the handler held before it gets replaced
                    Handler previousHandler = handler;
                    int page = currentPage;
                    if (handler != null) {
                        handler.removeCallbacks(progressUpdater);
                        handler = new Handler();
                    }
                    // The page index is captured now, so the updater follows the page that started
                    // playing.
                    previousHandler.postDelayed(progressUpdater = new ProgressUpdater(page), 0);
                } else {
                    // The pager first returns to the page whose audio is playing, then that page's
                    // icon is reset.
                    viewPager.setCurrentItem(playingIndex);
                    ((ImageView) playIcons.get(playingIndex)).setImageResource(R.drawable.ic_play);
                    playStateIcon.setImageResource(R.drawable.ic_play);
                    hidePlayerControls();
                    // pause keeps the position, so the next tap reaches playCurrentAudio with the
                    // same index and start resumes from there.
                    mediaPlayer.pause();
                    isAudioPlaying = false;
                }
            }
        });


        progressSeekBar = findViewById(R.id.ActivityCircularSeekBar);
        // The activity-level progress bar only displays progress; touch input is turned off.
        progressSeekBar.setClickable(false);
        progressSeekBar.setEnabled(false);

        //forward backward seekbar interaction
        ImageView imgFastForward = findViewById(R.id.activityImgFastForward);
        imgFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps ahead only when 5 s later is still before the end; for example, at 58000
                // ms of a 60000 ms track nothing happens.
                if (mediaPlayer != null && playbackPosition + 5000 < mediaPlayer.getDuration()) {
                    playbackPosition += 5000;
                    mediaPlayer.seekTo((int) playbackPosition);
                }
            }
        });


        ImageView imgFastBackward = findViewById(R.id.activityImgFastBackward);
        imgFastBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seekBackward();
            }
        });

        togglePersianButton = findViewById(R.id.img_togglePersian);
        togglePersianIcon = findViewById(R.id.img_togglePersianState);
        togglePersianButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the language, then rewrites every page's content and title, not just the
                // current page.
                if (isPersian) {
                    togglePersianIcon.setImageResource(R.drawable.ic_en_language);
                    isPersian = false;
                } else {
                    togglePersianIcon.setImageResource(R.drawable.ic_fa_en_languages);
                    isPersian = true;
                }
                //update reading content
                for (int i = 0; i < contentViews.size(); i++) {
                    TextView textContent = (TextView) contentViews.get(i);
                    AudioPlayer reading = (AudioPlayer) readingPages.get(i);
                    // Pages without a translation keep whatever text they already show.
                    if (reading.hasTranslation) {
                        if (!isPersian) {
                            setStyledText(textContent, (String) englishContents.get(i));
                        } else {
                            setStyledText(textContent, (String) persianContents.get(i));
                        }
                    }
                }

                //update reading titles
                for (int i = 0; i < titleViews.size(); i++) {
                    TextView titleView = (TextView) titleViews.get(i);
                    if (isPersian) {
                        String title = G.getTextInLanguage(((AudioPlayer) readingPages.get(i)).title, "fa");
                        titleView.setText(title);
                    } else {
                        String title = G.getTextInLanguage(((AudioPlayer) readingPages.get(i)).title, "en");
                        titleView.setText(title);
                    }
                }
            }
        });


        currentReadingText = findViewById(R.id.txt_currentReading);
        currentReadingLayout = findViewById(R.id.linear_currentReading);
        updatePageIndicator();

        // With a single page the indicator is hidden and its height set to 0 so it takes no space.
        if (readingPages.size() == 1) {
            currentReadingLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentReadingLayout.getLayoutParams();
            params.height = 0;
            currentReadingLayout.setLayoutParams(params);
        }

        ImageView btnNext = findViewById(R.id.img_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index checks keep setCurrentItem within 0 and size - 1.
                if (currentPage < readingPages.size() - 1)
                    viewPager.setCurrentItem(currentPage + 1);
            }
        });
        ImageView btnPrev = findViewById(R.id.img_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage > 0)
                    viewPager.setCurrentItem(currentPage - 1);
            }
        });


        nextLayout = findViewById(R.id.relative_next);
        prevLayout = findViewById(R.id.relative_prev);


        //pageViewer change listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // currentPage is updated first, because every check below and checkAllAnswered
                // read it.
                currentPage = position;
                sheetBuilder.selectedPosition(currentPage);

                final AudioPlayer reading = (AudioPlayer) readingPages.get(position);

                //hide the button on pages without questions
                if (reading.questions.size() == 0)
                    endTestButton.setVisibility(View.GONE);
                else
                    endTestButton.setVisibility(View.VISIBLE);

                if (currentPage == readingPages.size() - 1) {
                    endTestButton.setVisibility(View.VISIBLE);
                    checkAllAnswered(ReadingTestActivity.this);
                    if (canEndTest) {
                        endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    }
                }

                // The play control stays visible on a page without audio while something is
                // playing, so it can still be paused.
                if (hasAudio.get(position).equals(true) || isAudioPlaying) {
                    playLayout.setVisibility(View.VISIBLE);
                } else {
                    playLayout.setVisibility(View.INVISIBLE);
                }
                // This hasText decision is overridden at the end of the method when the reading
                // has no translation.
                if (hasText.get(position).equals(true)) {
                    togglePersianLayout.setVisibility(View.VISIBLE);
                } else {
                    togglePersianLayout.setVisibility(View.GONE);
                }

                updatePageIndicator();
                //hide next button on the last page
                if (currentPage == readingPages.size() - 1) {
                    nextLayout.setVisibility(View.INVISIBLE);
                    // When no page has questions, reaching the last page is enough to allow
                    // ending.
                    if (hasNoQuestions) {
                        canEndTest = true;
                        endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_test));
                    }
                } else {
                    nextLayout.setVisibility(View.VISIBLE);
                }
                //hide prev button on the first page
                if (currentPage == 0) {
                    prevLayout.setVisibility(View.INVISIBLE);
                } else {
                    prevLayout.setVisibility(View.VISIBLE);
                }


                checkAllAnswered(ReadingTestActivity.this);

                // If the test can't end yet, the button is relabelled "see test result" and keeps
                // the visibility set above.
                if (canEndTest) {
                    endTestButton.setVisibility(View.VISIBLE);
                } else {
                    endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_see_test_result));
                }

                // This runs last, so a page without translation hides the toggle whatever hasText
                // said above.
                if (!reading.hasTranslation) {
                    togglePersianLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Each sheet item's id is its page index as a string, and its title is in the device
        // language.
        ArrayList<SheetSelectionItem> sheetItems = new ArrayList<>();
        readingListButton = findViewById(R.id.img_showReadingList);

        int i = 0;
        for (AudioPlayer item : (ArrayList<AudioPlayer>) readingPages) {
            String title = G.getTextInLanguage(item.title, getDeviceLanguage());
            sheetItems.add(new SheetSelectionItem("" + i, title, null));
            i++;
        }


        SheetSelection.Builder builder = new SheetSelection.Builder(this);
        builder.title("Sheet Selection");
        builder.items(sheetItems);
        builder.selectedPosition(currentPage);
        builder.showDraggedIndicator(true);
        builder.searchEnabled(true);
        builder.searchNotFoundText("Nothing!!");
        builder.onItemClickListener(new Function2() {
            @Override
            public Object invoke(Object item, Object position) {
                // The sheet passes the clicked position as an Integer. currentPage is set before
                // setCurrentItem, and the pager's selection listener then runs its own updates as
                // well.
                Integer selected = (Integer) position;
                currentPage = selected;
                viewPager.setCurrentItem(currentPage);
                sheetBuilder.selectedPosition(currentPage);

                // Uses the same visibility rule as the pager listener.
                if (hasAudio.get(selected).equals(true) || isAudioPlaying) {
                    playLayout.setVisibility(View.VISIBLE);
                } else {
                    playLayout.setVisibility(View.INVISIBLE);
                }
                return null;
            }
        });
        sheetBuilder = builder;

        readingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the sheet fragment from the builder's fields at click time, so the
                // selected position reflects the current page. Nothing is shown while the builder
                // has no FragmentManager.
                SheetSelection.Builder currentBuilder = sheetBuilder;
                FragmentManager fragmentManager = currentBuilder.manager;
                if (fragmentManager != null) {
                    SheetSelection sheet = new SheetSelection();
                    Bundle bundle = new Bundle();
                    // The argument keys are written as plain strings, so they must match the keys
                    // SheetSelection reads.
                    bundle.putInt("SheetSelection:ARGS_THEME", currentBuilder.themeId);
                    bundle.putString("SheetSelection:ARGS_TITLE", currentBuilder.title);
                    bundle.putParcelableArrayList("SheetSelection:ARGS_ITEMS", new ArrayList<>(currentBuilder.items));
                    bundle.putInt("SheetSelection:ARGS_SELECTED_POSITION", currentBuilder.selectedPosition);
                    bundle.putBoolean("SheetSelection:ARGS_SHOW_DRAGGED_INDICATOR", currentBuilder.showDraggedIndicator);
                    bundle.putBoolean("SheetSelection:ARGS_SEARCH_ENABLED", currentBuilder.searchEnabled);
                    bundle.putString("SheetSelection:ARGS_SEARCH_NOT_FOUND_TEXT", currentBuilder.searchNotFoundText);
                    sheet.setArguments(bundle);
                    sheet.setOnItemClickListener(currentBuilder.listener);
                    sheet.show(fragmentManager, "SheetSelection:TAG");
                }
            }
        });

        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        // The listener is attached before setProgress, so a stored size that differs from the
        // bar's current progress is applied to the content views at once.
        fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeListener());
        fontSizeSeekBar.setProgress(defaultFontSize);

        //guided tour for the language toggle
        if (currentGameId != BookItem.BOOK) {
            // Runs a one-item guided tour under the sequence id "listeningTestActivityShowCase",
            // pointing at the language toggle with a 100 ms delay; BOOK games skip it.
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "listeningTestActivityShowCase");
            sequence.setConfig(config);

            MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(this);
            showcaseBuilder.setTarget(togglePersianButton);
            showcaseBuilder.setContentText(R.string.tour_listening_test_toggle_persian);
            showcaseBuilder.withCircleShape();
            showcaseBuilder.renderOverNavigationBar();
            showcaseBuilder.setShapePadding(dialogInset);
            showcaseBuilder.setDismissOnTouch(true);
            sequence.addSequenceItem(showcaseBuilder.build());
            sequence.start();
        }


        //toggle persian and english button
        togglePersianLayout = findViewById(R.id.relative_togglePersian);
        if (currentGameId == BookItem.BOOK) {
            togglePersianLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) togglePersianLayout.getLayoutParams();
            // For BOOK games the toggle is hidden and given width 0 so it takes no space.
            params.width = 0;
            togglePersianLayout.setLayoutParams(params);
        } else {
            if (hasText.get(0).equals(true)) {
                togglePersianLayout.setVisibility(View.VISIBLE);
            } else {
                togglePersianLayout.setVisibility(View.GONE);
            }
        }

        //show reading list layout button
        readingListLayout = findViewById(R.id.relative_showReadingList);
        if (readingPages.size() == 1) {
            readingListLayout.setVisibility(View.INVISIBLE);
        }

        // When no page has questions, allAnswered is set and the label becomes "end reading"; the
        // visibility set here is overridden just below.
        boolean noQuestionAtAll = true;
        for (AudioPlayer reading : (ArrayList<AudioPlayer>) readingPages) {
            if (reading.questions.size() > 0) {
                noQuestionAtAll = false;
                break;
            }
        }
        if (noQuestionAtAll) {
            endTestButton.setVisibility(View.VISIBLE);
            allAnswered = true;
            endTestButton.setText(getLocalizedString(currentActivity, R.string.btn_end_Reading));
        }
        // From here the button's starting visibility is decided by the last check that applies.
        // Example: three pages with questions gives GONE on page 0; a single page always ends
        // VISIBLE.
        endTestButton.setVisibility(View.GONE);
        //hide the button if no page has questions
        for (AudioPlayer reading : (ArrayList<AudioPlayer>) readingPages) {
            if (reading.questions.size() > 0 && (readingPages.size() > 0)) {
                hasNoQuestions = false;
                break;
            }
        }
        if (hasNoQuestions)
            endTestButton.setVisibility(View.GONE);
        else
            endTestButton.setVisibility(View.VISIBLE);

        // On the first page the button stays hidden until ending is possible.
        if (currentPage == 0 && !canEndTest)
            endTestButton.setVisibility(View.GONE);

        if (readingPages.size() == 1)
            endTestButton.setVisibility(View.VISIBLE);

        // Same override as in the pager listener: the first page has no toggle when its reading
        // has no translation.
        if (!((AudioPlayer) readingPages.get(0)).hasTranslation)
            togglePersianLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static player is released and cleared, so the next playCurrentAudio call creates a
        // new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removes the pending updater from the handler held now, then drops the reference.
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;

    }


    @Override
    public final void onPause() {
        super.onPause();
        // Pauses and resets the play icons, so after returning one tap resumes through
        // playCurrentAudio.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                hidePlayerControls();
            }
            isAudioPlaying = false;
            // Skipped when no play icons were registered; otherwise playingIndex must be a valid
            // index into playIcons.
            if (playIcons.size() > 0)
                ((ImageView) playIcons.get(playingIndex)).setImageResource(R.drawable.ic_play);
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume resets the shared ScrollPositionStorage position to 0.
        ScrollPositionStorage.position = 0;


    }



    /**
     * The reading texts' size follows the seek bar; defaultFontSize keeps it for the next visit.
     */
    public static class FontSizeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stored for later instances, then applied to every page's content view, including
            // pages that are not visible. Title views are not resized.
            defaultFontSize = progress;
            for (TextView textView : (ArrayList<TextView>) contentViews)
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
