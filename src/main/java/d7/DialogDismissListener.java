package d7;

import android.content.DialogInterface;

import data.BookItem;

/**
 * Closing the new-content dialog marks the new books as seen, so the dialog does not come back
 * when the home screen is created again.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BookItem.newBookIds.clear();
    }
}
