/*
 * Checks that SettingsActivity saves each voice setting to the SETTINGS preferences as its control
 * changes, applies it to its TextToSpeech and speaks a sample. A new activity must show the saved
 * values, and Speak must apply the saved volume.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void changesAreSavedAndPreviewedAloud() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        SharedPreferences saved = app().getSharedPreferences("SETTINGS", 0);

        ((SeekBar) settings.findViewById(R.id.pitch)).setProgress(150);
        // Progress is stored divided by 100, so 150 saves pitch 1.5; the engine receives it as
        // 150, and the change speaks the sample sentence.
        assertEquals(1.5f, saved.getFloat("pitch", 0), 0.001f);
        assertEquals(150, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals("This is how, I will speak.", shadowOf(tts).getLastSpokenText());

        ((SeekBar) settings.findViewById(R.id.speed)).setProgress(80);
        // Speed 80 saves 0.8 and sets the engine's rate to 80.
        assertEquals(0.8f, saved.getFloat("speed", 0), 0.001f);
        assertEquals(80, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        ((SeekBar) settings.findViewById(R.id.volume)).setProgress(30);
        // Volume 30 saves 0.3 and reaches the speak call's params as 0.3.
        assertEquals(0.3f, saved.getFloat("volume", 0), 0.001f);
        assertEquals(0.3f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);

        Spinner language = (Spinner) settings.findViewById(R.id.language);
        String french = Locale.FRANCE.getDisplayName();
        // The spinner lists languages by display name, so the French entry is found by comparing
        // against Locale.FRANCE's display name.
        for (int i = 0; i < language.getCount(); i++) {
            if (french.equals(language.getItemAtPosition(i))) {
                language.setSelection(i);
            }
        }
        // Idling the main looper delivers the spinner's selection callback, which saves the
        // display name and sets the engine's language.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(french, saved.getString("language", ""));
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A second activity restores the pitch bar and the language choice from the saved
        // preferences.
        assertEquals(150, ((SeekBar) settings.findViewById(R.id.pitch)).getProgress());
        assertEquals(french, ((Spinner) settings.findViewById(R.id.language)).getSelectedItem());
    }

    @Test
    public void theOlderSpeakAppliesTheSavedVolume() {
        app().getSharedPreferences("SETTINGS", 0).edit().putFloat("volume", 0.3f).apply();
        Speak speak = new Speak();
        speak.init(Robolectric.setupActivity(Activity.class));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speak.speak("Hello");
        // Speak reads the saved volume, 0.3, into the params of its speak call.
        assertEquals(0.3f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
    }
}
