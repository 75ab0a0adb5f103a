/*
 * Edits text-to-speech settings: pitch, speech rate, volume and language are loaded from the
 * "SETTINGS" preferences in onCreate. Every change from a seek bar or the language spinner is
 * saved at once through one shared editor, and a sample sentence is then spoken with the new
 * values. Seek bars hold each value times 100, so a stored pitch of 0.5 shows as progress 50.
 * Volume is never set on the engine and instead travels with each speak call as a parameter. The
 * engine is created in onCreate, configured in onInit and shut down in onDestroy.
 */
package belrivan.com.reminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    SeekBar pitchBar,speedBar,volumeBar;
    Spinner languageSpinner;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        FirebaseAnalytics.getInstance(this);

        // The engine starts asynchronously. onInit later sets the saved language, which the
        // spinner listener may override.
        tts = new TextToSpeech(this, this);

        // One editor serves every listener; apply() writes in the background, so rapid seek-bar
        // moves do not block the UI thread.
        final SharedPreferences preferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        pitchBar = (SeekBar)findViewById(R.id.pitch);
        speedBar = (SeekBar)findViewById(R.id.speed);
        volumeBar = (SeekBar)findViewById(R.id.volume);
        languageSpinner = (Spinner)findViewById(R.id.language);

        float pitch = preferences.getFloat("pitch",0.5f);
        float speed = preferences.getFloat("speed",1.0f);
        float volume = preferences.getFloat("volume",0.5f);
        tts.setPitch(pitch);
        tts.setSpeechRate(speed);

        // Progress is set before the listeners below are attached, so loading neither rewrites the
        // preferences nor speaks the sample.
        pitchBar.setProgress((int) (pitch*100));
        speedBar.setProgress((int) (speed*100));
        volumeBar.setProgress((int) (volume*100));

        // The language is stored as a locale display name, the same kind of string the spinner
        // lists, and indexOf finds that name's position in the list.
        String selectedlang = preferences.getString("language", Locale.getDefault().getDisplayName());

        final List<String> languages = new ArrayList<>();
        for (Locale locale: Locale.getAvailableLocales())
            languages.add(locale.getDisplayName());

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languages);
        languageSpinner.setAdapter(dataAdapter);
        languageSpinner.setSelection(languages.indexOf(selectedlang));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The display name is turned back into a Locale by LocaleTimeUtil.toLocale before
                // the engine uses it.
                tts.setLanguage(LocaleTimeUtil.toLocale(languages.get(position)));
                editor.putString("language",languages.get(position));
                editor.apply();

                HashMap<String, String> params = new HashMap<>();
                // The volume bar's progress divided by 100 gives the per-utterance volume; for
                // example, progress 80 sends "0.8". QUEUE_FLUSH drops any sample still playing, so
                // only the latest setting is heard.
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volumeBar.getProgress()/100f));
                tts.speak("This is how, I will speak.",TextToSpeech.QUEUE_FLUSH,params);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // set Default locale
                tts.setLanguage(Locale.getDefault());
            }

        });

        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing by 100 reverses the loading scale, so progress 50 sets and stores a
                // pitch of 0.5.
                tts.setPitch(progress/100f);
                editor.putFloat("pitch",progress/100f);
                editor.apply();

                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volumeBar.getProgress()/100f));
                tts.speak("This is how, I will speak.",TextToSpeech.QUEUE_FLUSH,params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same scale as pitch, so progress 100 gives the stored default rate of
                // 1.0.
                tts.setSpeechRate(progress/100f);
                editor.putFloat("speed",progress/100f);
                editor.apply();

                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volumeBar.getProgress()/100f));
                tts.speak("This is how, I will speak.",TextToSpeech.QUEUE_FLUSH,params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the preference and this sample use the new volume; the engine itself keeps
                // no volume setting.
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(progress/100f));
                editor.putFloat("volume",progress/100f);
                editor.apply();
                tts.speak("This is how, I will speak.",TextToSpeech.QUEUE_FLUSH,params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() ends any sample being spoken before shutdown() releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        // Falls back to US English when the saved language has no voice data or is unsupported.
        if (status == TextToSpeech.SUCCESS) {
            // Reads the preference again instead of reusing onCreate's value, so a language the
            // spinner saved before the engine finished starting is the one applied.
            String language = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("language", Locale.getDefault().getDisplayName());
            int result = tts.setLanguage(LocaleTimeUtil.toLocale(language));

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.US);
            }
        }
    }
}
