/*
 * Puts the decimal text of BaseActivity.wordCount on the clipboard as a plain-text clip labelled
 * "referral code", then shows a short localized toast confirming the copy.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.Connectivity.R;

/**
 * Copies the user's referral code (the user id) to the clipboard and says so.
 */
public final class CopyReferralCodeListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The empty-string prefix turns the number into its decimal text.
        clipboard.setPrimaryClip(ClipData.newPlainText("referral code", "" + BaseActivity.wordCount));
        Toast.makeText(context, BaseActivity.getLocalizedString(context, R.string.toast_referral_code_copied), Toast.LENGTH_SHORT).show();
    }
}
