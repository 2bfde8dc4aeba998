/*
 * Handles a tap on a lesson's microphone: without speech recognition it offers the Google app
 * download instead; otherwise it asks for the audio permission, resets the button animation,
 * installs a fresh recognition listener and starts listening with the activity's speech intent.
 * Only onError and onResults act: an error shows a deaf icon, while results shrink
 * activity.wordTokens and then either finish or continue the lesson, or play a quiet wrong sound.
 */
package d7;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;

/**
 * Microphone of a pronunciation question: listens, and strikes every recognised word off the
 * sentence's words (activity.wordTokens). When none is left the question counts as answered and
 * the lesson moves on; otherwise the user tries again for the words still left.
 */
public class PronounceClickListener implements View.OnClickListener {
    public LearnEnglishTestActivity activity;

    public PronounceClickListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!BaseActivity.hasSpeechRecognition) {
            activity.showDownloadGoogleAppDialog();
            return;
        }
        activity.requestRecordAudioPermission();
        activity.microphoneBtn.setChecked(false);
        activity.microphoneBtn.playAnimation();
        // A new listener is set on each tap, replacing the previous one on the shared recogniser.
        activity.speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // The deaf icon shows that nothing was understood; the tokens are left as they
                // were, so another tap retries.
                activity.microphoneBtn.setActiveImage(R.drawable.ic_deaf_white);
                activity.microphoneBtn.setChecked(true);
                activity.microphoneBtn.playAnimation();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (heard != null && activity.wordTokens != null) {
                    for (String result : heard) {
                        for (String word : result.toLowerCase().split(" "))
                            activity.wordTokens.remove(word.replaceAll("[^a-z0-9']", ""));
                    }
                }
                // A null token list counts as fully spoken.
                if (activity.wordTokens == null || activity.wordTokens.size() == 0) {
                    activity.microphoneBtn.setActiveImage(R.drawable.ic_microphone);
                    activity.microphoneBtn.setChecked(true);
                    activity.microphoneBtn.playAnimation();
                    if (activity.isLastQuestion) activity.finishLesson();
                    else activity.handleContinue(true);
                } else {
                    new SoundRunnable(R.raw.wrong, 0.4f).run();
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        activity.speechRecognizer.startListening(activity.speechIntent);
    }
}
