/*
 * Opens the contact page by starting ContactUsActivity when the view it is attached to is clicked.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ContactUsActivity;

/**
 * Opens the contact page.
 */
public final class ContactUsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ContactUsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity given at construction is both the Intent's Context and the screen that
        // starts the new one.
        this.activity.startActivity(new Intent(this.activity, ContactUsActivity.class));
    }
}
