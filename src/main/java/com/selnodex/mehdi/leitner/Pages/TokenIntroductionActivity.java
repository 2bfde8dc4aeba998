/*
 * Shows the token price and referral reward figures from appSettingsParser along with userTokens,
 * and offers a button that opens ProfileActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;

public class TokenIntroductionActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_introduction);

        TextView currentTokenPrice;
        TextView referralTokenCount;
        TextView tokenCount;
        Button gotoProfileButton;

        currentTokenPrice = findViewById(R.id.txt_currentTokenPrice);
        referralTokenCount = findViewById(R.id.txt_referralTokenCount);
        tokenCount = findViewById(R.id.txt_tokenCount);
        gotoProfileButton = findViewById(R.id.btn_goToProfile);

        // The numbers are turned into strings with + "" and passed as format arguments to the
        // localized template, price first and tokens per price second.
        currentTokenPrice.setText(getString(R.string.activity_token_introduction_txt_token_price, appSettingsParser.tokenPrice + "", appSettingsParser.tokensPerPrice + ""));
        // The token count shown is userTokens, not a appSettingsParser field.
        tokenCount.setText(userTokens + "");
        // The referrer count is the first format argument and the referee count the second.
        referralTokenCount.setText(getString(R.string.activity_token_introduction_txt_referral_token_count, appSettingsParser.referrerTokenCount + "", appSettingsParser.refereeTokenCount + ""));

        gotoProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(currentActivity, ProfileActivity.class);
                TokenIntroductionActivity.this.startActivity(newIntent);
                // Calling finish() after starting the profile removes this screen, so Back from
                // the profile does not return here.
                TokenIntroductionActivity.this.finish();
            }
        });

    }
}
