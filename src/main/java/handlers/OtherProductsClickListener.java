/*
 * Shows a dialog listing the apps in AppSettingsHolder.otherApps and opens the chosen one's link
 * with an ACTION_VIEW intent. Each title is put in the current AppConstants.language through
 * G.getTextInLanguage, and the position picked in the dialog indexes otherApps again, so names and
 * otherApps must keep the same order.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import data.AppSettingsHolder;

import org.json.JSONObject;

import utils.AppConstants;

/**
 * Lists the publisher's other apps (each a two-language "title" and a "link"); choosing one opens
 * its page.
 */
public final class OtherProductsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public OtherProductsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With an empty otherApps the dialog shows only its title and no items.
        String[] names = new String[AppSettingsHolder.otherApps.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = G.getTextInLanguage(AppSettingsHolder.otherApps.get(i).optString("title"), AppConstants.language);
        new AlertDialog.Builder(this.activity, R.style.AlertDialogCustom)
                .setTitle(BaseActivity.getLocalizedString(G.context, R.string.drawer_other_products))
                .setItems(names, (dialog, which) -> {
                    // The list is read again at click time, so it must not change while the dialog
                    // is open, or which could point at another entry.
                    JSONObject app = AppSettingsHolder.otherApps.get(which);
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.optString("link"))));
                })
                .show();
    }
}
