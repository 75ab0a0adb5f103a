/*
 * Launches ReminderActivity with a note's text, id and schedule flags as intent extras and checks
 * how it alerts: by speech with the saved voice settings, a looping tone, or vibration. It also
 * checks what its buttons write back to the store: the history entry and expiry on closing,
 * clearing a reminder's schedule and alarm, and editing and deleting the note.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class ReminderActivityTest extends AppTestBase {

    static ActivityController<ReminderActivity> launch(int id, boolean isSpecificDay, boolean isSpecificTime, boolean playVoice) {
        // The id goes in as the int extra "ID", unlike the long "Id" the editor receives; setup()
        // brings the activity up to resumed.
        return Robolectric.buildActivity(ReminderActivity.class, new Intent().putExtra("DESC", "Take pills")
                .putExtra("METADATA", "Updated on: 01 Dec 26").putExtra("ID", id).putExtra("isSpecificDay", isSpecificDay)
                .putExtra("isSpecificTime", isSpecificTime).putExtra("playVoice", playVoice)).setup();
    }

    static int icon(ReminderActivity reminder) {
        // Reuses the list-row helper on the whole window, finding R.id.play anywhere in it.
        return MainActivityTest.icon(reminder.getWindow().getDecorView());
    }

    @Test
    public void showsTheNoteAndSpeaksItWithTheSavedVoiceWithPlayAndPause() {
        app().getSharedPreferences("SETTINGS", 0).edit().putFloat("pitch", 0.8f).putFloat("speed", 1.5f).putFloat("volume", 0.3f).apply();
        ReminderActivity reminder = launch(1, false, false, true).get();
        assertEquals("Take pills", ((TextView) reminder.findViewById(R.id.note)).getText().toString());
        assertEquals("Updated on: 01 Dec 26", ((TextView) reminder.findViewById(R.id.metadata)).getText());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The icon turns to pause as soon as the engine reports success, but the speech is only
        // recorded after the main looper is idled.
        assertEquals(R.drawable.pause, icon(reminder));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Take pills", shadowOf(tts).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Saved settings are scaled by 100 into the engine's fields: pitch 0.8 gives 80 and speed
        // 1.5 gives 150. Volume 0.3 goes unscaled into the params of the speak call.
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(0.3f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);

        reminder.findViewById(R.id.play).performClick();
        // Tapping play while it speaks stops the engine and shows play; the second tap speaks once
        // more.
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(R.drawable.play, icon(reminder));
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        int spoken = shadowOf(tts).getSpokenTextList().size();

        reminder.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.pause, icon(reminder));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(spoken + 1, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void withVoiceOffATonePlaysAndInVibrateModeItVibrates() {
        // Gives every media source a 600 ms length and no preparation delay, so the player can
        // load the tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ReminderActivity reminder = launch(1, false, false, false).get();
        assertEquals(R.raw.alrm, shadowOf(reminder.mediaPlayer).getSourceResId());
        // With the voice off, the alarm tone plays on a loop, and tapping play stops it.
        assertTrue(reminder.mediaPlayer.isPlaying() && reminder.mediaPlayer.isLooping());
        reminder.findViewById(R.id.play).performClick();
        assertFalse(reminder.mediaPlayer.isPlaying());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // In vibrate ringer mode a new launch creates no media player and vibrates for 1000 ms
        // instead.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        reminder = launch(1, false, false, false).get();
        assertNull(reminder.mediaPlayer);
        assertEquals(1000, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void closingAddsAHistoryEntryAndExpiresAOneTimeReminder() throws Exception {
        AlarmTest.reminder(1, "HISTORY", "01 Dec 26 09:00 AM-N");
        AlarmTest.reminder(2);
        // Note 1, launched with the day and time flags set, is a one-time reminder and is closed
        // with the action box ticked. Note 2, without the day flag, is destroyed without close
        // ever being tapped.
        ActivityController<ReminderActivity> oneTime = launch(1, true, true, true);
        ((CheckBox) oneTime.get().findViewById(R.id.action)).setChecked(true);
        oneTime.get().findViewById(R.id.close).performClick();
        assertTrue(oneTime.get().isFinishing());
        oneTime.pause().stop().destroy();
        launch(2, false, true, true).pause().stop().destroy();
        settle();

        // The new entry follows the old one after a comma, as a date, a time with AM or PM, and
        // "-Y" for the ticked box. Note 2's entry ends "-N", so an entry is written even when
        // close is never tapped.
        assertTrue(value(1, "HISTORY").matches("01 Dec 26 09:00 AM-N,\\d\\d \\w{3} \\d\\d \\d\\d:\\d\\d [AP]M-Y"));
        // Only the one-time note is set to EXPIRED; note 2 stays ACTIVE.
        assertEquals("EXPIRED", value(1, "STATUS"));
        assertTrue(value(2, "HISTORY").endsWith("M-N"));
        assertEquals("ACTIVE", value(2, "STATUS"));
    }

    @Test
    public void noReminderClearsTheScheduleAndCancelsTheAlarm() throws Exception {
        AlarmTest.reminder(1, "isMonday", "Y", "selectedhr", "7");
        // Running the alarm service for note 1, set for Mondays at hour 7, schedules its one
        // alarm.
        AlarmTest.runService(new Intent().putExtra("Id", 1L));
        assertEquals(1, AlarmTest.alarms().getScheduledAlarms().size());

        ReminderActivity reminder = launch(1, false, true, true).get();
        reminder.findViewById(R.id.notreminder).performClick();
        settle();

        assertTrue(((TextView) reminder.findViewById(R.id.metadata)).getText().toString().endsWith(" No Reminder"));
        // No Reminder sets the reminder flag and Monday to N, resets the hour to 0, marks the
        // metadata and cancels the alarm.
        assertEquals("N", value(1, "isReminder"));
        assertEquals("N", value(1, "isMonday"));
        assertEquals("0", value(1, "selectedhr"));
        assertTrue(value(1, "METADATA").endsWith(" No Reminder"));
        assertTrue(AlarmTest.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void editOpensTheEditorAndDeleteRemovesTheNote() throws Exception {
        AlarmTest.reminder(1);
        ReminderActivity reminder = launch(1, false, true, true).get();
        reminder.findViewById(R.id.edit).performClick();
        // Edit finishes this screen and opens CreateReminderActivity for the note, passing its id
        // as a long "Id".
        assertTrue(reminder.isFinishing());
        Intent edit = shadowOf(reminder).getNextStartedActivity();
        assertEquals(CreateReminderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("Id", -1));

        reminder = launch(1, false, true, true).get();
        reminder.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes the note from the store and finishes the screen.
        settle();
        assertNull(value(1, "DESC"));
        assertTrue(reminder.isFinishing());
    }
}
