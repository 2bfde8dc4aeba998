/*
 * Shows the signed-in user's name, token balance and referral details, and holds a form (sheba
 * number, sheba owner name, token amount) for spending tokens. Each input's text watcher updates
 * the matching field and then calls isFormValid, which reads the widgets again and turns the claim
 * button green or gray. saveShebaInfo checks the sheba number against G.shebaPattern. When both
 * sheba values pass, it stores them in preferences and in AppConstants. The claim button checks
 * the minimum balance and the form, then hands a spendTokens parameter map to sendTaskRequest,
 * which queues a Volley ServerRequest whose handlers receive the same map.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import d7.CancelClickListener;
import d7.ConfirmNameListener;
import d7.ProfileResponseHandler;
import d7.TaskErrorListener;
import handlers.ServerRequest;

import utils.ApiHeaderProvider;
import utils.AppConstants;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class ProfileActivity extends BaseActivity {
    /**
     * Both endpoint URLs are built once, when the class loads, from G.serverUrl as it is at that
     * moment.
     */
    public static String updateUserNameUrl = G.serverUrl + "/updateUserName";
    public static String spendTokensUrl = G.serverUrl + "/spendTokens";

    public TextView userNameView;
    public TextInputLayout shebaNumberLayout;
    public EditText shebaNumberInput;
    public TextInputLayout shebaOwnerNameLayout;
    public EditText shebaOwnerNameInput;
    public TextInputLayout tokenAmountLayout;
    public EditText tokenAmountInput;
    public TextView tokenCountView;
    public Button checkShebaButton;
    public Button claimCoinsButton;
    public ProgressBar changeUserNameProgress;
    public ProgressBar spendTokensProgress;
    /**
     * These fields hold the last accepted input values, not always the current text. The sheba
     * fields start from AppConstants in onCreate, and they are what the spend request sends.
     */
    public String shebaNumber = "";
    public String shebaOwnerName = "";
    /**
     * Default amount written into the amount input at startup, so a fresh form can pass the range
     * check only if minCoinAmount ≤ 100 ≤ userTokens.
     */
    public int tokenAmount = 100;
    public boolean shebaNumberValid = false;
    public boolean shebaOwnerNameValid = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // The inherited profileButton is hidden on this screen.
        profileButton.setVisibility(View.GONE);

        changeUserNameProgress = findViewById(R.id.progress_changeUserName);
        claimCoinsButton = findViewById(R.id.btn_claimCoins);
        claimCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum-balance check runs before any form check. With minCoinAmount 100 and
                // userTokens 60, the toast shows and no request is sent.
                if(userTokens < appSettingsParser.minCoinAmount){
                    Toast.makeText(ProfileActivity.this,
                            ProfileActivity.this.getString(R.string.error_min_coin_amount,appSettingsParser.minCoinAmount+""),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The form is valid only when all three inputs pass isFormValid. The map keys
                // below are what the server request carries, and "task" also selects the progress
                // bar in sendTaskRequest.
                if(isFormValid()) {
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("token_amount", tokenAmount + "");
                    requestParams.put("sheba_number", shebaNumber);
                    requestParams.put("sheba_owner_name", shebaOwnerName);
                    requestParams.put("task", "spendTokens");
                    sendTaskRequest(spendTokensUrl, requestParams);
                }else {
                    Toast.makeText(ProfileActivity.this, getLocalizedString(currentActivity, R.string.toast_profile_activity_fill_all_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shebaNumberLayout = findViewById(R.id.inputLayoutShebaNumber);
        shebaNumberInput = findViewById(R.id.edt_shebaNumber);
        // setText runs before the watcher is attached, so loading the stored value does not
        // trigger validation or a save. The watcher calls isFormValid, which reads
        // tokenAmountInput, and that view is only looked up further down.
        shebaNumberInput.setText(AppConstants.shebaNumber);
        shebaNumber = AppConstants.shebaNumber;
        shebaNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here; saveShebaInfo then applies the full pattern.
                // For any other length the shebaNumber field keeps its last 24-character value,
                // and only the flag and the error change.
                if(s.toString().length() == 24) {
                    shebaNumber = s.toString();
                    shebaNumberLayout.setError("");
                    shebaNumberValid = true;
                    saveShebaInfo(ProfileActivity.this);
                } else {
                    shebaNumberValid = false;
                    shebaNumberLayout.setError(getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_number));
                }
                isFormValid();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        shebaOwnerNameLayout = findViewById(R.id.inputLayoutShebaOwnerName);
        shebaOwnerNameInput = findViewById(R.id.edt_shebaOwnerName);
        shebaOwnerNameInput.setText(AppConstants.shebaOwnerName);
        shebaOwnerName = AppConstants.shebaOwnerName;
        shebaOwnerNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text is accepted, and each keystroke saves through saveShebaInfo.
                // Clearing the input leaves the shebaOwnerName field at its last non-empty value.
                if(!s.toString().equals("")) {
                    shebaOwnerName = s.toString();
                    shebaOwnerNameLayout.setError("");
                    shebaOwnerNameValid = true;
                    saveShebaInfo(ProfileActivity.this);
                } else {
                    shebaOwnerNameValid = false;
                    shebaOwnerNameLayout.setError(getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_owner_name));
                }
                isFormValid();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        tokenAmountLayout = findViewById(R.id.inputLayoutTokenAmount);
        tokenAmountInput = findViewById(R.id.edt_tokenAmount);
        tokenAmountInput.setText(tokenAmount+"");
        // The starting balance is checked once. If it is below the minimum, the amount input is
        // disabled and shows the minimum-amount error until the activity is recreated.
        if(userTokens < appSettingsParser.minCoinAmount){
            tokenAmountLayout.setError(this.getString(R.string.error_min_coin_amount, appSettingsParser.minCoinAmount+""));
            tokenAmountInput.setEnabled(false);
        }else {
            tokenAmountLayout.setError("");
            tokenAmountInput.setEnabled(true);
        }
        tokenAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text becomes 0, which falls below the range and shows the error. With
                // minCoinAmount 100 and userTokens 250, amounts from 100 to 250 clear the error.
                if(s.toString().length() > 0) {
                    // A number outside the int range, for example "99999999999", makes parseInt
                    // throw NumberFormatException, and this watcher does not catch it.
                    tokenAmount = Integer.parseInt(s.toString());
                }else{
                    tokenAmount = 0;
                }
                if(tokenAmount<appSettingsParser.minCoinAmount || tokenAmount>userTokens) {
                    tokenAmountLayout.setError(ProfileActivity.this.getString(R.string.error_min_and_max_coin_amount,appSettingsParser.minCoinAmount+"",userTokens+""));
                } else {
                    tokenAmountLayout.setError("");
                }
                isFormValid();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        checkShebaButton = findViewById(R.id.btn_checkShebaNumber);
        // The starting values decide the first color of the check button: green when the stored
        // number matches G.shebaPattern and a name exists. Otherwise the button keeps its layout
        // background.
        Matcher matcher = G.shebaPattern.matcher(shebaNumber);
        if(matcher.matches() && !shebaOwnerName.equals("")){
            checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);
        }
        userNameView = findViewById(R.id.txt_userName);
        userNameView.setText(getLocalizedString(G.context, R.string.games_activity_welcome_text) + " " + userName);

        ImageView checkShebaImage = findViewById(R.id.img_checkShebaNumber);
        checkShebaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap re-runs validation on the current field values and stores them if both
                // pass, even if nothing was typed.
                saveShebaInfo(ProfileActivity.this);
            }
        });

        ImageView changeUserNameImage = findViewById(R.id.img_changeUserName);
        changeUserNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                // The English title is set first and replaced only when AppConstants.language is
                // "fa".
                dialogBuilder.setTitle("Change Username (max 20 characters)");
                if(AppConstants.language.equals("fa")){
                    dialogBuilder.setTitle("تغییر نام کاربری (حداکثر20 کاراکتر)");
                }
                final EditText nameInput = new EditText(ProfileActivity.this);
                nameInput.setText(userName);
                nameInput.setTextSize(14);
                nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                nameInput.requestFocus();
                // LengthFilter caps typed or pasted text at 20 characters, matching the limit in
                // the title.
                nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // LinearLayout margins are in pixels, so the inset looks different at different
                // screen densities.
                layoutParams.setMargins(100, 60, 100, 0);
                nameInput.setLayoutParams(layoutParams);

                LinearLayout layout = new LinearLayout(ProfileActivity.this);
                layout.addView(nameInput);

                dialogBuilder.setView(layout);

                // ConfirmNameListener receives the activity and this EditText, and it reads the
                // new name from that input when the user confirms.
                dialogBuilder.setPositiveButton(ProfileActivity.this.getResources().getString(R.string.btn_confirm),
                    new ConfirmNameListener(ProfileActivity.this,nameInput));
                dialogBuilder.setNegativeButton(ProfileActivity.this.getResources().getString(R.string.btn_cancel),
                        new CancelClickListener());
                AlertDialog dialog = dialogBuilder.create();
                android.view.Window dialogWindow = dialog.getWindow();
                // The window is taken from the created dialog before show(), so the soft keyboard
                // opens together with the dialog.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            }
        });

        ImageView copyImage = findViewById(R.id.img_copyToClipboard);
        CopyReferralCodeListener listener = new CopyReferralCodeListener();
        copyImage.setOnClickListener(listener);

        TextView referralCodeView = findViewById(R.id.txt_referralCode);
        referralCodeView.setText(getLocalizedString(currentActivity, R.string.activity_profile_your_referral_code_txt) + " "
                + wordCount + " ");

        tokenCountView = findViewById(R.id.txt_tokenCount);
        tokenCountView.setText(userTokens+"");

        TextView coinHintsText = findViewById(R.id.txt_coinHints);
        // The hint string is formatted with the minimum spendable amount and the referral bonus,
        // both from appSettingsParser.
        coinHintsText.setText(this.getString(R.string.activity_profile_referral_hint_txt,appSettingsParser.minCoinAmount+"",
                appSettingsParser.referralBonus+""));

        Button showSpentTokensButton = findViewById(R.id.btn_showAllSpentTokes);
        showSpentTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, TokenSpentDetailsActivity.class);
                startActivity(intent);
            }
        });
        Button showDistributedTokensButton = findViewById(R.id.btn_tokenDistributionDetail);
        showDistributedTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity, TokenDistributionDetailActivity.class);
                startActivity(intent);
            }
        });
        spendTokensProgress = findViewById(R.id.progress_spendTokens);

        // The final call colors the claim button from the prefilled inputs. It must run after all
        // views are bound, because it reads all three inputs and claimCoinsButton.
        isFormValid();
    }

    /**
     * Static, but all its state comes from the passed activity. Each failing check shows its own
     * toast and turns the check button red, so two invalid values give two toasts. Storing happens
     * only when both pass.
     */
    public static void saveShebaInfo(ProfileActivity activity){
        boolean isShebaNumberValid;
        Matcher matcher = G.shebaPattern.matcher(activity.shebaNumber);
        isShebaNumberValid = matcher.matches();
        if(!isShebaNumberValid) {
            activity.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);
            Toast.makeText(activity, getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_number),
                    Toast.LENGTH_SHORT).show();
        }
        boolean isShebaOwnerNameValid;
        isShebaOwnerNameValid = !activity.shebaOwnerName.equals("");
        if(!isShebaOwnerNameValid){
            activity.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);
            Toast.makeText(activity, getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_owner_name),
                    Toast.LENGTH_SHORT).show();
        }
        if(isShebaNumberValid && isShebaOwnerNameValid){
            // commit() writes the preferences synchronously before AppConstants is updated, so
            // later screens and the next onCreate start from these values.
            editor.putString("RefUserShebaNumber", activity.shebaNumber);
            editor.putString("RefShebaOwnerName", activity.shebaOwnerName);
            editor.commit();
            AppConstants.shebaNumber = activity.shebaNumber;
            AppConstants.shebaOwnerName = activity.shebaOwnerName;
            activity.checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);
        }
    }

    /**
     * The task entry in params selects which progress bar to show before the request is queued.
     * The handler and error listener get the same map, so they can tell which task finished.
     */
    public final void sendTaskRequest(String url, Map params) {
        if (params.get("task") == "updateUserName") {
            changeUserNameProgress.setVisibility(View.VISIBLE);
        }
        if(params.get("task") == "spendTokens"){
            spendTokensProgress.setVisibility(View.VISIBLE);
        }

        ServerRequest request = new ServerRequest(url,
                new ProfileResponseHandler(ProfileActivity.this, (HashMap) params), new TaskErrorListener(ProfileActivity.this, (HashMap) params), (HashMap) params);
        // A new RequestQueue is created on every call, and its HTTP stack adds the headers from
        // ApiHeaderProvider.
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileActivity.this, new HurlStack(ApiHeaderProvider.create(ProfileActivity.this)));

        // retry policy built from the configured request timeout
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * Recomputes both sheba flags from the current input text, overwriting what the watchers set.
     * The number is checked only for 24 characters here, not against G.shebaPattern. Empty amount
     * text counts as 0, which fails whenever minCoinAmount is above 0.
     */
    public final boolean isFormValid(){
        shebaNumberValid = shebaNumberInput.getText().toString().length() == 24;
        shebaOwnerNameValid = !shebaOwnerNameInput.getText().toString().equals("");
        int countValue = 0;
        if(tokenAmountInput.getText().toString().length() > 0) {
            countValue = Integer.parseInt(tokenAmountInput.getText().toString());
        }
        // Both bounds are inclusive. With minCoinAmount 100 and userTokens 300, both 100 and 300
        // pass, while 99 and 301 fail.
        boolean countValueValid = countValue >= appSettingsParser.minCoinAmount && countValue <= userTokens;

        boolean isFormValid = shebaNumberValid && shebaOwnerNameValid && countValueValid;

        // The background color is the only visual sign of validity. The claim click handler calls
        // this method again rather than trusting the color.
        if(isFormValid){
            claimCoinsButton.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_green_gradient_button));
        }else{
            claimCoinsButton.setBackground(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_gray_gradient_button));
        }

        return isFormValid;
    }
}
