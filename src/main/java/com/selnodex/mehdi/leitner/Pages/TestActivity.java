/*
 * Drives a purchase, a purchase query and a dynamic price-token request from view callbacks.
 * onCreate builds billingConfig from the billingKey in AppSettingsHolder, creates purchaseManager,
 * and opens billingSession with a BillingConnectionHandler. doPurchase and queryPurchased do
 * nothing unless billingSession.a equals s7.g_2.a_2.a. onActivityResult passes results to
 * purchaseManager.b with success, cancel and failure handlers, and onDestroy invokes
 * billingSession.e_3 before the superclass teardown.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import data.AppSettingsHolder;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import handlers.BillingConnectionHandler;
import handlers.PriceTokenErrorHandler;
import handlers.ServerRequest;
import handlers.PriceTokenResponseHandler;
import handlers.PurchaseHandler;
import handlers.PurchaseQueryHandler;

import utils.ApiHeaderProvider;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import s7.i_2;

import x7.g_2;

public class TestActivity extends AppCompatActivity {

    /**
     * productId and userId are fixed values, passed to c8.a_2 in doPurchase together with an empty
     * string.
     */
    public String productId = "2";

    public String userId = "user225";

    public y7.a_2 billingConfig;
    public i_2 purchaseManager;
    public g_2 billingSession;

    /**
     * Starts a purchase of the product once the billing connection is ready.
     */
    public void doPurchase(View v) {
        if (billingSession.a == s7.g_2.a_2.a) {
            purchaseManager.c(this, new c8.a_2(productId, userId, ""), new PurchaseHandler(this));
        }
    }

    public void queryPurchased(View v) {
        if (billingSession.a == s7.g_2.a_2.a) {
            PurchaseQueryHandler queryHandler = new PurchaseQueryHandler(this);
            s7.f_2 billingConnection = purchaseManager.a;
            billingConnection.b("queryPurchasedProducts", new s7.b_2(billingConnection, queryHandler));
        }
    }

    public void getDynamicPriceToken(View v) {
        String url = G.serverUrl + "/bazarGetDynamicPriceToken";

        HashMap data = new HashMap();
        // Every request asks with price "0".
        data.put("price", "0");
        data.put("task", "getDynamicPriceToken");

        postRequest(url, data);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The lambda casts its argument to x7.h_2 and sets three handlers on it; any other
        // argument type throws ClassCastException. It returns null.
        purchaseManager.b(requestCode, resultCode, data, scope -> {
            x7.h_2 callback = (x7.h_2) scope;
            callback.a_5 = new PurchaseSuccessHandler(this);
            callback.b_4 = new PurchaseCancelHandler(this);
            callback.c_4 = new PurchaseFailureHandler(this);
            return null;
        });
    }

    public final void postRequest(String url, HashMap data) {
        Request request = new ServerRequest(url, new PriceTokenResponseHandler(this, data), new PriceTokenErrorHandler(), data);
        // A new RequestQueue is made on every call. The request uses BaseActivity.requestTimeout
        // with Volley's default retry count and backoff.
        RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(G.context, new com.android.volley.toolbox.HurlStack(ApiHeaderProvider.create(this)));
        request.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        billingConfig = new y7.a_2(new y7.b_2.a_2(AppSettingsHolder.getInstance().billingKey));
        purchaseManager = new i_2(getApplicationContext(), billingConfig);
        billingSession = purchaseManager.a(new BillingConnectionHandler(this));
    }

    @Override
    public final void onDestroy() {
        // The session callback runs before super.onDestroy, while the activity is still intact.
        billingSession.e_3.invoke();
        super.onDestroy();
    }
}
