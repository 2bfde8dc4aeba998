package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import data.WordStore;

import handlers.ErrorListener;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a Leitner backup restore: status 200 brings back the backed-up words' levels and
 * review dates ("userWords": [{"a": id, "b": level, "c": next review, "d": last review}]) and the
 * learn-English progress map ("learnEnglishCategorySave"). The wait UI closes and the backup,
 * restore and logout items are enabled again either way.
 */
public final class ResponseListener implements Response.Listener<String> {
    public final BaseActivity activity;

    public ResponseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(String response) {
        this.activity.waitDialog.cancel();
        BaseActivity.getBackupProgress.setVisibility(View.GONE);
        ErrorListener.enableBackupButtons();
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") != 200) {
                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray userWords = json.getJSONArray("userWords");
            Realm realm = Realm.getDefaultInstance();
            WordStore.saveUserWords(realm, WordStore.parseUserWords(userWords));
            realm.close();
            String categoryMap = json.optString("learnEnglishCategorySave", "");
            if (!categoryMap.equals("")) {
                BaseActivity.editor.putString("RefLearnEnglishCategoryIdIsLearnedMap", categoryMap);
                BaseActivity.editor.commit();
            }
            if (userWords.length() > 0) {
                BaseActivity.hasLeitnerWords = true;
                BaseActivity.backupButton.setVisibility(View.VISIBLE);
            }
            this.activity.updateLeitnerProgressIcons();
            Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_backup_restored), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
