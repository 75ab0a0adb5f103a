/*
 * Writes and clears reminder data for a note. addEntry builds each change as a list of id, key,
 * value rows, one insert call stores it, and the code relies on insert replacing earlier rows.
 * Alarm cancellation finds the broadcast PendingIntent by its ReminderReceiver intent, with the
 * note id as request code. Every method touches the database, so callers must run off the main
 * thread, as DeleteTask does.
 */
package belrivan.com.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderHelper {
    public static void addHistory(Activity activity, long noteId, boolean status) {
        AppDatabase db = DatabaseHolder.getDatabase(activity);
        List<Note> entries = new ArrayList();
        String format="dd MMM yy hh:mm a";
        String today = new SimpleDateFormat(format).format(Calendar.getInstance().getTime());
        // Each entry is a timestamp, a hyphen and Y or N, the format HistoryAdapter splits.
        // Entries are joined with commas, so an existing A-Y plus a new B-N becomes A-Y,B-N.
        today = today + "-" + (status ? "Y" : "N");
        String history = db.getNoteDao().getValue("HISTORY", noteId);
        if (history == null || history.isEmpty()) {
            history = today;
        } else {
            history = history + "," + today;
        }
        addEntry(entries, noteId, "HISTORY", history);
        db.getNoteDao().insert(entries.toArray(new Note[entries.size()]));
    }

    public static void clearReminder(Activity activity, long noteId) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, ReminderReceiver.class);

        // Rebuilding the same intent and request code yields a PendingIntent matching the
        // scheduled one, so both cancel calls target that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, (int) noteId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
        List<Note> entries = new ArrayList();
        String format="dd MMM yy";
        String today = new SimpleDateFormat(format).format(Calendar.getInstance().getTime());
        // Resets the note to a plain note by overwriting the reminder flag and every weekday flag
        // with N, and the time and date fields with 0.
        addEntry(entries, noteId, "METADATA", "Updated on: " + today + " No Reminder");
        addEntry(entries, noteId, "isReminder", "N");
        addEntry(entries, noteId, "isMonday", "N");
        addEntry(entries, noteId, "isTue", "N");
        addEntry(entries, noteId, "isWed", "N");
        addEntry(entries, noteId, "isThu", "N");
        addEntry(entries, noteId, "isFri", "N");
        addEntry(entries, noteId, "isSat", "N");
        addEntry(entries, noteId, "isSun", "N");
        addEntry(entries, noteId, "selectedhr", String.valueOf(0));
        addEntry(entries, noteId, "selectedMin", String.valueOf(0));
        addEntry(entries, noteId, "repeatAfter", String.valueOf(0));
        addEntry(entries, noteId, "year", String.valueOf(0));
        addEntry(entries, noteId, "month", String.valueOf(0));
        addEntry(entries, noteId, "date", String.valueOf(0));
        DatabaseHolder.getDatabase(activity).getNoteDao().insert(entries.toArray(new Note[entries.size()]));
    }

    public static void deleteReminder(Activity activity, long noteId) {
        AppDatabase db = DatabaseHolder.getDatabase(activity);
        // The alarm is cancelled before the rows go, and deleteById right after removes the reset
        // rows that clearReminder wrote.
        clearReminder(activity, noteId);
        db.getNoteDao().deleteById(noteId);
    }
    public static void deleteReminderAndFinish(Activity activity, long noteId) {
        AppDatabase db = DatabaseHolder.getDatabase(activity);
        clearReminder(activity, noteId);
        db.getNoteDao().deleteById(noteId);
        activity.finish();
    }
    static void addEntry(List<Note> entries, long noteId, String key, String value) {
        Note entry = new Note();
        entry.setId(noteId);
        entry.setKey(key);
        entry.setValue(value);
        entries.add(entry);
    }

    public static void markExpired(Activity activity, long noteId) {
        List<Note> entries = new ArrayList();
        // An EXPIRED status drops the note from getActiveReminderIds and shows the red badge in
        // the list.
        addEntry(entries, noteId, "STATUS", "EXPIRED");
        DatabaseHolder.getDatabase(activity).getNoteDao().insert(entries.toArray(new Note[entries.size()]));
    }
}
