package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * The toolbar's close button, beside the menu button: closes the screen it is on.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public CloseClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
