/*
 * Routes the splash screen's POST answers by the "task" entry of the form map the request was
 * built with, reading the JSON status once up front. A successful token login is imported by
 * signIn, which fills BaseActivity's static account fields, runs the content import tasks, saves
 * the sync dates and replaces the splash with the start screen. Answers that match no special
 * case, and token logins whose body fails to parse, go to the activity's handleResponse.
 */
package d7;

import android.content.Intent;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoriesTask;
import com.selnodex.mehdi.leitner.Pages.WordsTask;
import com.selnodex.mehdi.leitner.Pages.LessonsTask;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.LoginFinishTask;
import com.selnodex.mehdi.leitner.Pages.ListeningReadingTask;
import com.selnodex.mehdi.leitner.Pages.RelationsTask;
import com.selnodex.mehdi.leitner.Pages.SimilarsTask;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import data.AppSettingsHolder;
import data.AppSettingsParser;
import data.WordStore;
import utils.AppConstants;

/**
 * Answers of the splash requests, told apart by their task. A crash report the server took is not
 * sent again. A token login that the server accepts (200) brings the account and the content
 * changed since the last sync and opens the first screen; a token it no longer knows (401) is
 * forgotten and the login screen opens. Everything else goes to handleResponse.
 */
public final class LoginResponseListener implements Response.Listener<String> {
    public final SplashScreenActivity activity;
    /**
     * The same map the request was posted with; only its "task" entry is read here.
     */
    public final HashMap params;

    public LoginResponseListener(SplashScreenActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        Object task = this.params.get("task");
        // Stays 0 when the body is not JSON or has no integer status, so such an answer never
        // matches 200 or 401: a crash report stays pending and anything else reaches
        // handleResponse.
        int status = 0;
        try {
            status = new JSONObject(response).getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("reportCrash".equals(task)) {
            if (status != 200) return;
            // Clears the pending crash both in memory and in the saved preferences.
            AppConstants.crashedFlag = false;
            AppConstants.crashReport = "";
            BaseActivity.editor.putBoolean("RefAppCrashed", false);
            BaseActivity.editor.putString("RefCrashReport", "");
            BaseActivity.editor.commit();
        } else if ("loginWithToken".equals(task) && status == 200) {
            try {
                // If a field is missing partway, the fields set before it stay set and the raw
                // response still goes to handleResponse.
                signIn(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                this.activity.handleResponse(response);
            }
        } else if ("loginWithToken".equals(task) && status == 401) {
            // PostRequest sends BaseActivity.loginToken as the Authorization header, so emptying
            // it here means later requests carry no header.
            BaseActivity.loginToken = "";
            BaseActivity.editor.putString("RefLoginToken", "");
            BaseActivity.editor.commit();
            this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        } else {
            this.activity.handleResponse(response);
        }
    }

    /** The token login's import: as after an SMS login, but the words on the phone keep their levels. */
    private void signIn(JSONObject json) throws JSONException {
        AppSettingsHolder.otherApps = AppSettingsHolder.parseProducts(json.getJSONArray("ourProducts"));
        BaseActivity.isStoreRestricted = json.getInt("AIIPM") != 0;
        BaseActivity.canUseLeitner = Boolean.parseBoolean(json.getString("canUseLeitner"));
        BaseActivity.userName = json.getString("user_name");
        BaseActivity.wordCount = json.getInt("user_id");
        BaseActivity.userTokens = json.getInt("user_tokens");
        JSONArray removedBookIds = json.getJSONArray("to_remove_book_ids_from_games");
        // Cleared first so ids from an earlier login do not linger; each element, number or
        // string, is stored as its string form.
        BaseActivity.removedGameBookIds.clear();
        for (int i = 0; i < removedBookIds.length(); i++) BaseActivity.removedGameBookIds.add("" + removedBookIds.get(i));
        BaseActivity.appSettingsParser = AppSettingsParser.parse(json.getJSONObject("appSettings"));
        // These import tasks run one after another on this thread, in this order, before the dates
        // below are saved; only LoginFinishTask runs on its own thread.
        new CategoriesTask(json).run();
        new LessonsTask(json).run();
        new RelationsTask(json).run();
        new SimilarsTask(json).run();
        new ListeningReadingTask(json).run();
        new WordsTask(json).run();
        new Thread(new LoginFinishTask()).start();
        AppConstants.wordLastUpdateDate = json.getString("wordsLastUpdateDate");
        AppConstants.newContentUpdateDate = json.getString("wordsLastUpdateDate");
        BaseActivity.editor.putString("RefWordLastUpdateDate", AppConstants.wordLastUpdateDate);
        BaseActivity.editor.putString("RefNewlyPublishedBookCategoriesUpdateDate", AppConstants.newContentUpdateDate);
        BaseActivity.editor.commit();
        WordStore.setWordsCount(json);
        this.activity.startActivity(AppSettingsHolder.getInstance().getStartIntent());
        // Finishing the splash keeps Back from returning to it.
        this.activity.finish();
    }
}
