package d7;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * Confirm button of the review screen's "cannot use Leitner" dialog: opens the package store,
 * where the book that unlocks the word can be bought.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final WordReviewActivity activity;

    public ConfirmDialogListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.startActivity(new Intent(this.activity, BuyPackagesActivity.class));
    }
}
