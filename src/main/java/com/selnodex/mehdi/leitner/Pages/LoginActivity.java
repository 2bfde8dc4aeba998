/*
 * The login screen collects a mobile number and an optional referrer code, then posts them to the
 * server. On creation it builds the three endpoint URLs, resets the word caches, binds the Realm
 * instance, may start a one-item showcase tour over the token counter, and fetches the app
 * settings. Form posts go through submitForm with SubmitResponseListener and SubmitErrorListener.
 * The settings GET goes through sendGetRequest, and SettingsResponseListener later fills
 * tokenCountText and referrerCodeInput.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.AppSettingsHolder;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import handlers.ServerRequest;
import d7.SubmitErrorListener;
import d7.SubmitResponseListener;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import io.realm.Realm;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.Volley;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LoginActivity extends BaseActivity {
    public static final int DEFAULT_STATUS = 0;
    public LinearLayout tokensLayout;
    public EditText mobileNumberInput, referrerCodeInput;
    public TextView tokenCountText;
    public LinearLayout earnMoneyLayout;
    public String mobileNumber, referrerCode;
    /**
     * The URLs are fixed when the activity object is constructed, so G.serverUrl and G.packageName
     * must already be set at that moment.
     */
    public String loginUrl, checkReferrerUrl,appSettingsUrl;

    public LoginActivity() {
        this.loginUrl = G.serverUrl + "/loginWithMobileRecieveCode";
        this.checkReferrerUrl = G.serverUrl + "/checkReferrerCode";
        // The package name goes in as a query parameter, so the server returns the settings of
        // this app only.
        this.appSettingsUrl = G.serverUrl + "/getAllAppSettings?appPackageName=" + G.packageName;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The login page hides the shared toolbar that BaseActivity provides.
        this.toolbarLayout.setVisibility(View.GONE);
        this.mobileNumberInput = findViewById(R.id.edt_mobileNumber);
        this.referrerCodeInput = findViewById(R.id.edt_referrerCode);
        // The caches are cleared before the Realm instance is bound, so nothing cached against an
        // earlier store survives into this screen.
        BaseActivity.clearCaches();
        WordStore.setRealm(Realm.getDefaultInstance());
        this.tokenCountText = findViewById(R.id.txt_buyerTokenCount);
        this.tokensLayout = findViewById(R.id.linear_tokens);

        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            // Both fields are read at click time into the activity fields, so sendLoginRequest
            // later uses the number that was last submitted.
            mobileNumber = mobileNumberInput.getText().toString();
            referrerCode = referrerCodeInput.getText().toString();

            // An empty number is rejected with the same format message as a malformed one.
            if (mobileNumber.equals("")) {
                Toast.makeText(getApplicationContext(), BaseActivity.getLocalizedString(G.context, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();
                return;
            }
            if ((!G.mobileNumberPattern.matcher(mobileNumber).matches())) {
                Toast.makeText(getApplicationContext(), BaseActivity.getLocalizedString(G.context, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();
                // No request is sent anywhere in this branch. The early return only ends onClick a
                // little sooner when a non-empty referrer code also fails its pattern.
                if ((!G.referrerCodePattern.matcher(referrerCode).matches()) && (!referrerCode.equals("")))return;
                } else {
                HashMap<String, String> parameters = new HashMap<String, String>();
                // The server key joins the number and the package, for example
                // "<number>@<package>", so the same number stays separate across apps.
                parameters.put("mobile_number", mobileNumber + "@" + G.packageName);
                parameters.put("referrer_code", referrerCode);
                // This post only checks the referrer. The login post itself is built in
                // sendLoginRequest with task "login".
                parameters.put("task", "checkReferrer");
                submitForm(checkReferrerUrl, parameters);
                }
            }
        });
        this.earnMoneyLayout = findViewById(R.id.linear_earn_money);
        // The tour runs only when settings are already loaded and earning is enabled, because it
        // points at the token layout inside the earn-money section.
        if (AppSettingsHolder.getInstance() != null && AppSettingsHolder.getInstance().earnMoneyStatus == 1) {
            this.earnMoneyLayout.setVisibility(View.VISIBLE);
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            // MaterialShowcaseSequence uses this id to remember that the tour was shown.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "loginActivityShowCase");
            sequence.setConfig(config);
            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
            builder.setTarget(this.tokensLayout);
            builder.setContentText(R.string.tour_login_activity_token_count);
            builder.withCircleShape();

            builder.renderOverNavigationBar();
            builder.setShapePadding(BaseActivity.dialogInset);

            builder.setDismissOnTouch(true);
            sequence.addSequenceItem(builder.build());
            sequence.start();
        }
        // The settings are requested on every creation. The reply goes to SettingsResponseListener
        // under the name "getAllAppSettings", which is the only name it acts on.
        this.sendGetRequest("getAllAppSettings", this.appSettingsUrl);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The word cache is replaced with an empty map each time the screen comes back, so it is
        // rebuilt from the store.
        WordStore.cache = new HashMap<>();
    }

    public void onBackClicked(View view){
        finish();
    }

    /**
     * This reuses the mobileNumber that the login button stored, together with the device MAC
     * address and the package, and posts them to loginUrl.
     */
    public final void sendLoginRequest() {
        HashMap<String,String> parameters = new HashMap<String, String>();

            parameters.put("mobile_number",mobileNumber+"@"+ G.packageName);
            parameters.put("mac_address",G.macAddress);
            parameters.put("app_package_name",G.packageName);
            parameters.put("task","login");
            submitForm(loginUrl,parameters);
    }

    public final void submitForm(String url, Map<String, String> parameters) {
        // The wait dialog is shown before the request is queued, so it is visible for the whole
        // network round trip.
        waitDialog.show();
        ServerRequest request = new ServerRequest(url, new SubmitResponseListener(this, (HashMap) parameters), new SubmitErrorListener(this), (HashMap) parameters);
        // Volley.newRequestQueue creates and starts a new queue on each call, so every form post
        // runs on its own queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Each request gets its own policy built from requestTimeout.
        request.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public final void sendGetRequest(String requestName, String url) {
        // Unlike submitForm, this sends no parameters and shows no wait dialog. A failure only
        // triggers the toast in SettingsErrorListener.
        SettingsRequest request = new SettingsRequest(url, new SettingsResponseListener(this, requestName), new SettingsErrorListener(this));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
