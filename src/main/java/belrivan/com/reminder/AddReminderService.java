/*
 * Arms one exact wake-up alarm per reminder note from its stored schedule rows. onStartCommand
 * moves the database work to a background thread, gathers either one note id or, at boot, the ids
 * getActiveReminderIds returns, and calls setAlarm for each before stopping. setAlarm parses hour,
 * minute, repeat index and optional date, computes the first trigger, and registers a broadcast to
 * ReminderReceiver whose extras carry what the receiver needs to re-arm.
 */
package belrivan.com.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Sets the first alarm of a reminder: of the note whose id comes as the extra "Id", or after boot
 * (extra BOOT_TRIGGER) of every active reminder. ReminderReceiver re-arms each alarm as it fires.
 */
public class AddReminderService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Room refuses queries on the main thread, so all database reads run on the AsyncTask
        // pool.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                NoteDao dao = DatabaseHolder.getDatabase(getApplicationContext()).getNoteDao();
                List<Long> ids = intent.getBooleanExtra("BOOT_TRIGGER", false) ? dao.getActiveReminderIds()
                        : Collections.singletonList(intent.getLongExtra("Id", -1));
                for (long id : ids) {
                    setAlarm(dao, id);
                }
                // stopSelf with startId stops the service only if no later start command has
                // arrived since, so a second request still in flight keeps it running.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void setAlarm(NoteDao dao, long id) {
        int hour = LocaleTimeUtil.parseIntSafe(dao.getValue("selectedhr", id));
        int minute = LocaleTimeUtil.parseIntSafe(dao.getValue("selectedMin", id));
        int repeatAfter = LocaleTimeUtil.parseIntSafe(dao.getValue("repeatAfter", id));
        int year = LocaleTimeUtil.parseIntSafe(dao.getValue("year", id));
        // SetReminderActivity keeps months one-based, Calendar zero-based.
        int month = LocaleTimeUtil.parseIntSafe(dao.getValue("month", id));
        int date = LocaleTimeUtil.parseIntSafe(dao.getValue("date", id));
        // All three date parts zero marks a weekday schedule; any nonzero part marks a dated one.
        boolean isSpecificDay = year != 0 || month != 0 || date != 0;
        // repeatAfter indexes repeat_minutes, the repeat interval in minutes; the tests map index
        // 1 to 15 and index 3 to 60, and a frequency of 0 selects the time-of-day branch below.
        int frequency = getResources().getIntArray(R.array.repeat_minutes)[repeatAfter];

        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        if (isSpecificDay) {
            at.set(year, month - 1, date, hour, minute, 0);
        } else {
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
        }
        // Calendar.getInstance carries the current milliseconds, so they are cleared to make the
        // trigger land exactly on the minute.
        at.set(Calendar.MILLISECOND, 0);
        long scheduleTime;
        if (frequency == 0) {
            // A time on weekdays fires at its next hr:min.
            if (!isSpecificDay && !at.after(now)) {
                // Example: a 7:15 weekday reminder saved at 10:00 is set for 7:15 tomorrow; a
                // dated reminder is not moved even when its time has passed.
                at.add(Calendar.DATE, 1);
            }
            scheduleTime = at.getTimeInMillis();
        } else {
            // A repeat starts from now, or from the start of a date other than today.
            boolean today = at.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && at.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            // Example: a date tomorrow with no time set and frequency 15 starts at that midnight
            // plus 15 minutes, 00:15 tomorrow; a dated reminder for today with frequency 60 fires
            // 60 minutes from now.
            scheduleTime = (isSpecificDay && !today ? at : now).getTimeInMillis() + frequency * 60 * 1000L;
        }

        Intent alarm = new Intent(this, ReminderReceiver.class);
        alarm.putExtra("requestCode", (int) id);
        alarm.putExtra("isSpecificDay", isSpecificDay);
        alarm.putExtra("scheduleTime", scheduleTime);
        alarm.putExtra("scheduleFrequency", frequency);
        // The note id is the request code, so each note has its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and AlarmManager replaces
        // any alarm already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
        } else {
            // From Android M the exact, idle-allowed call is used so the alarm still fires on time
            // while the device dozes.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
