/*
 * Shows a fired reminder full screen over the lock screen, taking its text, metadata, id and flags
 * from the launching intent. It alerts according to the ringer mode: vibration in vibrate mode,
 * and in normal mode either a looping tone when voice is off or spoken text once the speech engine
 * reports ready in onInit. startSpeaking runs a handler loop that queues the text every 500 ms
 * while playVoice holds and speechCount stays between 1 and 19; the play button and onDestroy end
 * it by setting speechCount to 0. Buttons clear the reminder, delete the note, open the editor or
 * close the screen, with database work done through ReminderHelper on background threads.
 */
package belrivan.com.reminder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ReminderActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Created in onCreate with this activity as its init listener; the close button and onDestroy
     * stop and shut it down.
     */
    private TextToSpeech textToSpeech;
    String description;
    boolean isSpecificDay;
    boolean isSpecificTime;
    Handler handler;
    /**
     * Passed to every speak call; startSpeaking adds the utterance id and onInit adds the volume
     * as a string.
     */
    HashMap<String,String> params = new HashMap<String, String>();
    /**
     * Loop counter: speaking continues while it is above 0 and below 20, so a start from 1 queues
     * at most 19 utterances, and setting it to 0 stops the loop.
     */
    int speechCount = 1;
    /**
     * True while the loop keeps posting itself; the play button reads it to choose between
     * stopping and starting.
     */
    boolean isSpeaking;
    /**
     * Read from the int extra ID, 0 when absent; the edit button treats -1 as no note.
     */
    long reminderId;
    CheckBox checkBox;
    MediaPlayer mediaPlayer;
    ImageView play;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Defaults to true when the extra is missing; false replaces speech in normal ringer mode with
     * the looping tone.
     */
    boolean playVoice;

    /**
     * The runnable runs at once and then every 500 ms, adding the text to the speech queue each
     * time, so utterances wait behind one another instead of cutting each other off. Example: from
     * speechCount 1 it speaks at counts 1 to 19, then at 20 clears isSpeaking and stops posting.
     */
    private void startSpeaking() {
        // An utterance id is needed for the completion listener set in onCreate to be called for
        // these utterances.
        params.put("utteranceId", "1");
        handler.postDelayed(new Runnable() {
            public void run() {
                if (playVoice && speechCount < 20 && speechCount > 0) {
                    isSpeaking = true;
                    textToSpeech.speak(description, TextToSpeech.QUEUE_ADD, params);
                    speechCount++;
                    handler.postDelayed(this, 500);
                } else {
                    isSpeaking = false;
                }
            }
        }, 0);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        description = getIntent().getStringExtra("DESC");
        String metadata = getIntent().getStringExtra("METADATA");
        reminderId = getIntent().getIntExtra("ID", 0);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Window w = getWindow();
        // Shows the window over the lock screen, dismisses a non-secure keyguard, turns the screen
        // on and keeps it on while this screen is visible.
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Using the same value as the mask turns these three flags on, adding fullscreen, and
        // leaves all other window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        isSpecificDay = getIntent().getBooleanExtra("isSpecificDay", false);
        isSpecificTime = getIntent().getBooleanExtra("isSpecificTime", false);
        playVoice = getIntent().getBooleanExtra("playVoice", true);

        handler = new Handler();
        textToSpeech = new TextToSpeech(this, this);

        // Failures in analytics are swallowed so logging never stops the alert. Example: specific
        // day, no specific time and voice on give isSpecificDay:Y,isSpecificTime:N,playvoice:Y.
        try {
            String isSpecificDayTxt = isSpecificDay ? "Y" : "N";
            String isSpecificTimeTxt = isSpecificTime ? "Y" : "N";
            String playVoiceTxt = !playVoice ? "N" : "Y";

            String extra = "isSpecificDay:"+isSpecificDayTxt+",isSpecificTime:"+isSpecificTimeTxt+",playvoice:"+playVoiceTxt;

            Bundle selectContent = new Bundle();
            selectContent.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
            selectContent.putString(FirebaseAnalytics.Param.ITEM_NAME, "Reminder Type");
            selectContent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, extra);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContent);
        }catch (Exception ex){

        }

        final LinedEditText text = (LinedEditText) findViewById(R.id.note);
        // A null key listener makes the shown text read-only.
        text.setKeyListener(null);
        final TextView metadataView = (TextView) findViewById(R.id.metadata);
        ImageView closeButton = (ImageView) findViewById(R.id.close);
        ImageView deleteButton = (ImageView) findViewById(R.id.delete);
        ImageView editButton = (ImageView) findViewById(R.id.edit);
        ImageView notReminder  = (ImageView) findViewById(R.id.notreminder);
        checkBox = (CheckBox) findViewById(R.id.action);
        play = (ImageView) findViewById(R.id.play);

        // Only logs the new state; the checked value itself is read in onDestroy when history is
        // written.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    String result = b ? "Complete" : "Incomplete";
                    Bundle selectContent = new Bundle();
                    selectContent.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
                    selectContent.putString(FirebaseAnalytics.Param.ITEM_NAME, "Reminder action");
                    selectContent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, result);

                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContent);
                }catch (Exception e){

                }
            }
        });


            notReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The reminder is cleared off the main thread, and the metadata line is
                    // rewritten on the UI thread only after that call returns, with today's date
                    // in dd MMM yy form.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReminderHelper.clearReminder(ReminderActivity.this,reminderId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy");
                                    String curTime = dateFormat.format(Calendar.getInstance().getTime());
                                    metadataView.setText("Updated on: " + curTime + " No Reminder");
                                }
                            });

                        }
                    });
                }
            });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, yet the editor is still started from this context; a
                // reminderId of -1 opens it without the Id extra.
                finish();
                Intent intent = new Intent(ReminderActivity.this, CreateReminderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (reminderId != -1) {
                    intent.putExtra("Id", reminderId);
                }
                startActivity(intent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion happens only after the user confirms;
                // ReminderHelper.deleteReminderAndFinish then runs on a background thread with
                // this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(ReminderActivity.this);
                builder.setTitle("Delete note?")
                        .setMessage("Do you want to delete this note? It will be deleted permanently.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReminderHelper.deleteReminderAndFinish(ReminderActivity.this,reminderId);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops speech before finishing; onDestroy still runs afterwards and writes
                // history.
                if (textToSpeech != null) {
                    textToSpeech.stop();
                    textToSpeech.shutdown();
                }
                finish();
            }
        });

        text.setText(description);
        metadataView.setText(metadata);

        // Speech callbacks arrive off the UI thread, so the icon reset is posted with
        // runOnUiThread; it fires after each queued utterance.
        textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play.setImageResource(R.drawable.play);
                    }
                });

            }
        });
        // Stops the looping tone first, then toggles: while speaking it clears the speech queue
        // and sets speechCount to 0 so the loop ends on its next tick; otherwise it restarts from
        // 1.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (isSpeaking) {
                    play.setImageResource(R.drawable.play);
                    textToSpeech.stop();
                    speechCount = 0;
                } else {
                    play.setImageResource(R.drawable.pause);
                    speechCount = 1;
                    startSpeaking();
                }
            }
        });

        // Ringer mode picks the alert: nothing in silent, a one-second vibration (half a second
        // before Android 8.0) in vibrate, and in normal mode the tone only when voice is off,
        // since speech for that case starts in onInit.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringMode = audioManager.getRingerMode();
        switch (ringMode) {
            case AudioManager.RINGER_MODE_SILENT:

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if(!playVoice) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.alrm);
                    // Looping keeps the tone going until the play button or onDestroy stops it.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Stops speech and releases the tone, then records history off the main thread. When both
        // specific day and specific time are set, the reminder is marked expired first.
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            isSpeaking = false;
            // Ends the speaking loop on its next tick, so it stops posting itself.
            speechCount = 0;
        }

        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Log.e("yy",String.valueOf(isSpecificDay) +" "+ String.valueOf(isSpecificTime));
        AsyncTask.execute(isSpecificDay && isSpecificTime ?  new Runnable() {
            @Override
            public void run() {
                ReminderHelper.markExpired(ReminderActivity.this,reminderId);
                ReminderHelper.addHistory(ReminderActivity.this,reminderId,checkBox.isChecked());
            }
        } : new Runnable() {
            @Override
            public void run() {
                ReminderHelper.addHistory(ReminderActivity.this,reminderId,checkBox.isChecked());
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);

            float pitch = sharedPreferences.getFloat("pitch", 0.5f); // Change pitch
            float speed = sharedPreferences.getFloat("speed", 1f);         // Change speech rate
            float volume = sharedPreferences.getFloat("volume", 0.5f);
            String language = sharedPreferences.getString("language", Locale.getDefault().getDisplayName());

            textToSpeech.setPitch(pitch);
            textToSpeech.setSpeechRate(speed);
            // Volume is not set on the engine but sent with each utterance through params.
            params.put("volume", String.valueOf(volume));

            // The stored language is a string such as a locale display name, which
            // LocaleTimeUtil.toLocale turns into a Locale.
            textToSpeech.setLanguage(LocaleTimeUtil.toLocale(language));

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int ringMode = audioManager.getRingerMode();
            // Speech starts only in normal ringer mode, and only if playVoice is set; vibrate mode
            // vibrates here again after onCreate did, and silent mode stays quiet.
            switch (ringMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(500);
                    }
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    startSpeaking();
                    play.setImageResource(R.drawable.pause);
                    break;
            }
        }
    }
}
