package d7;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * The pronounce dialog was cancelled (back or outside tap): the recognition is dropped.
 */
public class CancelListener implements DialogInterface.OnCancelListener {
    public PronunciationTestActivity activity;

    public CancelListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.speechRecognizer != null) activity.speechRecognizer.cancel();
    }
}
