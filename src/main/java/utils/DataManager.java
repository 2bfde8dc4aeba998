package utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Text to speech for the app: English in the accent of AppConstants.pronunciationLanguage ("US" or
 * "EN") at the rate of AppConstants.pronunciationSpeed.
 */
public class DataManager {

    public TextToSpeech speaker;
    private boolean ready;
    private String pendingText;
    private float pendingRate;

    public DataManager(Context context) {
        speaker = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) return;
                speaker.setLanguage("EN".equals(AppConstants.pronunciationLanguage) ? Locale.UK : Locale.US);
                ready = true;
                if (pendingText != null) say(pendingText, pendingRate);
                pendingText = null;
            }
        });
    }

    public void speak(String text) {
        say(text, AppConstants.pronunciationSpeed);
    }

    /** At half the set rate, for sentences to listen to closely. */
    public void speakSlowly(String text) {
        say(text, AppConstants.pronunciationSpeed / 2);
    }

    private void say(String text, float rate) {
        if (!ready) {
            pendingText = text;
            pendingRate = rate;
            return;
        }
        speaker.setSpeechRate(rate);
        speaker.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
    }
}
