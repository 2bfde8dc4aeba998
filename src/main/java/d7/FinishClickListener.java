package d7;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * "Finished" button of the pronounce dialog: stops listening (the results follow) and closes the
 * dialog.
 */
public class FinishClickListener implements View.OnClickListener {
    public PronunciationTestActivity activity;

    public FinishClickListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.speechRecognizer != null) activity.speechRecognizer.stopListening();
        activity.pronounceDialog.dismiss();
    }
}
