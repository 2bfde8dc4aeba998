/*
 * Handles the Volley string reply to the spent-tokens request sent by TokenSpentDetailsActivity,
 * and updates that activity's public fields and views directly. The activity shows the progress
 * bar before sending; onResponse hides it, parses the body, and either shows the no-transactions
 * layout or fills the RecyclerView through a TokenSpentDetailsAdapter. A 404 status or a JSON
 * parse failure shows the localized error dialog and swaps the list for the try-again layout,
 * whose button resends the request.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import model.TokenSpentParser;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.TokenSpentDetailsAdapter;

public final class SpentDetailsResponseListener implements Response.Listener<String> {
    public final TokenSpentDetailsActivity activity;
    /**
     * Only "getAllSpentTokens" triggers any handling, and the activity passes exactly that tag.
     */
    public final String performedAction;

    public SpentDetailsResponseListener(TokenSpentDetailsActivity activity, String performedAction) {
        this.activity = activity;
        this.performedAction = performedAction;
    }

    @Override
    public final void onResponse(String response) {
        if (performedAction.equals("getAllSpentTokens")) {
            activity.progressBar.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            if (!response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // The list lives under "allTokenSpentDetail"; if the key is missing,
                        // getJSONArray throws a JSONException that lands in the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("allTokenSpentDetail");
                        activity.items = TokenSpentParser.parse(jsonArray);
                        // An empty parse result shows the placeholder without setting an adapter.
                        if (activity.items.size() == 0) {
                            activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        }else{
                            activity.adapter = new TokenSpentDetailsAdapter(activity, activity.items);
                            activity.adapter.notifyDataSetChanged();

                            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            activity.recyclerView.setAdapter(activity.adapter);
                        }

                    }
                    // This is not an else of the 200 branch, but the two statuses can never both
                    // match. Any other status leaves the list visible with no message.
                    if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                        activity.recyclerView.setVisibility(View.GONE);
                        activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}
