/*
 * Sends a verification code for the stored mobile number to the server and, with the server's JSON
 * reply, loads the account data before opening the start screen. The code is either typed and sent
 * through onContinueClicked, or taken from an incoming SMS by smsReceiver, which is registered in
 * onResume and unregistered in onPause. Both paths end in submitCode, which picks a URL from the
 * "operation" extra and posts through sendRequest. handleLoginResponse stores user fields, runs
 * seven parsing tasks on their own threads, joins them, saves the token and clears the task to
 * start the next screen. A 180-second timer closes the screen, and the Realm opened in onCreate is
 * shared with handleLoginResponse until onDestroy closes it.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import data.AppSettingsHolder;
import data.AppSettingsParser;
import data.Word;
import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import handlers.VerificationErrorHandler;
import handlers.ServerRequest;
import handlers.VerificationResponseHandler;

import utils.AppConstants;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitVerificationCodeActivity extends BaseActivity {

    public static final int defaultCode = 0;
    public Realm realm;
    public EditText codeInput;
    public String mobileNumber;
    public String operation;
    public String verificationCode;
    /**
     * Both URLs are built from G.serverUrl when the activity object is constructed.
     */
    public String loginUrl = G.serverUrl + "/submitVerificationCodeLogin";
    public String resetMacAddressUrl = G.serverUrl + "/submitVerificationCodeResetMacAddressAndLogin";
    public TextView counterText;
    public CountDownTimer timer;
    /**
     * Joins the bodies of all PDUs in the broadcast and keeps only the digits. For example, "Code:
     * 58-21" becomes "5821", and "Code 5821 valid 3 min" becomes "58213". Only a non-empty result
     * is put in the field and submitted at once.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sms = "";
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // One SMS can arrive as several PDUs, so every part is decoded before the
                    // digits are taken.
                    final SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        sms += messages[i].getMessageBody().toString();
                    }
                    verificationCode = sms.replaceAll("[^0-9]", "");
                    if (!verificationCode.equals("")) {
                        codeInput.setText(verificationCode);
                        hideKeyboard(SubmitVerificationCodeActivity.this);
                        submitCode();
                    }
                }
            }
        }
    };
    /**
     * Holds the seven task threads so they can be joined; the list is never cleared.
     */
    public ArrayList threads = new ArrayList();

    /**
     * A failure to show waitDialog is swallowed, so the request is still sent. The same map goes
     * to the response handler and to the request, and it must be a HashMap because of the casts.
     */
    public final void sendRequest(String url, Map data) {
        try {
            waitDialog.show();
        } catch (Exception ex) {
        }
        final VerificationResponseHandler responseHandler = new VerificationResponseHandler(this, (HashMap) data);

        final VerificationErrorHandler errorHandler = new VerificationErrorHandler(this);

        ServerRequest request = new ServerRequest(url, responseHandler, errorHandler, (HashMap) data);

        sendRequest(request);
    }

    /**
     * Any missing key throws a JSONException and stops the rest of this method with a toast; steps
     * before it, such as the saved backup date and user words, stay committed.
     */
    public final void handleLoginResponse(JSONObject response) {
        try {
            // These steps commit before any key is read, so they stay saved even when a later key
            // is missing.
            AppConstants.lastBackUpDataDate = System.currentTimeMillis();
            editor.putLong("RefLastBackUpDataDate", AppConstants.lastBackUpDataDate);
            editor.commit();

            ArrayList userWordIDs = WordStore.parseUserWords(response.getJSONArray("userWords"));
            WordStore.saveUserWords(realm, userWordIDs);
            // Any non-zero "AIIPM" sets isStoreRestricted. canUseLeitner is true only for the
            // string "true", in any letter case.
            isStoreRestricted = response.getInt("AIIPM") != 0;
            canUseLeitner = Boolean.parseBoolean(response.getString("canUseLeitner"));
            userName = response.getString("user_name");
            // wordCount takes the response's user_id, and userTokens takes its user_tokens.
            wordCount = response.getInt("user_id");
            userTokens = response.getInt("user_tokens");
            JSONArray removedBookIds = response.getJSONArray("to_remove_book_ids_from_games");
            for (int i = 0; i < removedBookIds.length(); i++) {
                // Prefixing with "" turns numeric or string ids into Strings for the later
                // BookItem.findById lookups. Ids are appended without clearing, so repeated logins
                // can add duplicates.
                String bookId = "" + removedBookIds.get(i);
                removedGameBookIds.add(bookId);
            }
            appSettingsParser = AppSettingsParser.parse(response.getJSONObject("appSettings"));

            // Each of the seven tasks gets the whole response and they run at the same time; they
            // are only started here and waited for below.
            Thread thread1 = new Thread(new CategoriesTask(response));
            threads.add(thread1);
            thread1.start();
            Thread thread2 = new Thread(new LessonsTask(response));
            threads.add(thread2);
            thread2.start();
            Thread thread3 = new Thread(new RelationsTask(response));
            threads.add(thread3);
            thread3.start();
            Thread thread4 = new Thread(new SimilarsTask(response));
            threads.add(thread4);
            thread4.start();
            Thread thread5 = new Thread(new ListeningReadingTask(response));
            threads.add(thread5);
            thread5.start();
            Thread thread6 = new Thread(new WordsTask(response));
            threads.add(thread6);
            thread6.start();
            Thread thread7 = new Thread(new LessonStatesTask(response));
            threads.add(thread7);
            thread7.start();

            // Wait until every part of the response has been stored
            try {
                // Blocks the calling thread until all seven tasks end. An interrupt prints the
                // trace and skips the threads not yet joined.
                for (Thread thread : (ArrayList<Thread>) threads) {
                    thread.join();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // LoginFinishTask is started but not joined, so it may still be running while the next
            // lines run and the next activity starts.
            Thread thread8 = new Thread(new LoginFinishTask());
            thread8.start();

            // The token is read only after the tasks have run, so a missing token still throws
            // after the data is stored.
            loginToken = response.getString("token");

            AppConstants.wordLastUpdateDate = response.getString("wordsLastUpdateDate");
            // The same wordsLastUpdateDate value is saved under two preference keys.
            editor.putString("RefWordLastUpdateDate", response.getString("wordsLastUpdateDate"));
            editor.putString("RefNewlyPublishedBookCategoriesUpdateDate", response.getString("wordsLastUpdateDate"));
            codeInput.computeScroll();
            editor.putString("RefLoginToken", loginToken);
            editor.commit();

            WordStore.setWordsCount(response);

            // Caches words with leitnerLevel from 0 to 7 inclusive, at most G.wordQueryLimit of
            // them, in WordStore.words. Words at level 8 or -1 are left out.
            RealmQuery query = realm.where(Word.class);
            query.limit(G.wordQueryLimit);
            query.greaterThan("leitnerLevel", -1);
            query.lessThan("leitnerLevel", 8);
            WordStore.words = query.findAll();

            Intent intent = AppSettingsHolder.getInstance().getStartIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flag added on the line above, so the intent ends with exactly
            // CLEAR_TOP and CLEAR_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (JSONException ex) {
            ex.printStackTrace();
            Toast.makeText(this, getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The mobile number is sent as "number@package". Both branches add the same extra fields and
     * differ only in URL. Any other operation sends nothing, and a null operation throws on
     * equals.
     */
    public final void submitCode() {
        HashMap data = new HashMap();
        data.put("mobile_number", mobileNumber + "@" + G.packageName);
        data.put("code", verificationCode);
        data.put("task", "submitVerificationCode");
        data.put("app_package_name", G.packageName);

        if (operation.equals("login")) {
            data.put("mac_address", G.macAddress);
            data.put("app_package_name", G.packageName);
            data.put("word_last_update_date", AppConstants.wordLastUpdateDate);
            data.put("new_content_update_date", AppConstants.newContentUpdateDate);
            sendRequest(loginUrl, data);
        } else if (operation.equals("changeMobile")) {
            data.put("mac_address", G.macAddress);
            data.put("app_package_name", G.packageName);
            data.put("word_last_update_date", AppConstants.wordLastUpdateDate);
            data.put("new_content_update_date", AppConstants.newContentUpdateDate);
            sendRequest(resetMacAddressUrl, data);
        }
    }

    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_verification_code);
        clearCaches();

        editor.putString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        editor.commit();
        realm = Realm.getDefaultInstance();

        operation = getIntent().getStringExtra("operation");

        toolbarLayout.setVisibility(View.GONE);
        // Missing preference yields "", which is still sent as "@package".
        mobileNumber = preferences.getString("RefMobileNumber", "");

        codeInput = findViewById(R.id.edt_verificationCode);
        counterText = findViewById(R.id.txt_counter);

        // Shows whole seconds left, truncated; for example 179,999 ms shows "179". When the time
        // runs out, the screen closes.
        timer = new CountDownTimer(180000, 1000) {
            public void onTick(long millisUntilFinished) {
                counterText.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and the finish call. Closing the Realm here means
        // handleLoginResponse must finish before the activity is destroyed.
        timer.cancel();
        realm.close();
    }

    
    @Override
    public final void onPause() {
        super.onPause();
        // Registration and unregistration are paired in onResume and onPause; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(smsReceiver);
    }

    
    @Override
    public final void onResume() {
        super.onResume();
        // Exported so the system's SMS broadcast can reach the receiver; it listens only while the
        // screen is resumed.
        androidx.core.content.ContextCompat.registerReceiver(this, smsReceiver, new android.content.IntentFilter("android.provider.Telephony.SMS_RECEIVED"), androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Only emptiness is checked, so any non-empty text, including letters, is sent as the code.
     */
    public void onContinueClicked(View view) {
        String error = "";

        verificationCode = codeInput.getText().toString();

        if (verificationCode.equals("")) {
            error += "\n" + getLocalizedString(G.context, R.string.error_enter_verification_code);
        }

        if (!error.equals("")) {
            showErrorDialog(getLocalizedString(G.context, R.string.error_resolve_these_errors), error);
            return;
        }

        submitCode();
    }

    public void onBackClicked(View view) {
        finish();
    }
}
