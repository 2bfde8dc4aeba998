/*
 * Clicking offers the app's store link, built from G.packageName, to any app that takes plain
 * text.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Shares the app's store page through the system share sheet.
 */
public final class ShareAppClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://cafebazaar.ir/app/" + G.packageName);
        // The chooser is started from whichever screen is current, and its null title leaves the
        // system's default heading.
        BaseActivity.currentActivity.startActivity(Intent.createChooser(share, null));
    }
}
