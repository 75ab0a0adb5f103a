/*
 * Handles the boot-completed broadcast and reminder alarm broadcasts. After boot it starts
 * AddReminderService with BOOT_TRIGGER set; any other broadcast is treated as an alarm whose
 * extras carry the note id, scheduled time and repeat frequency in minutes. On a background thread
 * it reads the note's flags from the database and schedules the next alarm through scheduleAlarm.
 * It then opens ReminderActivity when the note is a reminder that either has a specific day or is
 * enabled for today's weekday.
 */
package belrivan.com.reminder;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("OnRecieve", "Caled");

        String IS_AFTER_BOOT = "BOOT_TRIGGER";

        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
            Intent service = new Intent(context, AddReminderService.class);
            service.putExtra(IS_AFTER_BOOT,true);
            context.startService(service);
        }
        else {

            // Serves as the note id for every lookup, as the ID passed to the alert and as the
            // PendingIntent request code, so a new alarm for the same note replaces its pending
            // one.
            final int requestCode = intent.getIntExtra("requestCode", 0);
            final boolean isSpecificDay = intent.getBooleanExtra("isSpecificDay", false);
            final long scheduledAt = intent.getLongExtra("scheduleTime", 0);
            // Minutes between repeats; 0 means no interval repeat.
            final int frequency = intent.getIntExtra("scheduleFrequency", 0);

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    AppDatabase db = DatabaseHolder.getDatabase(context);
                    String value = db.getNoteDao().getValue("DESC", requestCode);
                    String metadata = db.getNoteDao().getValue("METADATA", requestCode);
                    // Flags are stored as strings: only an exact Y counts as true, while playVoice
                    // stays true unless stored as exactly N, so a missing value keeps voice on.
                    boolean isReminder = "Y".equals(db.getNoteDao().getValue("isReminder", requestCode));
                    boolean isMonday = "Y".equals(db.getNoteDao().getValue("isMonday", requestCode));
                    boolean isTue = "Y".equals(db.getNoteDao().getValue("isTue", requestCode));
                    boolean isWed = "Y".equals(db.getNoteDao().getValue("isWed", requestCode));
                    boolean isThu = "Y".equals(db.getNoteDao().getValue("isThu", requestCode));
                    boolean isFri = "Y".equals(db.getNoteDao().getValue("isFri", requestCode));
                    boolean isSat = "Y".equals(db.getNoteDao().getValue("isSat", requestCode));
                    boolean isSun = "Y".equals(db.getNoteDao().getValue("isSun", requestCode));
                    boolean playVoice = !"N".equals(db.getNoteDao().getValue("playVoice", requestCode));

                    // The next alarm is set before the weekday check, so a daily reminder keeps
                    // rescheduling on days it does not show.
                    scheduleAlarm(context, intent, requestCode, isSpecificDay, scheduledAt, frequency);


                    Calendar calendar = Calendar.getInstance();
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Example: on a Wednesday a note with isWed and isReminder both Y shows; with
                    // isSpecificDay true the weekday flags are ignored; any isReminder other than
                    // Y never shows.
                    if ((isSpecificDay || (dayOfWeek == Calendar.SUNDAY && isSun)
                            || (dayOfWeek == Calendar.MONDAY && isMonday)
                            || (dayOfWeek == Calendar.TUESDAY && isTue)
                            || (dayOfWeek == Calendar.WEDNESDAY && isWed)
                            || (dayOfWeek == Calendar.THURSDAY && isThu)
                            || (dayOfWeek == Calendar.FRIDAY && isFri)
                            || (dayOfWeek == Calendar.SATURDAY && isSat)) && isReminder) {
                        if (pm != null) {
                            // Holds the screen on and the keyguard off just long enough to
                            // launch the alert. The alert's window flags keep it on and over the
                            // lock screen after both are released.
                            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "reminder");
                            wakeLock.acquire();
                            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("TAG");
                            kl.disableKeyguard();
                            Intent reminderIntent = new Intent(context, ReminderActivity.class);
                            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            reminderIntent.putExtra("DESC", value);
                            reminderIntent.putExtra("ID", requestCode);
                            reminderIntent.putExtra("METADATA", metadata);
                            reminderIntent.putExtra("isSpecificDay", isSpecificDay);
                            // Not stored: frequency 0 counts as a fixed time, which the alert
                            // combines with isSpecificDay to mark the reminder expired.
                            reminderIntent.putExtra("isSpecificTime",frequency == 0);
                            reminderIntent.putExtra("playVoice",playVoice);
                            context.startActivity(reminderIntent);
                            kl.reenableKeyguard();
                            wakeLock.release();
                        }
                    }
                }
            });
        }
    }

    // Extras are captured when the PendingIntent is created, so it is built after they are set.
    private void scheduleAlarm(Context context, Intent intent, int requestCode, boolean isSpecificDay, long scheduledAt, int frequency) {

        int api = Build.VERSION.SDK_INT;

        // A specific day with frequency 0 fires once, so no further alarm is set.
        if (isSpecificDay && frequency == 0) return;

        // Fixed daily time: the next alarm is one calendar day after the scheduled time, not after
        // now, so 08:00 stays 08:00 the next day even when delivery was late.
        if (!isSpecificDay && frequency == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent newIntent = new Intent(context, ReminderReceiver.class);
            // Copies every incoming extra, so requestCode, isSpecificDay and frequency carry over;
            // only scheduleTime is replaced.
            newIntent.putExtras(intent);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(scheduledAt);
            calendar.add(Calendar.DATE, 1);
            newIntent.putExtra("scheduleTime", calendar.getTimeInMillis());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Before Android 6.0 plain set is used; from 6.0 setExactAndAllowWhileIdle also fires
            // while the device is idle.
            if (api < Build.VERSION_CODES.M) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else if ((!isSpecificDay && frequency != 0) || (isSpecificDay && frequency != 0)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent newIntent = new Intent(context, ReminderReceiver.class);
            newIntent.putExtras(intent);

            if (isSpecificDay && frequency != 0) {
                Calendar scheduledCalendar = Calendar.getInstance();
                scheduledCalendar.setTimeInMillis(scheduledAt);

                // Repeats continue only when the scheduleTime extra falls on today's day of month;
                // month and year are not compared. Each repeat stores its own target time there,
                // so the check is against the alarm just received, not the first one.
                int scheduledDay = scheduledCalendar.get(Calendar.DAY_OF_MONTH);
                int calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                if (scheduledDay != calendarDay) return;
                // The next alarm is frequency minutes after now, not after the scheduled time, so
                // a late delivery shifts later repeats. Example: frequency 15 at 10:02 gives
                // 10:17.
                long millis = Calendar.getInstance().getTimeInMillis() + frequency * 60 * 1000;
                newIntent.putExtra("scheduleTime", millis);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (api < Build.VERSION_CODES.M) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                }
            } else if (!isSpecificDay && frequency != 0) {

                // Same interval without the day check, so from here these repeats continue on
                // every alarm.
                long millis = Calendar.getInstance().getTimeInMillis() + frequency * 60 * 1000;
                newIntent.putExtra("scheduleTime", millis);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (api < Build.VERSION_CODES.M) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                }
            }
        }
    }

}
