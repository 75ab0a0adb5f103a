/*
 * Wraps Android text-to-speech so the app can read text aloud. init creates the engine with this
 * object as its listener, and the engine calls onInit back once it is ready. onInit then applies
 * the pitch, rate, volume and language stored in the "SETTINGS" preferences. Both speak methods
 * share one params map and flush any queued speech. The ImageView variant shows a pause icon and
 * restores the play icon when the utterance finishes. init must run before speak, since speak uses
 * the engine created there, and shutdown releases that engine.
 */
package belrivan.com.reminder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Locale;

public class Speak implements TextToSpeech.OnInitListener {
        private TextToSpeech tts;
        private Activity context;

        /**
         * Shared by both speak methods; after a successful onInit it also carries the stored
         * volume into every later utterance.
         */
        HashMap<String, String> params = new HashMap<String, String>();

        public void init(Activity context) {
            tts = new TextToSpeech(context, this);
            this.context = context;
        }

        public void speak(String speakText) {
            // The engine only reports completion for utterances that carry an utterance id.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
            // QUEUE_FLUSH drops whatever is still playing or queued, so a new call interrupts the
            // previous text.
            tts.speak(speakText, TextToSpeech.QUEUE_FLUSH, params);
        }

        public void speak(String speakText, final ImageView img) {
            img.setImageResource(R.drawable.pause);
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");

            // Each call replaces the engine's single listener, so only the most recently passed
            // image is reset to play.
            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    // The completion callback arrives off the main thread, so the view change is
                    // posted to the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img.setImageResource(R.drawable.play);
                        }
                    });
                }
            });
            tts.speak(speakText, TextToSpeech.QUEUE_FLUSH, params);
        }

        public void shutdown() {
            if(tts != null) {
                // Don't forget to shutdown tts!
                tts.stop();
                tts.shutdown();
            }
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                // Missing keys fall back to pitch 0.5, rate 1, volume 0.5 and the default locale's
                // display name, which Utility.getLocaleFromString maps back to a Locale.
                SharedPreferences pref = context.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
                float pitch = pref.getFloat("pitch", 0.5f);
                float speed = pref.getFloat("speed", 1);
                float vol = pref.getFloat("volume", 0.5f);
                String lang = pref.getString("language", Locale.getDefault().getDisplayName());

                tts.setPitch (pitch);
                tts.setSpeechRate(speed);
                // The params map holds only strings, so the volume is stored in text form.
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(vol));

                tts.setLanguage(Utility.getLocaleFromString(lang));
            }
        }
    }
