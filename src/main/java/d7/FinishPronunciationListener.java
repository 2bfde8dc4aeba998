package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * "Finish" button of the review screen's pronounce dialog: stops listening, so the recogniser
 * delivers what it heard, and closes the dialog.
 */
public final class FinishPronunciationListener implements View.OnClickListener {
    public final WordReviewActivity activity;

    public FinishPronunciationListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.speechRecognizer != null) this.activity.speechRecognizer.stopListening();
        this.activity.pronounceDialog.dismiss();
    }
}
