package d7;

import android.app.AlertDialog;
import android.view.View;

/**
 * A button inside a custom dialog layout that closes that dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
