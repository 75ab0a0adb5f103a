/*
 * Reads note text aloud through Android text-to-speech and keeps each row's play icon in step.
 * init creates the engine, whose onInit callback applies pitch, rate, volume and language from the
 * SETTINGS preferences. speakNote then flushes any earlier speech and shows a pause icon until the
 * completion callback restores play. shutdown stops and releases the engine.
 */
package belrivan.com.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;

public class SpeechPlayer implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private Activity activity;
    HashMap<String, String> params = new HashMap<>();
    // The icon of the note being spoken. A later note flushes its speech, so it is reset then.
    private ImageView speakingIcon;

    /**
     * Must run before speakNote, which uses tts directly.
     */
    public void init(Activity activity) {
        this.tts = new TextToSpeech(activity, this);
        this.activity = activity;
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    public void speakNote(String noteDescription, final ImageView icon) {
        if (speakingIcon != null) {
            speakingIcon.setImageResource(R.drawable.play);
        }
        speakingIcon = icon;
        icon.setImageResource(R.drawable.pause);
        // An utterance id is set so that the engine reports completion to the listener.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");

        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String s) {
                // Completion is reported off the main thread, so the icon change is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        icon.setImageResource(R.drawable.play);
                    }
                });
            }
        });
        tts.speak(noteDescription, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            SharedPreferences prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            float pitch = prefs.getFloat("pitch", 0.5f);

            float speed = prefs.getFloat("speed", 1.0f);
            float volume = prefs.getFloat("volume", 0.5f);
            // The language is stored as a display name and resolved back to a locale by
            // LocaleTimeUtil.toLocale.
            String language = prefs.getString("language", Locale.getDefault().getDisplayName());

            tts.setPitch(pitch);
            tts.setSpeechRate(speed);
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
            tts.setLanguage(LocaleTimeUtil.toLocale(language));
        }
    }
}
