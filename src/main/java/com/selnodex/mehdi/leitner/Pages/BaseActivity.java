/*
 * Base screen for the app's activities. setContentView wraps each subclass layout in a shared
 * drawer, toolbar and bottom-navigation layout, and onCreate and onResume load preferences into
 * AppConstants, enforce the saved app language and install a crash handler. Many fields are static
 * shared state: currentActivity is set in onResume, preferences and editor in onCreate, and the
 * drawer's progress bars and buttons in setContentView. Static helpers such as logout,
 * handleBackupResponse and showErrorDialog read these fields, so they need an activity that has
 * been created and resumed. downloadImages starts ImageDownloadTask, which fetches a zip, unzips
 * it under downloadsDir and strips file extensions through renameDownloadedFiles; server calls go
 * through sendRequest, and words tapped in web pages arrive through WordLookupBridge.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import adapters.SearchWordAdapter;

import data.AppSettingsHolder;
import data.AppSettingsParser;
import data.AudioPlayer;
import data.BookItem;
import data.BookPackage;
import data.CategoryIdSource;
import data.Word;
import data.WordStore;

import handlers.BackupClickListener;
import handlers.BuyPackagesClickListener;
import handlers.CloseClickListener;
import handlers.ContactUsClickListener;
import handlers.DelayedAction;
import handlers.ErrorListener;
import handlers.FadeOutListener;
import handlers.GamesClickListener;
import handlers.GetBackupClickListener;
import handlers.GoToHighScoresListener;
import handlers.ImageLoadTask;
import d7.LeitnerButtonListener;
import handlers.LogoutClickListener;
import handlers.MenuClickListener;
import handlers.OtherProductsClickListener;
import handlers.ProfileClickListener;
import handlers.ResendScoreListener;
import handlers.ResetTourClickListener;
import handlers.ScoreDismissListener;
import handlers.SearchItemClickListener;
import handlers.ServerRequest;
import handlers.ServerResponseListener;
import handlers.SettingsClickListener;
import handlers.ShareAppClickListener;
import handlers.StatisticsClickListener;
import d7.TestButtonListener;
import handlers.UpdateAppClickListener;
import d7.WordCardBottomSheet;
import d7.CancelClickListener;
import handlers.WordImageDownloader;

import io.realm.RealmQuery;
import io.realm.internal.OsResults;
import io.realm.RealmResults;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.ZipUtils;

import utils.ApiHeaderProvider;
import utils.AppConstants;
import utils.DataManager;
import utils.HtmlImageGetter;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the handler of the latest scheduleDelayedAction call; onDestroy removes the callbacks
     * still pending on it.
     */
    public static Handler delayHandler;
    /**
     * Book and score of the latest submitGameScore call, kept so the same score can be sent again.
     */
    public static String scoreBookId;
    public static int scoreValue;
    public static int totalScore;
    public static boolean hasSpeechRecognition; //Has Speech Recognition on the device
    /**
     * Foreground activity, set in onResume; static helpers use it to start activities, build
     * dialogs and read resources.
     */
    public static BaseActivity currentActivity;
    public static String activeWord = "";
    public static boolean activityCreated;
    public static Boolean canGoToLeitner = false;
    public static Boolean canGoToTest = false;
    public static String imagesUrl = G.filesBaseUrl;
    public static boolean hasAppUpdate = false;
    public static String audiosUrl = "";
    public static Locale appLocale;
    public static boolean leitnerIconsChanged;
    public static AppSettingsParser appSettingsParser;
    /**
     * Shared preferences editor, assigned in onCreate; every helper that persists a value commits
     * through it, so none of them may run before an activity has been created.
     */
    public static SharedPreferences.Editor editor;
    public static int selectedLevel;
    public static ArrayList wordList = new ArrayList();
    public static Boolean leitnerAnimationsDone = false;
    public static String lastWord = "";
    public static int requestType;
    public static ArrayList mediaFiles = new ArrayList();
    public static DataManager dataManager;
    public static int selectedPosition;
    public static int currentGameId;
    /**
     * Views of the score dialog built in submitGameScore; showHeaderMessage writes to them, so
     * that dialog must have been built first.
     */
    public static RelativeLayout resendScoreLayout;
    public static TextView highScoreText;
    public static int selectedIndex;
    /**
     * Default shared preferences, read in onResume to refill AppConstants each time a screen
     * returns.
     */
    public static SharedPreferences preferences;
    public static int retryCount = 0;
    public static boolean scoreDialogShown;
    public static boolean logoutAfterBackup;
    public static boolean hasLeitnerWords = false;
    public static boolean shouldRefresh;
    /**
     * Replaced by each setContentView and showErrorDialog call, so it always refers to the latest
     * dialog built.
     */
    public static androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * When false, ImageDownloadTask downloads without showing, updating or dismissing the progress
     * dialog.
     */
    public static boolean showDownloadProgress = true;
    /**
     * Endings tried in this order by WordLookupBridge when a word has no exact match; the first
     * stem found wins, so reordering changes which word is shown.
     */
    public static String[] wordSuffixes = {"ing", "ly", "ed", "s", "es", "er", "en", "est", "'s", "'t"};
    public static boolean isStoreRestricted = false;
    public static String searchText = "";
    /**
     * Set in onCreate to the app's external files folder plus "/.leitnerDls"; every file path in
     * this class is built on it.
     */
    public static String downloadsDir = "";
    public static String imagesDownloadUrl;
    public static String loginToken;
    /**
     * Key/value pairs sent as the JSON body when ImageDownloadTask posts, that is when requestType
     * is 2.
     */
    public static HashMap downloadParams = new HashMap();
    /**
     * Static like the drawer buttons below: each setContentView overwrites it with the view of the
     * newest screen.
     */
    public static ProgressBar getBackupProgress;
    public static String fileSuffix = "";
    public static int currentScore;
    public static ArrayList downloadList = new ArrayList();

    /**
     * Timeout in milliseconds that sendRequest gives every request, here 50 seconds.
     */
    public static int requestTimeout = 50000;

    public static int fabTextSize = 20;
    public static String submitScoreUrl = G.serverUrl + "/submitScore";

    /**
     * Drawer buttons and progress bars are static, so each setContentView points them at the
     * newest screen's views; the static backup handlers and DownloadErrorListener update whichever
     * screen was built last.
     */
    public static LinearLayout logoutButton;
    public static ProgressBar logoutProgress;
    public static ProgressBar backupProgress;
    public static LinearLayout backupButton;
    public static LinearLayout getBackupButton;
    public static ProgressBar scoreProgress;

    // Signed-in user, from the login reply: token balance, user id (the referral code), user name,
    // whether the server lets the user use Leitner, and book ids taken out of the games.
    public static int userTokens;
    public static int wordCount;
    public static String userName = "";
    public static boolean canUseLeitner;
    public static ArrayList<String> removedGameBookIds = new ArrayList<>();
    // Chosen game: 1 hangman, 2 word search, 3 spelling bee, 4 none (the submitGameScore coding).
    public static int selectedGame = 4;
    // Game mode: 1 Leitner words (result chart), 2 champion (book picker, high scores).
    public static int gameMode;
    // Word search pills: 2 translation pills, 4 English pills, 1 and 3 blank.
    public static int wordSearchPillMode;
    // Padding around the target of a guided-tour popup.
    public static int dialogInset = 20;
    // Result chart of the last test: entries, slice colours (aligned with the entries), the data
    // set label and the chart title.
    public static ArrayList chartEntries = new ArrayList();
    public static ArrayList<Integer> chartColors = new ArrayList<>();
    public static String chartLabel = "";
    public static String chartTitle = "";
    // Update offer from the version check: its text, the download page, the server app version
    // and whether the update is required.
    public String updateDescription = "";
    public static String updatePageUrl = "";
    public static String serverAppVersion = "";
    public boolean updateRequired;

    /**
     * Tracks connectivity in isConnected: a null active network calls onNetworkDisconnected, a
     * connected one calls onNetworkConnected, and a network that is present but not connected
     * changes nothing. It is registered in onResume and unregistered in onPause.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) onNetworkConnected();
            } else onNetworkDisconnected();
        }
    };
    public LinearLayout updateAppButton;
    public LinearLayout closeButton;
    public LinearLayout shareAppButton, profileButton, statisticsButton, otherProductsButton, buyPackagesButton, bottomNavigation, toolbarLayout;
    public DrawerLayout drawerLayout;
    public FrameLayout contentFrame;
    public boolean isConnected = false;
    /**
     * doubleBackToExit turns on the press-back-twice exit in onBackPressed; lastBackPressTime
     * holds the time of the first press.
     */
    public boolean exitPressed = false, doubleBackToExit = false;
    public long lastBackPressTime;
    public TextView leitnerCountText;
    public GlideGifView testGif, leitnerGif;
    public LinearLayout menuButton;
    public ProgressDialog waitDialog;
    public ProgressDialog downloadDialog;
    /**
     * Backup endpoints built on the server URL; backupUserWords posts to backupUserWordsUrl.
     */
    public String backupGetUserWordsUrl = G.serverUrl + "/backupGetUserWords";
    public String backupUserWordsUrl = G.serverUrl + "/backupUserWords";
    public AutoCompleteTextView searchWordInput;
    /**
     * Set by downloadImages, and ImageDownloadTask unzips into it, so the task has to be started
     * through downloadImages.
     */
    public File downloadDir;
    public SearchWordAdapter searchAdapter;
    public String deviceLanguage = "en";
    public Intent speechIntent;
    public Toast exitToast;

    /**
     * True only for an existing regular file; a directory at that path gives false.
     */
    public static boolean fileExists(String fname) {
        File file = new File(fname);
        return file.exists() && !file.isDirectory();
    }

    /**
     * Depth first: children are deleted before their folder, because a folder can be removed only
     * when it is empty.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /**
     * Animates alpha from 0 to 1; the view is made visible on each frame, so it appears only once
     * the start delay has passed.
     */
    public static void fadeIn(final View view, int duration, int delay) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0, 1);
        fadeAnim.setDuration(duration);
        fadeAnim.setStartDelay(delay);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setVisibility(View.VISIBLE);
                float val = (Float) animation.getAnimatedValue();
                view.setAlpha(val);
            }
        });
        fadeAnim.start();
    }

    /**
     * Lists the names of plain files under downloadsDir plus directoryPath, appending each
     * "/"-separated extension. Example: extensions ".jpg/.png" and file "7" give "7.jpg" and
     * "7.png"; an empty string splits to one empty item and yields the bare names. A missing
     * folder gives an empty list.
     */
    public static ArrayList listFileNames(String directoryPath, String extensions) {
        ArrayList filesList = new ArrayList();

        String[] ext = extensions.split("/");
        File dir = new File(downloadsDir + directoryPath);

        if (dir.listFiles() != null)
            for (File f : dir.listFiles())
                if (f.isFile())
                    for (String e : ext)
                        if (!extensions.equals(""))
                            filesList.add(f.getName() + e);
                        else filesList.add(f.getName());

        return filesList;
    }

    /**
     * Resolves the string in AppConstants.language rather than in the context's locale by going
     * through a copied configuration, so the context's own resources stay unchanged.
     */
    public static String getLocalizedString(Context context, int stringId) {
        Locale locale = new Locale(AppConstants.language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);
        return context.getText(stringId).toString();
    }

    /**
     * Below API 29 writing to storage needs a runtime grant: when it is missing this requests it
     * with code 1 and returns false, and onRequestPermissionsResult resumes the download once it
     * is granted. From API 29 it returns true at once.
     */
    public static boolean ensureStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT >= 29) return true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) return true;
        ActivityCompat.requestPermissions(context, new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Nothing happens when no view has focus, because the window token comes from the focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Clears the in-memory caches and the stored words, opens the login screen, clears the saved
     * token and flags that backup data must be downloaded after the next login. It depends on
     * currentActivity and editor.
     */
    public static void logout() {
        clearCaches();
        WordStore.clearAll(io.realm.Realm.getDefaultInstance());
        Intent loginIntent = new Intent(currentActivity, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(loginIntent);
        loginToken = "";
        editor.putBoolean("RefAppShouldDownloadBackupData", true);
        editor.putString("RefLoginToken", "");
        editor.commit();
        currentActivity.finish();
    }

    /**
     * Zero saturation turns the image gray, and an alpha of 128 out of 255 makes it about half
     * transparent.
     */
    public static void setGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);
        imageView.setImageAlpha(128);
    }

    /**
     * Handles the backup server reply. An empty reply only hides the progress bars. Status 200
     * shows success, logs out when logoutAfterBackup is set and records the backup time. Status
     * 404 or 500, or JSON that cannot be parsed, shows an error dialog, and any other status shows
     * nothing.
     */
    public static void handleBackupResponse(String response) {
        backupProgress.setVisibility(View.GONE);
        logoutProgress.setVisibility(View.GONE);
        if (!response.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(response);
                int status = responseObject.getInt("status");
                if (status == 200) {
                    Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_backup_successful), Toast.LENGTH_SHORT).show();
                    if (logoutAfterBackup) logout();
                    AppConstants.lastBackUpDataDate = System.currentTimeMillis();
                    editor.putLong("RefLastBackUpDataDate", AppConstants.lastBackUpDataDate);
                    editor.commit();
                }
                if (status == 404 || status == 500)
                    showErrorDialog(getLocalizedString(G.context, R.string.dialog_login_failed_title), getLocalizedString(G.context, R.string.toast_backup_unsuccessful));

            } catch (JSONException e1) {
                showErrorDialog(getLocalizedString(G.context, R.string.dialog_login_failed_title), getLocalizedString(G.context, R.string.toast_backup_unsuccessful));
                e1.printStackTrace();
            }
        }
    }

    /**
     * Stores the map as a JSON array of one-key objects, e.g. key "12" with value "1" becomes
     * [{"12":"1"}]. Keys must be strings. onResume casts each value back to String, so a
     * non-string value makes the whole map load as empty. On JSONException nothing is saved.
     */
    public static void saveCategoryIsLearnedMap(HashMap categoryIsLearnedMap) {
        try {
            JSONArray json = new JSONArray();
            for (Object o : categoryIsLearnedMap.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                String key = (String) pair.getKey();
                Object val = pair.getValue();
                JSONObject jo = new JSONObject();
                jo.put(key, val);
                json.put(jo);
            }
            editor.putString("RefLearnEnglishCategoryIdIsLearnedMap", json.toString());
            editor.commit();
        } catch (JSONException e) {
        }
    }

    /**
     * Strips oldExtension by cutting the path at its last occurrence, so "a.mp3" becomes "a". For
     * a name without that extension lastIndexOf gives -1, substring throws, and the catch prints
     * it, so such files are left as they are.
     */
    public static void renameFiles(String destinationDirPath, String oldExtension, ArrayList filesList
    ) {
        File dir = new File(downloadsDir + destinationDirPath);
        if (dir.isDirectory())
            for (String fileName : (ArrayList<String>) filesList)
                try {
                    String path = dir + "/" + fileName;
                    File from = new File(path);
                    File to = new File(path.substring(0, path.lastIndexOf(oldExtension)));
                    if (from.renameTo(to)) System.out.println("Rename successful");
                    else System.out.println("Rename failed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    /**
     * A switch value of 0 selects word images and 1 selects package images. Any other value
     * keeps the bare base URL and downloads folder. The file is saved as wordId with no extension.
     */
    public static void downloadWordImage(String wordId) {
        String uriPath = G.filesBaseUrl, destinationDirPath = downloadsDir;

        switch (2 - 1) {
            case 0:
                uriPath += "/images/" + wordId + ".jpg";
                destinationDirPath += "/wordImages";
                break;
            case 1:
                uriPath += "/packageImages/" + wordId + ".jpg";
                destinationDirPath += "/packageImages";
                break;
        }

        File file = new File(destinationDirPath);
        if (!file.isDirectory()) file.mkdirs();

        destinationDirPath += "/" + wordId;

        // The download starts only when no file exists yet, so each image is fetched once.
        if (!fileExists(destinationDirPath))
            new WordImageDownloader(uriPath, destinationDirPath).start();

    }

    /**
     * Shows an image by id: Glide loads it from disk when it is cached, otherwise ImageLoadTask
     * downloads it. dimensionType 1 selects word images and 2 package images; e.g. ("42", 1)
     * fetches base URL + "/images/42.jpg" into downloadsDir + "/wordImages/42". Without storage
     * permission it returns after the request and leaves the view unchanged.
     */
    public static void loadImage(Activity context, final String wordId, int dimensionType, final ImageView imageView) {
        if (!ensureStoragePermission(context)) return;
        String uriPath = G.filesBaseUrl, destinationDirPath = downloadsDir;

        switch (dimensionType - 1) {
            case 0:
                uriPath += "/images/" + wordId + ".jpg";
                destinationDirPath += "/wordImages";
                break;
            case 1:
                uriPath += "/packageImages/" + wordId + ".jpg";
                destinationDirPath += "/packageImages";
                break;
        }

        File file = new File(destinationDirPath);
        if (!file.isDirectory()) file.mkdirs();

        // Files are saved without an extension, the same form package images take after
        // renameDownloadedFiles strips ".jpg".
        destinationDirPath += "/" + wordId;

        if (!fileExists(destinationDirPath)) {
            new ImageLoadTask(context, uriPath, imageView, destinationDirPath).start();
        } else {
            Glide.with(G.context).load(new File(destinationDirPath)).into(imageView);
        }
    }

    /**
     * Loads the font from assets through currentActivity on every call. The text is parsed as
     * HTML, with images resolved by HtmlImageGetter; line spacing adds 30 px and scales by 0.9.
     */
    public static void setStyledText(TextView textview, String text) {
        Typeface font = Typeface.createFromAsset(currentActivity.getAssets(),
                "fonts/times_new_roman.ttf");
        textview.setTypeface(font);
        textview.setLineSpacing(/*add*/30f, /*mult*/0.9f);
        textview.setTextColor(currentActivity.getResources().getColor(R.color.colorTextLight));
        textview.setText(Html.fromHtml(text, new HtmlImageGetter(textview), null));
    }

    /**
     * Moves the current category's book to the end of the comma-separated reviewed list, so the
     * list has no duplicates and is ordered by last review: "3,5,7" with book 5 becomes "3,7,5".
     * Returns early when the category has no book id.
     */
    public static void saveReviewedBook() {
        String categoryId = BookItem.idFromCategory(LearnEnglishCategoriesActivity.currentCategoryId), bookId = "";

        if (CategoryIdSource.bookIdByCategory.get(categoryId) != null)
            bookId = (String) CategoryIdSource.bookIdByCategory.get(categoryId);

        if (bookId == null || bookId.equals("")) return;

        ArrayList reviewedBooksArrayList = new ArrayList();
        if (!AppConstants.reviewedBooks.trim().equals(""))
            if (AppConstants.reviewedBooks != null && AppConstants.reviewedBooks != "")
                reviewedBooksArrayList = new ArrayList(Arrays.asList(AppConstants.reviewedBooks.split(
                        ",")));
        // Removing the id before appending keeps one copy of each id.
        if (reviewedBooksArrayList.contains(bookId)) reviewedBooksArrayList.remove(bookId);

        reviewedBooksArrayList.add(bookId);
        // Joins with commas and leaves no trailing separator.
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = reviewedBooksArrayList.iterator();
        if (it.hasNext()) {
            while (true) {
                sb.append(it.next());
                if (!it.hasNext()) break;
                sb.append(",");
            }
        }
        AppConstants.reviewedBooks = sb.toString();
        editor.putString("RefReviewedBooks", AppConstants.reviewedBooks);
        editor.commit();
    }

    /**
     * Fades the view out over 100 ms; FadeOutListener receives the new text and the duration for
     * its next step.
     */
    public static void fadeOutAndSetText(final TextView textView, String value, int duration) {
        textView.animate().setDuration(100).setListener(new FadeOutListener(textView, value, duration)).alpha(0f);
    }

    /**
     * Needs the views from the submitGameScore dialog. The resend row is only ever shown here,
     * never hidden.
     */
    public static void showHeaderMessage(String message, boolean showResend) {
        highScoreText.setText(message);
        if (showResend) resendScoreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new styled error dialog into the static alertDialog using currentActivity. Any
     * exception during building, such as a gravity string that is not a number, is swallowed, and
     * the dialog may then not appear.
     */
    public static void showErrorDialog(String title, String message) {
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(currentActivity, R.style.AlertDialogCustom).create();

        try {
            TextView titleView = new TextView(G.context);
            titleView.setText(title);

            titleView.setPadding(50, 50, 50, 50);
            titleView.setTextColor(currentActivity.getResources().getColor(R.color.colorTextLight));
            // The gravity constant comes from a localized string, so the title aligns left or
            // right to suit the language.
            titleView.setGravity(Integer.parseInt(getLocalizedString(G.context, R.string.left_right_dir)));
            titleView.setTextSize(20);
            alertDialog.setCustomTitle(titleView);

            alertDialog.setMessage(message);

            String okText = getLocalizedString(G.context, R.string.btn_accept);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, okText, (dialog, which) -> dialog.dismiss());

            alertDialog.show();

            // The message view exists only after show(), so its styling has to follow that call.
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setGravity(Integer.parseInt(getLocalizedString(G.context, R.string.left_right_dir)));
            messageView.setTextSize(12);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the end-of-game dialog with the score. Dismissing it by any means finishes the current
     * activity. The high-scores row is hidden for the game id that keeps no high scores.
     */
    public static void showTimesUpDialog(String score) {
        final AlertDialog timesUpDialog = new AlertDialog.Builder(currentActivity).create();
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 20);
        timesUpDialog.getWindow().setBackgroundDrawable(insetDrawable);

        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_times_up, null, false);
        timesUpDialog.setView(view);
        timesUpDialog.getWindow().setDimAmount(0.3f);
        ImageView btn_GoToHighScores = view.findViewById(R.id.img_goToHighScores);
        btn_GoToHighScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the high scores and finishes the game screen.
                Intent highScoresIntent = new Intent(G.context, HighScoresActivity.class);
                currentActivity.startActivity(highScoresIntent);
                currentActivity.finish();
            }
        });

        RelativeLayout relative_seeHighScores = view.findViewById(R.id.relative_seeHighScores);
        if (currentGameId == BookItem.noHighScoreGameId) relative_seeHighScores.setVisibility(View.GONE);

        LinearLayout btn_closeButton = view.findViewById(R.id.linear_closeButton);
        btn_closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timesUpDialog.dismiss();
            }
        });
        TextView txt_newHighScore = view.findViewById(R.id.txt_newHighScore);
        txt_newHighScore.setText(score);

        timesUpDialog.show();
        timesUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentActivity.finish();
            }
        });
    }

    /**
     * Runs DelayedAction(action) after 700 ms on the calling thread's looper; each call replaces
     * delayHandler.
     */
    public static void scheduleDelayedAction(String action) {
        delayHandler = new Handler();
        delayHandler.postDelayed(new DelayedAction(action), 700);
    }

    /**
     * Maps gameTypeIndex 1, 2 and 3 to game_id 1, 2 and 3. Index 4 returns without sending, and
     * any other value sends game_id 0. The high-score dialog is built only while scoreDialogShown
     * is false, so a later call, such as a resend, reuses its views and only shows the progress
     * again.
     */
    public static void submitGameScore(String bookId, int gameTypeIndex, int score) {
        int gameId = 0;
        switch (gameTypeIndex - 1) {
            case 0:
                gameId = 1;
                break;
            case 1:
                gameId = 2;
                break;
            case 2:
                gameId = 3;
                break;
            case 3:
                return;
        }
        HashMap postParam = new HashMap();
        postParam.put("game_id", gameId + "");
        postParam.put("book_id", bookId + "");
        postParam.put("score", score + "");
        postParam.put("task", "submitGameScore");


        if (!scoreDialogShown) {
            final AlertDialog newScoreDialog = new AlertDialog.Builder(currentActivity).create();
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 20);
            newScoreDialog.getWindow().setBackgroundDrawable(insetDrawable);

            LayoutInflater inflater = LayoutInflater.from(currentActivity);
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_new_high_score, null, false);
            newScoreDialog.setView(view);
            newScoreDialog.getWindow().setDimAmount(0.3f);
            ImageView btn_GoToHighScores = view.findViewById(R.id.img_goToHighScores);
            btn_GoToHighScores.setOnClickListener(new GoToHighScoresListener());

            ImageView btn_resendScore = view.findViewById(R.id.img_resendScore);
            btn_resendScore.setOnClickListener(new ResendScoreListener());
            resendScoreLayout = view.findViewById(R.id.relative_resendScore);

            highScoreText = view.findViewById(R.id.txt_newHighScore);

            scoreProgress = view.findViewById(R.id.progress_changeUserName);
            scoreProgress.setVisibility(View.VISIBLE);

            newScoreDialog.show();
            newScoreDialog.setOnDismissListener(new ScoreDismissListener());
        }
        // Shows the progress again for calls that skipped the dialog block above.
        scoreProgress.setVisibility(View.VISIBLE);
        scoreBookId = bookId;
        scoreValue = score;
        scoreDialogShown = true;
        // Both listeners receive postParam, whose task entry names the request.
        sendRequest(new ServerRequest(submitScoreUrl, new ServerResponseListener(postParam), new ErrorListener(postParam), postParam));
    }

    /**
     * Makes a new Volley queue for each request, with headers from ApiHeaderProvider, and applies
     * the 50-second timeout with Volley's default retry count and backoff.
     */
    public static void sendRequest(StringRequest volleyRequest) {
        RequestQueue requestQueue = Volley.newRequestQueue(G.context, new HurlStack(ApiHeaderProvider.create(currentActivity)));
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyRequest);
    }

    /**
     * Points each static cache at a new empty collection; any old reference held elsewhere keeps
     * its previous contents.
     */
    public static void clearCaches() {
        BookItem.bookTypes = new HashMap<>();
        BookItem.books = new HashMap<>();
        BookItem.bookList = new ArrayList<>();
        AudioPlayer.itemsByCategory = new HashMap<>();
        AudioPlayer.mediaList = new ArrayList<>();
        BookPackage.categories = new HashMap<>();
        BookPackage.filters = new HashMap<>();
        BookPackage.availablePackages = new HashSet<>();
        CategoryIdSource.categoryIds = new HashSet<>();
        CategoryIdSource.wordsByCategory = new HashMap<>();
        CategoryIdSource.titlesById = new HashMap<>();
        CategoryIdSource.descriptionsById = new HashMap<>();
        CategoryIdSource.bookIdByCategory = new HashMap<>();
        CategoryIdSource.learnedIds = new HashSet<>();
        WordStore.pendingWordIds = new HashSet<>();
    }

    /**
     * Downloads the images archive and extracts it into the downloads directory.
     */
    public final class ImageDownloadTask extends AsyncTask<String, String, String> {
        @Override
        public final String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput has to come before getOutputStream, which throws if output is not
                // enabled.
                if (requestType == 2) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoOutput(true);

                    urlConnection.setRequestProperty("Authorization",
                            loginToken);

                    JSONObject jsonParam = new JSONObject();
                    for (Object o : downloadParams.entrySet()) {
                        Map.Entry pair = (Map.Entry) o;
                        jsonParam.put((String) pair.getKey(), pair.getValue());
                    }

                    OutputStream os = urlConnection.getOutputStream();
                    os.write(jsonParam.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }
                // connect() is ignored when getOutputStream has already opened the connection.
                urlConnection.connect();
                int fileLength = urlConnection.getContentLength();
                InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                OutputStream output = new FileOutputStream(downloadsDir + "/images.zip");
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) break;
                    total += count;
                    // Percent done, e.g. 512000 of 1024000 bytes gives 50; total is a long, so
                    // total * 100 does not overflow an int.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (final Exception e) {
                e.getMessage();
                Log.e("Error: ", "error");
                return "error";
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (showDownloadProgress) showDialog(0);
        }

        @Override
        public final void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percent published by doInBackground.
            if (showDownloadProgress) downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public final void onPostExecute(String result) {
            try {
                if (showDownloadProgress) {
                    downloadDialog.setProgress(0);
                    downloadDialog.dismiss();
                }
            } catch (Exception e) {
            }
            String zipFile = downloadsDir + "/images.zip";
            // Extraction is skipped when the download failed or the downloads directory is not
            // writable, but renameDownloadedFiles still runs.
            if (result == null && new File(downloadsDir).canWrite()) {
                try {
                    // Unzips into downloadDir, which downloadImages set to downloadsDir.
                    ZipUtils.unzip(zipFile, downloadDir.getPath());
                    new File(zipFile).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            renameDownloadedFiles();
        }
    }

    /**
     * Asks for the microphone with code 2 only from API 23 and only when it is not yet granted;
     * earlier versions grant it at install.
     */
    public final void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        }
    }

    public void onNetworkConnected() {
        isConnected = true;
    }

    public void onNetworkDisconnected() {
        isConnected = false;
    }

    /**
     * Strips the extension from each downloaded package image and listening file, so they are
     * stored under bare ids. Each call lists the folder again, so a file renamed in one pass has
     * no extension in later passes and is skipped there. Upper and lower case are both tried
     * because matching is case-sensitive.
     */
    public void renameDownloadedFiles() {
        renameFiles("/packageImages", ".jpg", listFileNames("/packageImages", ""));
        renameFiles("/listening", ".mp3", listFileNames("/listening", ""));
        renameFiles("/listening", ".MP3", listFileNames("/listening", ""));
        renameFiles("/listening", ".mp4", listFileNames("/listening", ""));
        renameFiles("/listening", ".MP4", listFileNames("/listening", ""));

        renameFiles("/listening", ".mpeg4", listFileNames("/listening", ""));
        renameFiles("/listening", ".MPEG4", listFileNames("/listening", ""));
        renameFiles("/listening", ".mpeg", listFileNames("/listening", ""));
        renameFiles("/listening", ".MPEG", listFileNames("/listening", ""));
        renameFiles("/listening", ".mov", listFileNames("/listening", ""));
        renameFiles("/listening", ".MOV", listFileNames("/listening", ""));
        renameFiles("/listening", ".mkv", listFileNames("/listening", ""));
        renameFiles("/listening", ".MKV", listFileNames("/listening", ""));
    }

    /**
     * The accept button only closes the dialog, and cancel goes to CancelClickListener. The
     * message is styled after show() for the same reason as in showErrorDialog.
     */
    public void showDownloadGoogleAppDialog() {
        final androidx.appcompat.app.AlertDialog googleAppDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        String acceptText = getLocalizedString(this, R.string.btn_accept),
                cancelText = getLocalizedString(this, R.string.btn_cancel),
                titleText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_title),
                descriptionText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_desc);

        TextView titleView = new TextView(this);
        titleView.setText(titleText);

        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(getResources().getColor(R.color.colorTextLight));
        titleView.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        titleView.setTextSize(20);

        googleAppDialog.setCustomTitle(titleView);
        googleAppDialog.setTitle(titleText);
        googleAppDialog.setMessage(descriptionText);

        googleAppDialog.setButton(DialogInterface.BUTTON_POSITIVE, acceptText,
                (dialog, which) -> {
                });
        googleAppDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new CancelClickListener());
        googleAppDialog.show();

        TextView messageView = googleAppDialog.findViewById(android.R.id.message);
        messageView.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        messageView.setTextSize(12);
    }

    /**
     * Starts ImageDownloadTask with imagesDownloadUrl once storage permission is held. Without it
     * the user sees a toast, and below API 29 a later grant restarts this method from
     * onRequestPermissionsResult.
     */
    public final void downloadImages() {
        if (ensureStoragePermission(this)) {
            downloadDir = new File(downloadsDir);
            if (!downloadDir.isDirectory()) downloadDir.mkdirs();
            new ImageDownloadTask().execute(imagesDownloadUrl);
        } else {
            Toast.makeText(this, getLocalizedString(this, R.string.toast_grant_storage_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grays the icons and locks both buttons first, then enables the test at 4 or more words and
     * Leitner at 1 or more; e.g. 3 words enable only Leitner. The count is also shown in
     * leitnerCountText.
     */
    public final void updateLeitnerProgressIcons() {
        canGoToLeitner = false;
        canGoToTest = false;
        testGif.setGrayScale(true);
        leitnerGif.setGrayScale(true);
        leitnerCountText.setText("" + WordStore.words.where().count());
        if (WordStore.words.where().count() >= 4) {
            testGif.setGrayScale(false);
            canGoToTest = true;
        }
        if (WordStore.words.where().count() >= 1) {
            leitnerGif.setGrayScale(false);
            canGoToLeitner = true;
        }
        if (leitnerIconsChanged) {
            leitnerIconsChanged = false;
        }
    }

    /**
     * Returns "fa" only when the locale's display name is exactly "persian" in any case, its
     * native name, or "fa"; every other name counts as "en".
     */
    public final String getDeviceLanguage() {
        String displayName = getResources().getConfiguration().locale.getDisplayName();
        if (!displayName.toLowerCase().equals("persian") && !displayName.equals("فارسی") && !displayName.toLowerCase().equals("fa"))
            return "en";
        else return "fa";
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    @Override
    public void onBackPressed() {
        if (this.doubleBackToExit) {
            long now = System.currentTimeMillis();
            this.exitPressed = now - this.lastBackPressTime < 3000;
            if (!this.exitPressed) {
                this.lastBackPressTime = now;
                exitToast.show();
                this.exitPressed = true;

            } else {
                exitToast.cancel();
                this.finish();
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = new DataManager(this);

        String toast = getLocalizedString(this, R.string.toast_press_again_to_quit);
        exitToast = Toast.makeText(this, toast, Toast.LENGTH_SHORT);

        downloadsDir = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.leitnerDls";

        // Saves a report of the crash, flags it in preferences, reopens ChoseLanguageActivity in a
        // new task and kills the process. The stack comes from the cause when there is one, and
        // the message from the outer throwable.
        Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Throwable source = throwable.getCause() != null ? throwable.getCause() : throwable;
                StackTraceElement[] stackTrace = source.getStackTrace();
                String report = throwable.getLocalizedMessage() + "\n";
                for (StackTraceElement stackTraceElement : stackTrace) {
                    report += stackTraceElement + "\n";
                }

                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                throwable.printStackTrace(printWriter);
                //The device information and firmware details
                String deviceBrand = Build.BRAND;
                String deviceDevice = Build.DEVICE;
                String deviceModel = Build.MODEL;
                String deviceId = Build.ID;
                String deviceProduct = Build.PRODUCT;
                String firmWareSDK = Build.VERSION.SDK;
                String firmWareRelease = Build.VERSION.RELEASE;
                String firmWareIncremental = Build.VERSION.INCREMENTAL;
                //Save the crash report in the preferences so it can be read after the restart

                editor.putString("RefCrashReport", "************ CAUSE OF ERROR ************\n\n" + report + "\n" +
                        "************ DEVICE INFORMATION ***********\n" + "Brand: "
                        + deviceBrand + "\n" + "Device: " + deviceDevice + "\n" + "Model: " + deviceModel + "\n" + "Id: " + deviceId + "\n" + "Product: "
                        + deviceProduct + "\n" + "\n************ FIRMWARE ************\n" + "SDK: " + firmWareSDK + "\n" + "Release: "
                        + firmWareRelease + "\n" + "Incremental: " + firmWareIncremental + "\n");

                // commit writes synchronously, so the report is stored before the process is
                // killed.
                editor.putBoolean("RefAppCrashed", true);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), ChoseLanguageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.this.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        activityCreated = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        loginToken = preferences.getString("RefLoginToken", "");

        deviceLanguage = getDeviceLanguage();

        // Words with leitnerLevel above -1 count as Leitner words; the instance is closed once
        // they are counted.
        io.realm.Realm leitnerRealm = io.realm.Realm.getDefaultInstance();
        RealmQuery leitnerQuery = leitnerRealm.where(Word.class);
        leitnerQuery.greaterThan("leitnerLevel", -1);
        hasLeitnerWords = leitnerQuery.count() > 0;
        leitnerRealm.close();
    }

    /**
     * From API 33 the locale goes through AppCompatDelegate's application locales; on earlier
     * versions it is set on the configuration. In both cases the resources are updated and the
     * language is saved, without recreating the activity.
     */
    public final void changeLanguage(String lang) {
        appLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
        } else {
            conf.setLocale(appLocale);
        }
        res.updateConfiguration(conf, dm);
        AppConstants.language = lang;
        editor.putString("RefApplicationLanguage", lang);
        editor.commit();
    }

    /**
     * Works like changeLanguage, but only when lang differs from the current language, and then it
     * relaunches this activity's class with no transition and finishes the old instance.
     */
    public final void changeLanguageAndRestart(String lang) {
        if (!lang.equals(AppConstants.language)) {

            appLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
            } else {
                conf.setLocale(appLocale);
            }

            res.updateConfiguration(conf, dm);

            Intent refresh = new Intent(this, getClass());

            overridePendingTransition(0, 0);
            startActivity(refresh);
            overridePendingTransition(0, 0);

            AppConstants.language = lang;
            editor.putString("RefApplicationLanguage", lang);
            editor.commit();

            finish();

        }
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                downloadDialog = new ProgressDialog(this);
                downloadDialog.setMessage(getLocalizedString(this, R.string.dialog_downloading_in_progress_desc));
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                if (showDownloadProgress) {
                    downloadDialog.setProgress(0);
                    downloadDialog.show();
                }
                return downloadDialog;
            default:
                return null;
        }
    }

    /**
     * Records whether recognition is available and, when it is not, offers the dialog from
     * showDownloadGoogleAppDialog.
     */
    public final void checkSpeechRecognition() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            hasSpeechRecognition = false;
            showDownloadGoogleAppDialog();
        } else hasSpeechRecognition = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        if (dataManager != null) dataManager.speaker.stop();
    }

    @Override
    public void onPause() {
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            downloadImages();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppConstants.pronunciationLanguage = preferences.getString("RefPronunciationLanguage", "US");
        Float.parseFloat(preferences.getString("RefAppVersion", String.valueOf(1.06F)));
        AppConstants.autoPronounce = preferences.getBoolean("RefAutomaticPronunciation", true);
        // Float.parseFloat accepts the trailing "f", so the default gives 0.7.
        AppConstants.pronunciationSpeed = Float.parseFloat(preferences.getString("RefPronunciationSpeed", "0.7f"));
        AppConstants.showPersianMeaning = preferences.getBoolean("RefShowPersianMeaning", true);
        AppConstants.showEnglishMeaning = preferences.getBoolean("RefShowEnglishMeaning", true);
        AppConstants.showImage = preferences.getBoolean("RefShowImage", true);
        AppConstants.showExamples = preferences.getBoolean("RefShowExample", true);
        // Font size is saved as a string; the default "10" parses to the int 10.
        AppConstants.fontSizeIndex = Integer.parseInt(preferences.getString("RefApplicationFontSize", "10"));
        AppConstants.fontHasChanged = preferences.getBoolean("RefApplicationFontHasChanged", false);
        boolean licence = preferences.getBoolean("RefAgreedToLicence", false);
        AppConstants.refGoToLeitner = preferences.getBoolean("RefGoToLeitner", false);
        AppConstants.mixAndMatchPillsCount = preferences.getInt("RefMixAndMatchPillsCount", 8);
        AppConstants.leitnerChoiceIndex = preferences.getInt("RefUseChoicesAsLeitnerChoice", 0);
        // leitnerChoiceIndex has to be a valid index into leitnerChoices.
        AppConstants.leitnerChoice = AppConstants.leitnerChoices.get(AppConstants.leitnerChoiceIndex);
        AppConstants.wordLastUpdateDate = preferences.getString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        AppConstants.newContentUpdateDate = preferences.getString("RefNewlyPublishedBookCategoriesUpdateDate", "2024-02-29 15:53:27");
        AppConstants.language = preferences.getString("RefApplicationLanguage", "en");
        // Rebuilds the map stored by saveCategoryIsLearnedMap. With no saved value JSONArray(null)
        // throws, and so does any value that is not a string; lessonStates then becomes null and
        // is replaced by an empty map below.
        try {
            String savedMap = preferences.getString("RefLearnEnglishCategoryIdIsLearnedMap", null);
            HashMap map = new HashMap();
            JSONArray json = new JSONArray(savedMap);

            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.getJSONObject(i);
                Iterator<String> keysIter = jo.keys();
                while (keysIter.hasNext()) {
                    String key = keysIter.next();
                    String val = (String) jo.get(key);
                    map.put(key, val);
                }
            }

            AppConstants.lessonStates = map;
        } catch (Exception e1) {
            e1.printStackTrace();
            AppConstants.lessonStates = null;
        }
        AppConstants.shebaNumber = preferences.getString("RefUserShebaNumber", "");
        AppConstants.shebaOwnerName = preferences.getString("RefShebaOwnerName", "");
        AppConstants.lastBackUpDataDate = preferences.getLong("RefLastBackUpDataDate", 0);
        if (AppConstants.lessonStates == null) AppConstants.lessonStates = new HashMap();
        AppConstants.reviewedBooks = preferences.getString("RefReviewedBooks", "");
        // From here on, static helpers treat this activity as the foreground one.
        currentActivity = BaseActivity.this;

        if (AppConstants.fontHasChanged) {
            // Computes index / 10 + 0.6 rounded to one decimal: index 10 gives 1.6 and index 4
            // gives 1.0; the rounding removes float error such as 1.3000001.
            float fontScale = ((float) AppConstants.fontSizeIndex / 10) + 0.6f;
            fontScale = (float) Math.round(fontScale * 10) / 10;
            applyFontScale(getResources().getConfiguration(), fontScale);
        }

        // Needs setContentView to have run, since that is where buyPackagesButton is set.
        if (BookPackage.availablePackages.size() == 0) buyPackagesButton.setVisibility(View.GONE);

        // Restarts with this activity's own intent in the saved language whenever it differs from
        // deviceLanguage; ChoseLanguageActivity and SplashScreenActivity are skipped.
        if (!(this instanceof ChoseLanguageActivity) && !(this instanceof SplashScreenActivity))
            if (!AppConstants.language.equals(deviceLanguage)) {
                String lang = AppConstants.language;

                appLocale = new Locale(lang);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lang));
                } else {
                    conf.setLocale(appLocale);
                }

                res.updateConfiguration(conf, dm);

                Intent refresh = getIntent();
                // Zero transitions make the restart happen without any visible animation.
                overridePendingTransition(0, 0);
                startActivity(refresh);
                overridePendingTransition(0, 0);

                editor.putString("RefApplicationLanguage", lang);
                editor.commit();

                AppConstants.language = lang;
                deviceLanguage = lang;
                finish();
            }
        // Listens for the connectivity-change broadcast action; the receiver is removed again in
        // onPause.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    @Override
    public final void onStop() {
        super.onStop();
        drawerLayout.closeDrawers();
        if (dataManager != null) dataManager.speaker.stop();
    }

    @Override
    public final void setContentView(int layoutResID) {

        CoordinatorLayout fullLayout = (CoordinatorLayout) getLayoutInflater().inflate(R.layout.activity_base, null);

        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Please Wait ...");
        waitDialog.setCanceledOnTouchOutside(false);
        contentFrame = fullLayout.findViewById(R.id.activity_content);

        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
        menuButton = fullLayout.findViewById(R.id.linear_menu);


        drawerLayout = fullLayout.findViewById(R.id.drawerLayout);
        toolbarLayout = fullLayout.findViewById(R.id.linear_toolbar);
        bottomNavigation = fullLayout.findViewById(R.id.linear_bottom_navigation);


        menuButton.setOnClickListener(new MenuClickListener(this, this));


        searchWordInput = fullLayout.findViewById(R.id.autoComplete_searchWord);
        searchAdapter = new SearchWordAdapter(this);
        searchWordInput.setAdapter(searchAdapter);
        searchWordInput.setOnItemClickListener(new SearchItemClickListener(this));

        LinearLayout btn_settings = fullLayout.findViewById(R.id.linear_goToSettings);
        btn_settings.setOnClickListener(new SettingsClickListener(this));

        otherProductsButton = fullLayout.findViewById(R.id.linear_goToOtherProducts);
        otherProductsButton.setVisibility(View.GONE);
        otherProductsButton.setOnClickListener(new OtherProductsClickListener(this));
        if (isStoreRestricted || AppSettingsHolder.otherApps.size() == 0)
            otherProductsButton.setVisibility(View.GONE);

        closeButton = fullLayout.findViewById(R.id.linear_closeButton);
        closeButton.setOnClickListener(new CloseClickListener(this));

        statisticsButton = fullLayout.findViewById(R.id.linear_goToStatistics);
        statisticsButton.setOnClickListener(new StatisticsClickListener(this));

        buyPackagesButton = fullLayout.findViewById(R.id.linear_buyPackages);
        buyPackagesButton.setOnClickListener(new BuyPackagesClickListener(this));


        backupProgress = fullLayout.findViewById(R.id.progress_backupLeitner);

        backupButton = fullLayout.findViewById(R.id.linear_backUpLeitner);
        backupButton.setOnClickListener(new BackupClickListener(this));
        if (!hasLeitnerWords) backupButton.setVisibility(View.GONE);


        getBackupProgress = fullLayout.findViewById(R.id.progress_getLeitnerBackup);

        getBackupButton = fullLayout.findViewById(R.id.linear_getLeitnerBackUp);
        getBackupButton.setOnClickListener(new GetBackupClickListener(this));

        logoutProgress = fullLayout.findViewById(R.id.progress_logOut);
        logoutButton = fullLayout.findViewById(R.id.linear_logout);
        logoutButton.setOnClickListener(new LogoutClickListener(this));

        LinearLayout btn_resetTour = fullLayout.findViewById(R.id.linear_resetTour);
        btn_resetTour.setOnClickListener(new ResetTourClickListener(this, this));

        LinearLayout btn_contactUs = fullLayout.findViewById(R.id.linear_contactUs);
        btn_contactUs.setOnClickListener(new ContactUsClickListener(this));

        shareAppButton = fullLayout.findViewById(R.id.linear_shareApp);
        if (isStoreRestricted || AppSettingsHolder.otherApps.size() == 0)
            shareAppButton.setVisibility(View.GONE);
        shareAppButton.setOnClickListener(new ShareAppClickListener());

        updateAppButton = fullLayout.findViewById(R.id.linear_updateApp);
        if (!hasAppUpdate) updateAppButton.setVisibility(View.GONE);
        updateAppButton.setOnClickListener(new UpdateAppClickListener(this));

        profileButton = fullLayout.findViewById(R.id.linear_profile);
        // A null settings instance leaves the profile button shown.
        if (AppSettingsHolder.getInstance() != null && AppSettingsHolder.getInstance().profileState == 0)
            profileButton.setVisibility(View.GONE);
        profileButton.setOnClickListener(new ProfileClickListener(this));


        TextView tv = fullLayout.findViewById(R.id.txt_downloadWordImages);
        LinearLayout btn_downloadImages = fullLayout.findViewById(R.id.linear_downloadWordImages);
        leitnerCountText = fullLayout.findViewById(R.id.txt_leitnerCount);

        testGif = fullLayout.findViewById(R.id.gif_goToTestActivity);
        leitnerGif = fullLayout.findViewById(R.id.gif_leitnerGoToLeitner);

        LinearLayout btn_goToGamesActivity = fullLayout.findViewById(R.id.linear_goToGamesActivity);
        btn_goToGamesActivity.setOnClickListener(new GamesClickListener(this));

        LinearLayout btn_goToLeitner = fullLayout.findViewById(R.id.linear_goToLeitner);
        btn_goToLeitner.setOnClickListener(new LeitnerButtonListener(this));

        LinearLayout btn_goToTestActivity = fullLayout.findViewById(R.id.linear_goToTestActivity);
        btn_goToTestActivity.setOnClickListener(new TestButtonListener(this));

        // Runs before the subclass layout is inserted, so the subclass's own views do not exist
        // yet.
        onAfterInflate();

        // attachToRoot true adds the layout directly into contentFrame.
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        super.setContentView(fullLayout);

    }

    /**
     * Called after the base layout is inflated and before the subclass layout
     * is added to it, so subclasses can adjust views of the base layout.
     */
    public void onAfterInflate() {
    }

    /**
     * Sends every Leitner word (leitnerLevel above -1) as a JSON array with short keys, all as
     * strings: a is the id, b the level, c the next review date and d the last review date, e.g.
     * {"a":"12","b":"3",...}. The saved category map string goes with it. The JSON is built before
     * the realm is closed, because the results cannot be read after that.
     */
    public final void backupUserWords() {
        HashMap postParam = new HashMap();
        JSONArray jsonArray = new JSONArray();
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        RealmQuery query = realm.where(Word.class);
        query.greaterThan("leitnerLevel", -1);
        RealmResults words = query.findAll();
        try {
            OsResults.Iterator iterator = words.new RealmCollectionIterator();
            while (iterator.hasNext()) {
                Word word = (Word) iterator.next();
                JSONObject jo = new JSONObject();
                jo.put("a", "" + word.getId());
                jo.put("b", "" + word.getLevel());
                jo.put("c", "" + word.getNextReviewDate());
                jo.put("d", "" + word.getLastReviewDate());
                jsonArray.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        realm.close();

        postParam.put("realmWordList", jsonArray.toString());
        postParam.put("learnEnglishCategorySave", preferences.getString("RefLearnEnglishCategoryIdIsLearnedMap", ""));

        postParam.put("task", "backupUserWords");

        sendRequest(new ServerRequest(backupUserWordsUrl, new ServerResponseListener(postParam), new ErrorListener(postParam), postParam));
    }

    public void sendGetRequest(String requestName, String url) {
        // Replies go to ResponseListener and failures to DownloadErrorListener, both bound to this
        // activity.
        BackupRequest serverRequest = new BackupRequest(url, new ResponseListener(this), new DownloadErrorListener(this));
        sendRequest(serverRequest);
    }

    /**
     * Sets the font scale and scaledDensity = fontScale * density, e.g. 1.6 at density 2.0 gives
     * 3.2, then applies both to the base context's resources so that new text sizes use them.
     */
    public final void applyFontScale(Configuration configuration, float fontScale) {
        configuration.fontScale = fontScale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    public final class WordLookupBridge {
        @android.webkit.JavascriptInterface
        public void showWordPopUp(String word) {
            // The page's script calls this on the JavaBridge thread; toasts and the sheet need the UI thread.
            runOnUiThread(() -> {
            WordStore.selectedWordId = 0;
            // Lowercases the word and removes digits and the characters : ; . ? !, e.g. "Boxes."
            // gives "boxes"; commas and other marks stay.
            String selectedWord = word.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
            try {
                RealmQuery wordQuery = realm.where(Word.class);
                wordQuery.equalTo("word", selectedWord);
                Word foundWord = (Word) wordQuery.findFirst();
                if (foundWord != null) {
                    WordStore.selectedWordId = foundWord.getId();
                } else if (!selectedWord.endsWith("ies")) {
                    for (int i = 0; i < BaseActivity.wordSuffixes.length; i++)
                        if (selectedWord.endsWith(BaseActivity.wordSuffixes[i])) {
                            // Suffixes are tried in array order and the first stem found in the
                            // store wins. For example, "boxes" first matches "s" and tries "boxe",
                            // and only tries "box" at "es" if "boxe" is not found. The stem drops
                            // the suffix the word ends with.
                            String stem = selectedWord.substring(0, selectedWord.length() - BaseActivity.wordSuffixes[i].length());
                            RealmQuery stemQuery = realm.where(Word.class);
                            stemQuery.equalTo("word", stem);
                            Word stemWord = (Word) stemQuery.findFirst();
                            if (stemWord != null) {
                                WordStore.selectedWordId = stemWord.getId();
                                break;
                            }
                        }
                } else {
                    //replace ies with y
                    String stem = selectedWord.substring(0, selectedWord.length() - "ies".length()) + "y";
                    RealmQuery stemQuery = realm.where(Word.class);
                    stemQuery.equalTo("word", stem);
                    // When no y-stem exists, findFirst returns null and this call throws, so the
                    // catch shows the no-match toast.
                    WordStore.selectedWordId = ((Word) stemQuery.findFirst()).getId();
                }

                // An id of 0, set at the start of the lookup, means nothing matched.
                if (WordStore.selectedWordId > 0) {
                    WordCardBottomSheet bottomSheetDialog = new WordCardBottomSheet();
                    bottomSheetDialog.show(getSupportFragmentManager(), "addToCartBottomSheet");
                } else
                    Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();

            } catch (Exception error) {
                Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            }
            // Runs after both the normal path and the caught path.
            realm.close();
            });
        }
    }

}
