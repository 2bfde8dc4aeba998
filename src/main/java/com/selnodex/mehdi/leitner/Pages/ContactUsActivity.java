/*
 * Shows a contact screen: it hides the inherited toolbar, prints the app version under a localized
 * label and wires six icons to outside apps. The WhatsApp and Telegram icons go through
 * openWhatsApp and openTelegram. Those build a web link from a number or username and show an
 * error dialog if starting the intent throws. The phone icons open the dialer with a number filled
 * in.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

public class ContactUsActivity extends BaseActivity {

    public ImageView translatorWhatsAppIcon, developerWhatsAppIcon, developerTelegramIcon, translatorTelegramIcon,
            developerPhoneCallIcon, translatorPhoneCallIcon;

    public TextView appVersionText;
    public static final int defaultValue = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        toolbarLayout.setVisibility(View.GONE);
        appVersionText = findViewById(R.id.txt_appVersion);
        // The label comes from a localized string, and a fixed version number is appended after a
        // space.
        String versionText = getLocalizedString(G.context, R.string.activity_contact_us_app_version_txt) + " 1.36";
        appVersionText.setText(versionText);

        translatorWhatsAppIcon = findViewById(R.id.img_appTranslatorWhatsApp);
        translatorTelegramIcon = findViewById(R.id.img_appTranslatorTelegram);
        developerTelegramIcon = findViewById(R.id.img_appDeveloperTelegram);
        developerWhatsAppIcon = findViewById(R.id.img_appDeveloperWhatsApp);
        developerPhoneCallIcon = findViewById(R.id.img_appDeveloperPhoneCall);
        translatorPhoneCallIcon = findViewById(R.id.img_appTranslatorPhoneCall);


        translatorWhatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon passes a fixed contact value; the translator and developer entries
                // differ only in that value.
                openWhatsApp(ContactUsActivity.this, "+989000000001");
            }
        });

        developerWhatsAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp(ContactUsActivity.this, "+989000000002");
            }
        });

        translatorTelegramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTelegram(ContactUsActivity.this, "example_translator");
            }
        });

        developerTelegramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTelegram(ContactUsActivity.this, "example_developer");
            }
        });

        developerPhoneCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and waits for the user to
                // press call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "09000000002", null)));
            }
        });

        translatorPhoneCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "09000000001", null)));
            }
        });
    }


    /**
     * Builds a WhatsApp link from the number with an empty text parameter and starts it with
     * ACTION_VIEW, which lets the system pick the handling app. startActivity throws when no app
     * can handle the link, and any exception is turned into a localized "not installed" dialog.
     */
    public static void openWhatsApp(ContactUsActivity activity, String number) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://wa.me/" + number + "/?text="));
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            showErrorDialog(getLocalizedString(G.context, R.string.dialog_app_not_installed_title)
                    , getLocalizedString(G.context, R.string.dialog_whatsApp_not_installed_desc)
            );
        }
    }

    /**
     * Works like openWhatsApp, but builds a Telegram link from the username and uses the
     * Telegram-specific error text.
     */
    public static void openTelegram(ContactUsActivity activity, String username) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("http://telegram.me/" + username));
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            showErrorDialog(getLocalizedString(G.context, R.string.dialog_app_not_installed_title)
                    , getLocalizedString(G.context, R.string.dialog_Telegram_not_installed_desc)
            );
        }
    }

}
