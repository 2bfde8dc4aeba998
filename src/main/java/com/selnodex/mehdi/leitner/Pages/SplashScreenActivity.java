/*
 * Shows the splash screen and decides where the app goes next from a server reply. onCreate sends
 * any saved crash report, starts two startup threads and wires the update, continue and try-again
 * buttons, while the network callbacks call requestVersionCheck when a connection appears.
 * requestVersionCheck posts either loginWithToken, when a token is saved, or checkVersion through
 * sendRequest. handleResponse turns the reply status into opening login (200), an update prompt
 * (480) or an error dialog (450). The update prompt stores the download page and server version,
 * which the update button and continueFromSplash reuse.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import data.AppSettingsHolder;
import data.BookPackage;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import d7.ContinueClickListener;
import d7.LoginResponseListener;
import d7.PostRequest;
import d7.SplashNetworkListener;
import d7.UpdateClickListener;

import utils.AppConstants;

import io.realm.Realm;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
    public Realm realm;
    /**
     * Endpoint URLs are built from G.serverUrl when the activity object is created.
     */
    public final String checkVersionUrl = G.serverUrl + "/checkVersion", reportUrl = G.serverUrl + "/report";
    public LinearLayout disconnectedLayout, tryAgainLayout, updateLayout;
    public ProgressBar loadProgress;
    public Button tryAgainButton, updateButton, continueButton;
    public final String loginWithTokenUrl = G.serverUrl + "/loginWithToken";
    public static final int defaultIndex;
    /**
     * Holds the two startup threads started in onCreate.
     */
    public ArrayList<Thread> threads = new ArrayList<>();

    static {
        defaultIndex = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //variable setup
        super.onCreate(savedInstanceState);
        // The crash flag and report are read from preferences first, so a report saved there is
        // sent on this launch.
        AppConstants.crashedFlag = preferences.getBoolean("RefAppCrashed",
                false);
        AppConstants.crashReport = preferences.getString("RefCrashReport",
                "");
        clearCaches();
        setContentView(R.layout.activity_splash_screen);
        updateDescription = BaseActivity.getLocalizedString(this, R.string.dialog_go_to_update_page_desc);
        if (AppConstants.crashedFlag) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("report", AppConstants.crashReport);
            params.put("task", "reportCrash");
            // The crash report goes through the same sendRequest path, so its reply reaches the
            // same response listener as a version check.
            sendRequest(reportUrl, params);
        }
        updateLayout = findViewById(R.id.linear_updateApp);
        TextView topHeading = findViewById(R.id.txt_topHeading);
        topHeading.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_learn_words));
        TextView bottomHeading = findViewById(R.id.txt_bottomHeading);
        bottomHeading.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_fast_and_easy));
        TextView developersHeading = findViewById(R.id.txt_developers);
        developersHeading.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_developers_txt));
        TextView groupHeading = findViewById(R.id.txt_groupName);
        groupHeading.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_group_name));
        updateButton = findViewById(R.id.btn_updateApp);
        updateButton.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_update_btn));
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // updatePageUrl is read at click time, so it holds the download page from the
                // latest 480 reply.
                Intent appLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updatePageUrl));
                startActivity(appLinkIntent);
            }
        });
        continueButton = findViewById(R.id.btn_continue);
        continueButton.setText(getLocalizedString(SplashScreenActivity.this, R.string.btn_continue_text));
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                continueFromSplash(SplashScreenActivity.this);
            }
        });
        // This Realm instance stays open for the activity's lifetime and is closed in onDestroy.
        realm = Realm.getDefaultInstance();
        // availablePackages is replaced with an empty set before the startup threads start.
        BookPackage.availablePackages = new HashSet<>();
        Thread thread = new Thread(new SplashStartupTask());
        threads.add(thread);
        thread.start();

        Thread thread1 = new Thread(new SplashBackgroundTask());
        threads.add(thread1);
        thread1.start();

        //hide the toolbar
        toolbarLayout.setVisibility(View.GONE);
        //setup ui
        disconnectedLayout = findViewById(R.id.linear_disconnected);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        loadProgress = findViewById(R.id.progress_loadData);
        tryAgainButton = findViewById(R.id.btn_tryAgain);
        tryAgainButton.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_try_again_btn));
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Retrying always passes "1.36", whichever branch requestVersionCheck takes.
                requestVersionCheck("1.36");
                tryAgainLayout.setVisibility(View.GONE);
                loadProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Each reconnect hides the error and update panels, shows the spinner and checks the version
     * again, so a reconnect while the update panel is open sends a fresh check.
     */
    @Override
    public final void onNetworkConnected() {
        isConnected = true;
        disconnectedLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);
        requestVersionCheck("1.36");
    }

    /**
     * Losing the connection hides the spinner and every other panel, leaving only the disconnected
     * notice.
     */
    @Override
    public final void onNetworkDisconnected() {
        isConnected = false;
        disconnectedLayout.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * Posts params to url with response and error listeners bound to this activity. params must
     * really be a HashMap of strings, since it is cast without a check, and a new Volley queue is
     * created on every call.
     */
    public final void sendRequest
            (String url, Map params) {
        //send request
        HashMap<String, String> postParams = (HashMap<String, String>) params;
        Request<String> request = new PostRequest
                (url, new LoginResponseListener(this, postParams), new SplashNetworkListener(this), postParams);
        RequestQueue queue = Volley.newRequestQueue(this);
        // Retry policy built from requestTimeout, so all splash requests share one timeout.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /**
     * version is used only with a saved token. The checkVersion branch always sends "1.36".
     */
    public final void requestVersionCheck(final String version) {
        //send request to check app version
        if (!loginToken.equals("")) {
            // loginToken must not be null; an empty token selects the plain checkVersion request,
            // which sends no device or update-date fields.
            HashMap<String, String> params = new HashMap<>();
            params.put("mac_address", G.macAddress);
            params.put("version", version);
            params.put("word_last_update_date", AppConstants.wordLastUpdateDate);
            params.put("new_content_update_date", AppConstants.newContentUpdateDate);
            params.put("app_package_name", G.packageName);
            params.put("task", "loginWithToken");
            sendRequest(loginWithTokenUrl, params);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("version", "1.36");
            params.put("app_package_name", G.packageName);
            params.put("task", "checkVersion");
            sendRequest(checkVersionUrl, params);
        }
    }

    /**
     * After a 480 reply, serverAppVersion holds server_app_version, and continuing resends with
     * that version. Without it or without a token, the user goes straight to login.
     */
    public static void continueFromSplash(final SplashScreenActivity splashScreenActivity) {
        // Either value being empty means there is nothing to resend, so login opens instead.
        if (serverAppVersion.equals("") || loginToken.equals("")) {
            splashScreenActivity.startActivity(new Intent(G.context, LoginActivity.class));
        } else {
            splashScreenActivity.requestVersionCheck(serverAppVersion);
            splashScreenActivity.loadProgress.setVisibility(View.VISIBLE);
            splashScreenActivity.updateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty reply only hides the spinner. A status other than 200, 480 or 450 changes nothing
     * beyond that, leaving the screen with neither spinner nor retry button.
     */
    public final void handleResponse(String response) {
        //check if server responded successfully
        loadProgress.setVisibility(View.INVISIBLE);
        if (!response.equals("")) { //if we get a response from server
            try {
                JSONObject resp = new JSONObject(response);
                //if response is positive, load products and go to login
                int responseStatus = resp.getInt("status");
                if (responseStatus == 200) {
                    // Products are parsed before moving on, so a missing or malformed ourProducts
                    // array lands in the catch and shows the retry panel instead of opening login.
                    AppSettingsHolder.otherApps = AppSettingsHolder.parseProducts(resp.getJSONArray("ourProducts"));
                    startActivity(new Intent(this, LoginActivity.class));
                }
                //if response shows that there's an update
                if (responseStatus == 480) {
                    // A missing field below also throws into the catch, and any fields already set
                    // keep their new values.
                    hasAppUpdate = true;
                    loadProgress.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.VISIBLE);
                    updateDescription = G.getTextInLanguage(resp.getString("update_description"), AppConstants.language);
                    // updateRequired here holds the is_crucial flag. When it is true, the update
                    // cannot be skipped and Continue stays hidden.
                    updateRequired = resp.getInt("is_crucial") == 1;
                    if (!updateRequired) {
                        continueButton.setVisibility(View.VISIBLE);
                    }
                    // updatePageUrl and serverAppVersion are shared with the update button and
                    // continueFromSplash.
                    updatePageUrl = resp.getString("downloadPage");
                    serverAppVersion = resp.getString("server_app_version");
                    showUpdateDialog(updateDescription, updateRequired);
                }
                if (responseStatus == 450) {
                    BaseActivity.showErrorDialog(
                            BaseActivity.getLocalizedString(this, R.string.dialog_send_sms_failed_title),
                            BaseActivity.getLocalizedString(this, R.string.dialog_send_sms_failed_desc));
                }
            } catch (JSONException jsonException) {
                // Unparseable JSON or a missing status shows the retry panel.
                tryAgainLayout.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * The builder only creates the dialog; title, message and buttons are set on the dialog
     * itself. The Update button is always added, and Continue is added only when updateRequired is
     * false, so a crucial update shows Update alone.
     */
    public final void showUpdateDialog(String message, final boolean updateRequired) {
        //if the version is crucial, show only update button
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreenActivity.this);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(BaseActivity.getLocalizedString(this, R.string.dialog_go_to_update_page_title));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(this, R.string.btn_update), new UpdateClickListener(this));
        if (!updateRequired) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(this, R.string.btn_continue_text), new ContinueClickListener(this));
        }
        alertDialog.show();
    }
}
