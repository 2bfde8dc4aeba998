/*
 * Screen that lists token spending records fetched from the getAllSpentTokens endpoint. onCreate
 * binds the views and sends the first request. After a 404 or an unreadable reply, the try-again
 * button shows and sends the request again. SpentDetailsResponseListener reads and writes this
 * activity's public view, items and adapter fields, so they must be bound before sendGetRequest
 * runs. Errors go to SpentDetailsErrorListener.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import java.util.ArrayList;

import utils.ApiHeaderProvider;

import adapter.TokenSpentDetailsAdapter;

public class TokenSpentDetailsActivity extends BaseActivity {

    public ProgressBar progressBar;
    public LinearLayout noTransactionsLayout;
    public LinearLayout tryAgainLayout;
    public Button fetchDataButton;
    public RecyclerView recyclerView;
    public TokenSpentDetailsAdapter adapter;
    public ArrayList items = new ArrayList<>();
    /**
     * Fixed from G.serverUrl when the activity is constructed.
     */
    public String url = G.serverUrl + "/getAllSpentTokens";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_spent_details);

        progressBar = findViewById(R.id.progress_loadData);
        noTransactionsLayout = findViewById(R.id.linear_noTransactions);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        fetchDataButton = findViewById(R.id.btn_fetchData);
        recyclerView = findViewById(R.id.recycler_tokenSpentDetail);

        fetchDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendGetRequest("getAllSpentTokens", url);
            }
        });

        // Initial load; by now every view field the response listener touches has been set.
        sendGetRequest("getAllSpentTokens", url);
    }

    @Override
    public final void sendGetRequest(String performedAction, String url) {

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Hiding the try-again layout here also clears it after a previous failure.
        tryAgainLayout.setVisibility(View.GONE);

        // GET request for the URL; the action tag travels to the listener, which only handles
        // "getAllSpentTokens".
        com.android.volley.Request request = new com.android.volley.toolbox.StringRequest(url,
                new SpentDetailsResponseListener(this,performedAction), new SpentDetailsErrorListener(this));

        // A fresh queue is created on every call, using a HurlStack built from
        // ApiHeaderProvider.create(currentActivity).
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(currentActivity, new com.android.volley.toolbox.HurlStack(ApiHeaderProvider.create(currentActivity)));
        // Timeout from requestTimeout, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
