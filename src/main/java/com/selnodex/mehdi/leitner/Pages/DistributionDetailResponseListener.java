/*
 * Handles the Volley string reply to the distributed-tokens request sent by
 * TokenDistributionDetailActivity, and writes the results straight into that activity's public
 * fields and views. The activity hides the list and shows the progress bar before the call.
 * onResponse reverses that, parses the JSON body, and then either shows the no-transactions layout
 * or builds a TokenDistributionAdapter over the parsed items. A 404 status and malformed JSON both
 * end in the same localized error dialog.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import model.TokenDistributionParser;

import com.mehdi.selnodex.leitner.Connectivity.R;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.TokenDistributionAdapter;

public final class DistributionDetailResponseListener implements Response.Listener<String> {
    public final TokenDistributionDetailActivity activity;
    /**
     * Tag chosen by the caller; onResponse acts only when it equals "getAllDistributedTokens", so
     * any other tag makes the reply a no-op.
     */
    public final String performedAction;

    public DistributionDetailResponseListener(TokenDistributionDetailActivity activity, String performedAction) {
        this.activity = activity;
        this.performedAction = performedAction;
    }

    @Override
    public final void onResponse(String response) {
        if (performedAction.equals("getAllDistributedTokens")) {
            activity.progressBar.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            // An empty body skips parsing and leaves the list visible but unchanged.
            if (!response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("tokenDistributionDetails");
                        activity.items = TokenDistributionParser.parse(jsonArray);
                        // An empty parsed array shows the placeholder and leaves the
                        // RecyclerView's adapter as it was.
                        if (activity.items.size() == 0) {
                            activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.adapter = new TokenDistributionAdapter(activity, activity.items);
                            activity.adapter.notifyDataSetChanged();

                            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            activity.recyclerView.setAdapter(activity.adapter);
                        }
                    }

                    // Any status other than 200 or 404 falls through with no dialog.
                    if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}
