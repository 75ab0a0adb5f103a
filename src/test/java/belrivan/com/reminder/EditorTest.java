/*
 * Drives the note editor and the schedule picker through Robolectric and checks what lands in the
 * database, which service is started and what the main list shows. open and save wrap starting the
 * editor and pressing save, each followed by settle so background loads and inserts finish.
 * chooseSchedule runs a whole round trip through SetReminderActivity and feeds its result back to
 * the editor, and pickTime answers the time dialog.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

public class EditorTest extends AppTestBase {

    static CreateReminderActivity open(Intent intent) throws Exception {
        // setup takes the activity to resumed; settle then lets the note load on the background
        // thread finish.
        CreateReminderActivity editor = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    static void save(CreateReminderActivity editor, String text) throws Exception {
        ((TextView) editor.findViewById(R.id.note)).setText(text);
        editor.findViewById(R.id.save).performClick();
        // save inserts and finishes from a background thread, so settle must run before the finish
        // check.
        settle();
        assertTrue(editor.isFinishing());
    }

    static void pickTime(SetReminderActivity set, int hour, int minute) {
        set.findViewById(R.id.specificTime).performClick();
        // Tapping specificTime opens a TimePickerDialog; setting its time and pressing the
        // positive button delivers the choice.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens SetReminderActivity from the editor, chooses in it, and hands its result back. */
    static void chooseSchedule(CreateReminderActivity editor, Consumer<SetReminderActivity> choose) {
        editor.findViewById(R.id.reminder).performClick();
        // The editor only starts the picker, so the test builds it from the captured intent to
        // keep the same extras.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SetReminderActivity set = Robolectric.buildActivity(SetReminderActivity.class, intent).setup().get();
        choose.accept(set);
        // Lets callbacks posted by the dialog clicks run before the schedule is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        set.findViewById(R.id.schedule).performClick();
        assertTrue(set.isFinishing());
        // Hands the picker's result code and intent to the editor's onActivityResult.
        shadowOf(editor).receiveResult(intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
    }

    static String upcoming() throws Exception {
        return MainActivityTest.rows(MainActivityTest.start()).get(1);
    }

    @Test
    public void addButtonOpensTheEditorAndTheSavedNoteIsListed() throws Exception {
        // An existing note with id 5 makes the new note id 6 through max id plus one.
        store(5, "DESC", "Existing");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivityTest.started(main.get());
        main.get().findViewById(R.id.fab).performClick();

        save(open(shadowOf(main.get()).getNextStartedActivity()), "Water the plants");
        // The test relies on pausing and resuming the main screen to reload its list.
        main.pause().resume();
        settle();

        assertTrue(MainActivityTest.rows(main.get()).contains("Water the plants [NOTE]"));
        // No schedule was chosen, so METADATA ends with No Reminder.
        assertTrue(value(6, "METADATA").matches("Updated on: \\d\\d \\w{3} \\d\\d No Reminder"));
    }

    @Test
    public void tappingARowEditsItsTextAndShowsItsHistory() throws Exception {
        // Each history entry is a time plus -Y or -N, mapped below to the yes and no drawables.
        store(4, "DESC", "Old text https://example.org", "HISTORY", "01 Dec 26 09:00 AM-Y,02 Dec 26 10:00 AM-N");
        MainActivity main = MainActivityTest.start();
        MainActivityTest.started(main);
        ListView list = (ListView) main.findViewById(R.id.allList);
        list.performItemClick(null, 2, 0);

        CreateReminderActivity editor = open(shadowOf(main).getNextStartedActivity());
        TextView text = (TextView) editor.findViewById(R.id.note);
        assertEquals("Old text https://example.org", text.getText().toString());
        // The link stays tappable in the editable text.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(text.getMovementMethod() instanceof ClickableMovementMethod);
        ListView history = (ListView) editor.findViewById(R.id.history);
        assertEquals(2, history.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View entry = history.getAdapter().getView(i, null, history);
            assertEquals(i == 0 ? "01 Dec 26 09:00 AM" : "02 Dec 26 10:00 AM", ((TextView) entry.findViewById(R.id.date)).getText());
            assertEquals(i == 0 ? R.drawable.yes : R.drawable.no,
                    shadowOf(((ImageView) entry.findViewById(R.id.mark)).getDrawable()).getCreatedFromResId());
        }

        save(editor, "New text");
        assertEquals("New text", value(4, "DESC"));
        // Save never writes HISTORY, and insert replaces only the written keys, so the old history
        // survives.
        assertEquals("01 Dec 26 09:00 AM-Y,02 Dec 26 10:00 AM-N", value(4, "HISTORY"));
    }

    @Test
    public void weekdayAndTimeScheduleIsStoredAndHandedOn() throws Exception {
        CreateReminderActivity editor = open(new Intent());
        chooseSchedule(editor, set -> {
            set.findViewById(R.id.mon).performClick();
            set.findViewById(R.id.wed).performClick();
            pickTime(set, 9, 30);
        });
        assertEquals("Mon Wed, 9:30 AM", ((TextView) editor.findViewById(R.id.reminder)).getText());
        save(editor, "Stand up");

        // note() lists rows in key order; a weekday schedule stores zero for year, month and date,
        // and voice defaults to Y.
        assertTrue(note(1).matches("\\{DESC=Stand up, METADATA=Updated on: .* Reminder: Mon Wed, 9:30 AM, STATUS=ACTIVE, date=0,"
                + " isFri=N, isMonday=Y, isReminder=Y, isSat=N, isSun=N, isThu=N, isTue=N, isWed=Y, month=0, playVoice=Y,"
                + " repeatAfter=0, selectedMin=30, selectedhr=9, year=0}"));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AddReminderService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getLongExtra("Id", -1));
        assertEquals("Stand up [REMINDER]", upcoming());

        // Reopened, the editor hands the stored schedule to SetReminderActivity.
        open(new Intent().putExtra("Id", 1L)).findViewById(R.id.reminder).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isWed", false) && !intent.getBooleanExtra("isTue", true));
        assertEquals(9, intent.getIntExtra("selectedhr", 0));
    }

    @Test
    public void dateAndRepeatScheduleIsStored() throws Exception {
        CreateReminderActivity editor = open(new Intent());
        chooseSchedule(editor, set -> {
            set.findViewById(R.id.specificDate).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, so 0 is January and is stored as month 1.
            dialog.updateDate(2027, 0, 15);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Spinner position 2 is stored as repeatAfter 2 and described as Every 30 minutes.
            set.repeatSpinner.setSelection(2);
            set.playVoiceBox.setChecked(false);
        });
        save(editor, "Pay rent");

        assertTrue(note(1).matches("\\{DESC=Pay rent, METADATA=.* Reminder: 15/1/2027, Every 30 minutes, STATUS=ACTIVE, date=15,"
                + " isFri=N, isMonday=N, isReminder=Y, isSat=N, isSun=N, isThu=N, isTue=N, isWed=N, month=1, playVoice=N,"
                + " repeatAfter=2, selectedMin=0, selectedhr=0, year=2027}"));
        assertEquals("Pay rent [REMINDER]", upcoming());
    }

    @Test
    public void setReminderAsksForADateThenATime() {
        SetReminderActivity set = Robolectric.buildActivity(SetReminderActivity.class).setup().get();
        // With nothing chosen the picker asks for a date first, and everyday counts as one.
        set.findViewById(R.id.schedule).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.everyday).performClick();
        set.findViewById(R.id.schedule).performClick();
        assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
        // A missing time keeps the picker open.
        assertFalse(set.isFinishing());

        pickTime(set, 18, 5);
        set.findViewById(R.id.schedule).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Everyday sets every day flag, Sunday included.
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("isSun", false));
    }
}
