/*
 * Screen that loads token distribution records from the getAllDistributedTokens endpoint and lists
 * them. onCreate binds the views and sends the first request, and the try-again button sends it
 * again. DistributionDetailResponseListener answers each request by reading and writing this
 * activity's public progressBar, recyclerView, noTransactionsLayout, items and adapter, so those
 * fields must be bound before any request goes out. Failures go to
 * DistributionDetailErrorListener.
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

import adapter.TokenDistributionAdapter;

public class TokenDistributionDetailActivity extends BaseActivity {

    /**
     * Built from G.serverUrl when the activity is constructed.
     */
    public String url = G.serverUrl + "/getAllDistributedTokens";

    public ProgressBar progressBar;
    public LinearLayout tryAgainLayout;
    public Button fetchDataButton;
    public RecyclerView recyclerView;

    /**
     * The response listener replaces this list wholesale with the parsed records.
     */
    public ArrayList items = new ArrayList<>();
    public TokenDistributionAdapter adapter;
    public LinearLayout noTransactionsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_distribution_detail);

        progressBar = findViewById(R.id.progress_loadData);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        fetchDataButton = findViewById(R.id.btn_fetchData);
        recyclerView = findViewById(R.id.recycler_tokenDistributionDetail);
        noTransactionsLayout = findViewById(R.id.linear_noTransactions);

        fetchDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendGetRequest("getAllDistributedTokens", url);
            }
        });

        // The first load runs at once, after every view field above has been found.
        sendGetRequest("getAllDistributedTokens", url);
    }

    @Override
    public final void sendGetRequest(String performedAction, String url) {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        // A StringRequest with no method argument issues a GET, and the listener receives the tag
        // so it can tell which call replied.
        com.android.volley.Request request = new com.android.volley.toolbox.StringRequest(url, new DistributionDetailResponseListener(this, performedAction), new DistributionDetailErrorListener(this));
        // A new queue is created on every call, using a HurlStack built from
        // ApiHeaderProvider.create(currentActivity).
        com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(currentActivity, new com.android.volley.toolbox.HurlStack(ApiHeaderProvider.create(currentActivity)));
        // The timeout comes from BaseActivity's requestTimeout; the retry count and backoff
        // multiplier are Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
