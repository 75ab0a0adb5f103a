/*
 * Loads a note's key/value rows into the editor, lets the user pick a schedule, and writes the
 * rows back. onCreate reads the Id extra and, for an existing note, queries its rows on a
 * background thread and fills the views on the UI thread. The schedule Intent is the shared state:
 * showNote fills it from stored rows, SetReminderActivity's result replaces it, describeSchedule
 * reads it for display, and save turns it into rows before starting AddReminderService.
 */
package belrivan.com.reminder;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The note editor. With the extra "Id" it loads that note, its schedule and its history; saving
 * writes the note (a new one gets the highest id plus one) and, for a reminder, its schedule, then
 * has AddReminderService set the alarm.
 */
public class CreateReminderActivity extends AppCompatActivity {
    // Weekday keys in Calendar order, Sunday first, as SetReminderActivity and the receiver read them.
    private static final String[] DAYS = {"isSun", "isMonday", "isTue", "isWed", "isThu", "isFri", "isSat"};
    /**
     * Integer schedule fields, stored as decimal strings and carried as int extras.
     */
    private static final String[] NUMBERS = {"selectedhr", "selectedMin", "repeatAfter", "year", "month", "date"};
    /**
     * -1 marks a new note; save then assigns the next id.
     */
    long noteId;
    /**
     * Set from the stored isReminder row or by any accepted schedule; it decides whether save
     * writes the schedule rows and starts the service.
     */
    boolean isReminder;
    // The schedule, under the extra keys SetReminderActivity reads and returns.
    Intent schedule = new Intent();
    LinedEditText noteText;
    TextView reminderView;
    List<String> history = new ArrayList<String>();
    HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_reminder);
        noteText = (LinedEditText) findViewById(R.id.note);
        // Links stay tappable while the text stays editable.
        noteText.setMovementMethod(ClickableMovementMethod.getInstance());
        reminderView = (TextView) findViewById(R.id.reminder);
        historyAdapter = new HistoryAdapter(this, R.layout.history_list, history);
        ((ListView) findViewById(R.id.history)).setAdapter(historyAdapter);

        noteId = getIntent().getLongExtra("Id", -1);
        if (noteId != -1) {
            // Room refuses the main thread, so the rows are read here and the views updated back
            // on the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final NoteRecord record = new NoteRecord();
                    for (Note note : DatabaseHolder.getDatabase(getApplicationContext()).getNoteDao().getNotes(noteId)) {
                        record.setEntry(noteId, note.getKey(), note.getValue());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNote(record);
                        }
                    });
                }
            });
        }

        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateReminderActivity.this, SetReminderActivity.class);
                // The current schedule travels as extras, so SetReminderActivity opens with the
                // stored choices.
                intent.putExtras(schedule);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(noteText.getText().toString());
            }
        });
    }

    private void showNote(NoteRecord record) {
        noteText.setText(record.getValue("DESC"));
        String entries = record.getValue("HISTORY");
        if (!entries.isEmpty()) {
            // HISTORY holds comma-separated entries such as 01 Dec 26 09:00 AM-Y, one list row
            // each; an empty value adds no rows.
            history.addAll(Arrays.asList(entries.split(",")));
        }
        historyAdapter.notifyDataSetChanged();
        for (String day : DAYS) {
            // Only the exact value Y counts as a chosen day.
            schedule.putExtra(day, "Y".equals(record.getValue(day)));
        }
        for (String key : NUMBERS) {
            schedule.putExtra(key, LocaleTimeUtil.parseIntSafe(record.getValue(key)));
        }
        // Voice playback is on unless N is stored.
        schedule.putExtra("playVoice", !"N".equals(record.getValue("playVoice")));
        isReminder = "Y".equals(record.getValue("isReminder"));
        if (isReminder) {
            reminderView.setText(describeSchedule());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the previous schedule and flag as they were.
        if (resultCode == RESULT_OK && data != null) {
            schedule = data;
            isReminder = true;
            reminderView.setText(describeSchedule());
        }
    }

    /**
     * For example "Mon Wed, 9:00 AM" or "24/12/2026, Every 15 minutes".
     */
    private String describeSchedule() {
        String days = "";
        int year = schedule.getIntExtra("year", 0), month = schedule.getIntExtra("month", 0), date = schedule.getIntExtra("date", 0);
        if (year != 0 || month != 0 || date != 0) {
            // Month is one-based and unpadded: 15 January 2027 reads 15/1/2027.
            days = date + "/" + month + "/" + year;
        } else {
            String[] names = new DateFormatSymbols().getShortWeekdays();
            for (int i = 0; i < DAYS.length; i++) {
                if (schedule.getBooleanExtra(DAYS[i], false)) {
                    // getShortWeekdays is indexed by the Calendar day constants with SUNDAY at 1,
                    // so DAYS[i] matches names[1 + i]; chosen days join with single spaces in
                    // Sunday-first order.
                    days += (days.isEmpty() ? "" : " ") + names[Calendar.SUNDAY + i];
                }
            }
        }
        int repeatAfter = schedule.getIntExtra("repeatAfter", 0);
        // A repeating schedule shows its repeat label instead of the time; repeatAfter 2 gives
        // Every 30 minutes in the tests.
        return days + ", " + (repeatAfter != 0 ? getResources().getStringArray(R.array.repeat)[repeatAfter]
                : LocaleTimeUtil.formatTime(schedule.getIntExtra("selectedhr", 0), schedule.getIntExtra("selectedMin", 0)));
    }

    private void save(final String text) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NoteDao dao = DatabaseHolder.getDatabase(getApplicationContext()).getNoteDao();
                // On an empty table the first note gets id 1 in the tests, and a table holding id
                // 5 gives the next note id 6.
                long id = noteId != -1 ? noteId : dao.getMaxId() + 1;
                // Formats with the default locale, for example 24 Dec 26.
                String today = new SimpleDateFormat("dd MMM yy").format(Calendar.getInstance().getTime());
                List<Note> entries = new ArrayList<Note>();
                ReminderHelper.addEntry(entries, id, "DESC", text);
                ReminderHelper.addEntry(entries, id, "METADATA", "Updated on: " + today
                        + (isReminder ? " Reminder: " + describeSchedule() : " No Reminder"));
                // A plain note writes only DESC and METADATA; since rows replace by (id, key),
                // HISTORY and any earlier schedule rows stay as stored.
                if (isReminder) {
                    ReminderHelper.addEntry(entries, id, "isReminder", "Y");
                    for (String day : DAYS) {
                        ReminderHelper.addEntry(entries, id, day, schedule.getBooleanExtra(day, false) ? "Y" : "N");
                    }
                    for (String key : NUMBERS) {
                        ReminderHelper.addEntry(entries, id, key, String.valueOf(schedule.getIntExtra(key, 0)));
                    }
                    ReminderHelper.addEntry(entries, id, "playVoice", schedule.getBooleanExtra("playVoice", true) ? "Y" : "N");
                    // Any STATUS but EXPIRED keeps the note among the active reminders.
                    ReminderHelper.addEntry(entries, id, "STATUS", "ACTIVE");
                }
                // All rows go in one insert call, ahead of the service start below so the service
                // reads the new schedule.
                dao.insert(entries.toArray(new Note[entries.size()]));
                if (isReminder) {
                    Intent service = new Intent(CreateReminderActivity.this, AddReminderService.class);
                    service.putExtra("Id", id);
                    startService(service);
                }
                finish();
            }
        });
    }
}
