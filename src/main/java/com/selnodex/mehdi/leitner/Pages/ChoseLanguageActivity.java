/*
 * Language picker that also resets on-device word data. onCreate deletes every database named in
 * WordStore.databaseNames along with its side files, restores the saved language and the
 * pronunciation test setting, and sends a user who already agreed to the licence straight to
 * SplashScreenActivity. Each language button stores its code through changeLanguage and then opens
 * LicenceAgreementActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import data.WordStore;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import utils.AppConstants;

import java.io.File;

public class ChoseLanguageActivity extends BaseActivity {

    public void onEnglishClicked(View view) {
        changeLanguage("en");
        startActivity(new Intent(G.context, LicenceAgreementActivity.class));
    }

    public void onPersianClicked(View view) {
        changeLanguage("fa");
        startActivity(new Intent(G.context, LicenceAgreementActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes each database file together with its Realm side files.
        for (String databaseName : WordStore.databaseNames) {
            String lockName = databaseName + ".lock";
            String noteName = databaseName + ".note";
            String logName = databaseName + ".backup-log";
            // For a database named d, this name is d.v20.backup.realm.
            String backupName = databaseName + ".v" + 20 + ".backup.realm";
            String managementName = databaseName + ".management";
            deleteRecursively(new File(G.context.getFilesDir(), managementName));
            deleteRecursively(new File(G.context.getFilesDir(), lockName));
            deleteRecursively(new File(G.context.getFilesDir(), noteName));
            deleteRecursively(new File(G.context.getFilesDir(), databaseName));
            deleteRecursively(new File(G.context.getFilesDir(), backupName));
            deleteRecursively(new File(G.context.getFilesDir(), logName));

        }

        wordSearchPillMode = 4;
        if (preferences.contains("RefApplicationLanguage"))
            AppConstants.language = preferences.getString("RefApplicationLanguage", "en");
        Boolean referenceAgreedToLicence = preferences.getBoolean("RefAgreedToLicence", false);
        if (referenceAgreedToLicence) {
            Intent restartActivity = new Intent(G.context, SplashScreenActivity.class);
            // CLEAR_TASK combined with NEW_TASK starts the splash screen as the root of a fresh
            // task, so this picker drops out of back navigation.
            restartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restartActivity);
            finish();
        }
        setContentView(R.layout.activity_chose_language);
        toolbarLayout.setVisibility(View.GONE);
        AppConstants.pronunciationTestsEnabled = preferences.getBoolean("RefEnablePronunciationTests", true);
    }
}
