package d7;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * The review screen's pronounce dialog was cancelled (back or outside tap): the recognition is
 * dropped.
 */
public final class PronunciationCancelListener implements DialogInterface.OnCancelListener {
    public final WordReviewActivity activity;

    public PronunciationCancelListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.speechRecognizer != null) this.activity.speechRecognizer.cancel();
    }
}
