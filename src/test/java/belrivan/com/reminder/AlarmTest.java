/*
 * Tests the path from saving a reminder to its alarm, boot re-arming, and the receiver's rules for
 * re-arming and showing the reminder screen. Helpers run AddReminderService or ReminderReceiver
 * directly, settle the background work, and look up scheduled alarms in Robolectric's shadow
 * AlarmManager by their request code, the note id. Expected times are rebuilt from the current
 * clock; where the code reads the clock itself, the result is bracketed by readings taken before
 * and after.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmTest extends AppTestBase {
    static final long MINUTE = 60 * 1000L;
    /**
     * Same order as Calendar.DAY_OF_WEEK minus one: DAYS[0] is Sunday.
     */
    static final String[] DAYS = {"isSun", "isMonday", "isTue", "isWed", "isThu", "isFri", "isSat"};

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static void runService(Intent intent) throws Exception {
        // Flags 0 and start id 1; settle waits for the service's AsyncTask and anything it posts.
        Robolectric.buildService(AddReminderService.class, intent).create().startCommand(0, 1);
        settle();
    }

    /** The intent that the note's alarm will deliver, or null when it has none. */
    static ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The service and the receiver use the note id as the PendingIntent's request code.
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    static Intent delivered(int id) {
        // Throws when the note has no alarm, so callers use it only where one is expected.
        return shadowOf(alarmOf(id).operation).getSavedIntent();
    }

    static void reminder(long id, String... schedule) throws Exception {
        // Every reminder gets the rows that mark it active; the schedule arguments are further
        // key, value pairs.
        List<String> rows = new ArrayList<>(Arrays.asList("DESC", "Note " + id, "METADATA", "meta " + id, "isReminder", "Y", "STATUS", "ACTIVE"));
        rows.addAll(Arrays.asList(schedule));
        store(id, rows.toArray(new String[0]));
    }

    static void fire(int id, boolean isSpecificDay, long scheduleTime, int frequency) throws Exception {
        // Builds the same extras AddReminderService puts on the alarm intent.
        new ReminderReceiver().onReceive(app(), new Intent(app(), ReminderReceiver.class).putExtra("requestCode", id)
                .putExtra("isSpecificDay", isSpecificDay).putExtra("scheduleTime", scheduleTime).putExtra("scheduleFrequency", frequency));
        settle();
    }

    static Calendar at(int daysFromToday, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, daysFromToday);
        // Re-setting every field clears the seconds; adding the days first lets month and year
        // roll over.
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), hour, minute, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    static void assertBetween(long from, long to, long actual) {
        assertTrue(actual + " not in " + from + ".." + to, from <= actual && actual <= to);
    }

    @Test
    public void savedReminderGetsItsAlarmAndFiringItReArmsTheNextDay() throws Exception {
        CreateReminderActivity editor = EditorTest.open(new Intent());
        EditorTest.chooseSchedule(editor, set -> {
            set.findViewById(R.id.everyday).performClick();
            EditorTest.pickTime(set, 23, 59);
        });
        EditorTest.save(editor, "Sleep");
        runService(shadowOf(app()).getNextStartedService());

        Calendar next = at(0, 23, 59);
        // Mirrors the service: 23:59 today, or tomorrow if that time has passed.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }
        ScheduledAlarm alarm = alarmOf(1);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
        Intent intent = delivered(1);
        assertEquals(ReminderReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("requestCode", 0));
        assertFalse(intent.getBooleanExtra("isSpecificDay", true));
        assertEquals(next.getTimeInMillis(), intent.getLongExtra("scheduleTime", 0));
        assertEquals(0, intent.getIntExtra("scheduleFrequency", -1));

        // Delivering the alarm's own intent re-arms it one day later, since the schedule is a
        // weekday one without repeat.
        new ReminderReceiver().onReceive(app(), intent);
        settle();
        next.add(Calendar.DATE, 1);
        assertEquals(next.getTimeInMillis(), alarmOf(1).triggerAtTime);
        assertEquals(next.getTimeInMillis(), delivered(1).getLongExtra("scheduleTime", 0));
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Sleep", shown.getStringExtra("DESC"));
        // Choosing everyday sets all seven days, so the stored description lists them all.
        assertTrue(shown.getStringExtra("METADATA").endsWith("Reminder: Sun Mon Tue Wed Thu Fri Sat, 11:59 PM"));
        assertEquals(1, shown.getIntExtra("ID", 0));
    }

    @Test
    public void bootArmsEveryActiveReminderByItsSchedule() throws Exception {
        Calendar tomorrow = at(1, 8, 0);
        // Stored months are one-based, hence the plus one.
        String year = "" + tomorrow.get(Calendar.YEAR), month = "" + (tomorrow.get(Calendar.MONTH) + 1), date = "" + tomorrow.get(Calendar.DATE);
        Calendar today = Calendar.getInstance();
        // Cases: 1 weekday at 7:15; 2 repeat index 1, 15 minutes; 3 tomorrow at 8:00; 4 today with
        // repeat index 3, 60 minutes; 5 tomorrow with repeat index 1.
        reminder(1, "isMonday", "Y", "selectedhr", "7", "selectedMin", "15");
        reminder(2, "isFri", "Y", "repeatAfter", "1");
        reminder(3, "year", year, "month", month, "date", date, "selectedhr", "8");
        reminder(4, "year", "" + today.get(Calendar.YEAR), "month", "" + (today.get(Calendar.MONTH) + 1), "date", "" + today.get(Calendar.DATE), "repeatAfter", "3");
        reminder(5, "year", year, "month", month, "date", date, "repeatAfter", "1");
        // An EXPIRED reminder and a plain note get no alarm, which leaves five.
        store(6, "DESC", "Expired", "isReminder", "Y", "STATUS", "EXPIRED", "isMonday", "Y", "selectedhr", "7");
        store(7, "DESC", "Plain note");

        long before = System.currentTimeMillis();
        new ReminderReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app()).getNextStartedService();
        assertTrue(service.getBooleanExtra("BOOT_TRIGGER", false));
        runService(service);
        long after = System.currentTimeMillis();

        assertEquals(5, alarms().getScheduledAlarms().size());
        Calendar seven = at(0, 7, 15);
        if (seven.getTimeInMillis() <= before) {
            seven.add(Calendar.DATE, 1);
        }
        assertEquals(seven.getTimeInMillis(), alarmOf(1).triggerAtTime);
        // A weekday repeat starts from now, so it lands 15 minutes on.
        assertBetween(before + 15 * MINUTE, after + 15 * MINUTE, alarmOf(2).triggerAtTime);
        assertEquals(15, delivered(2).getIntExtra("scheduleFrequency", 0));
        assertEquals(tomorrow.getTimeInMillis(), alarmOf(3).triggerAtTime);
        assertTrue(delivered(3).getBooleanExtra("isSpecificDay", false));
        // Dated today with a repeat also starts from now, 60 minutes on.
        assertBetween(before + 60 * MINUTE, after + 60 * MINUTE, alarmOf(4).triggerAtTime);
        // Dated tomorrow with a repeat starts at that day's midnight, the unset time, plus 15
        // minutes: 00:15.
        assertEquals(at(1, 0, 15).getTimeInMillis(), alarmOf(5).triggerAtTime);
    }

    @Test
    public void firingReArmsByTheReceiversRules() throws Exception {
        long scheduled = at(0, 9, 0).getTimeInMillis();
        long before = System.currentTimeMillis();
        // Cases: weekday without repeat; weekday every 15; dated two days past with repeat; dated
        // now every 30; dated without repeat.
        fire(1, false, scheduled, 0);
        fire(2, false, scheduled, 15);
        fire(3, true, scheduled - 2 * 24 * 60 * MINUTE, 15);
        fire(4, true, System.currentTimeMillis(), 30);
        fire(5, true, scheduled, 0);
        long after = System.currentTimeMillis();

        // Expected: the weekday one moves a day, the repeats move on from now, and the past dated
        // repeat and the dated one-off get no new alarm.
        assertEquals(at(1, 9, 0).getTimeInMillis(), alarmOf(1).triggerAtTime);
        assertBetween(before + 15 * MINUTE, after + 15 * MINUTE, alarmOf(2).triggerAtTime);
        assertNull(alarmOf(3));
        assertBetween(before + 30 * MINUTE, after + 30 * MINUTE, delivered(4).getLongExtra("scheduleTime", 0));
        assertNull(alarmOf(5));
    }

    @Test
    public void firingOpensTheReminderScreenOnAMatchingDayOnly() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // today % 7 picks tomorrow's key, wrapping Saturday to Sunday, and today - 1 picks
        // today's.
        reminder(1, DAYS[today % 7], "Y");
        reminder(2, DAYS[today - 1], "Y", "playVoice", "N");
        // isReminder N stops the screen even on a matching day.
        store(3, "DESC", "Cleared", "isReminder", "N", DAYS[today - 1], "Y");
        reminder(4);

        fire(1, false, 0, 15);
        fire(3, false, 0, 15);
        assertNull(shadowOf(app()).getNextStartedActivity());

        fire(2, false, 0, 15);
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals("Note 2", shown.getStringExtra("DESC"));
        assertEquals("meta 2", shown.getStringExtra("METADATA"));
        assertFalse(shown.getBooleanExtra("playVoice", true));
        assertFalse(shown.getBooleanExtra("isSpecificTime", true));
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Expects the keyguard lock to remain enabled after the screen is shown.
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

        // A dated alarm opens the screen regardless of weekday flags, of which note 4 has none.
        fire(4, true, 0, 0);
        shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(4, shown.getIntExtra("ID", 0));
        assertTrue(shown.getBooleanExtra("isSpecificDay", false) && shown.getBooleanExtra("isSpecificTime", false));
    }
}
