/*
 * Drives MainActivity under Robolectric with notes stored beforehand and checks what a user sees
 * and triggers: the points in the title, the sectioned list with its badges, the row buttons, the
 * survey button and the menu. The start(), rows(), title() and icon() helpers are reused by other
 * tests. started() empties the queue of started activities, so the next getNextStartedActivity()
 * returns only what the following action launched.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

    static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The texts of the list's rows: DESC as the row shows it, then the status badge. */
    static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.allList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null recycled view makes the adapter inflate a fresh row for each position, so the
            // texts reflect its current data.
            View row = list.getAdapter().getView(i, null, list);
            TextView status = (TextView) row.findViewById(R.id.status);
            // Section headers have no status view and get no badge; note rows append theirs, as in
            // "Call mum [REMINDER]".
            rows.add(((TextView) row.findViewById(R.id.description)).getText()
                    + (status == null ? "" : " [" + status.getText() + "]"));
        }
        return rows;
    }

    /** The actions of the activities started so far, newest first. */
    static List<String> started(MainActivity main) {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedActivity() call removes the intent it returns, so the loop ends with
        // the queue empty.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void freshStartShowsPointsAndSectionsAndAsksForExemptions() throws Exception {
        MainActivity main = start();

        // A fresh start shows 20 points and only the two section headers, and counts one launch in
        // the rater preferences. It also starts the settings screens for the battery-optimisation
        // exemption and the overlay permission.
        assertEquals("Reminder app   (Points : 20)", title(main));
        assertEquals(List.of("Upcoming Reminders", "All Notes"), rows(main));
        assertEquals(1, app().getSharedPreferences("reminder-apprater", 0).getLong("launch_count", 0));
        assertTrue(started(main).containsAll(List.of(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION)));
    }

    @Test
    public void storedNotesShowInTheirSectionsWithBadges() throws Exception {
        store(1, "DESC", "A first line longer than thirty characters\nsecond line", "METADATA", "m1");
        store(2, "DESC", "Call mum", "isReminder", "Y", "STATUS", "ACTIVE");
        store(3, "DESC", "Old", "isReminder", "Y", "STATUS", "EXPIRED");

        List<String> rows = rows(start());

        assertEquals("Upcoming Reminders", rows.get(0));
        assertEquals("Call mum [REMINDER]", rows.get(1));
        assertEquals("All Notes", rows.get(2));
        // DESC is cut to its first 30 characters plus "...". The plain note is badged NOTE and the
        // expired reminder EXPIRED, and containsAll leaves their order unchecked.
        assertTrue(rows.containsAll(List.of("A first line longer than thirt... [NOTE]", "Old [EXPIRED]")));
        // There are six rows: two headers, the one active reminder under Upcoming, and all three
        // notes under All Notes, so the active reminder appears twice.
        assertEquals(6, rows.size());
    }

    @Test
    public void rowDeleteAfterConfirmationRemovesTheNote() throws Exception {
        store(1, "DESC", "Buy milk");
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.allList);
        list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("Buy milk", value(1, "DESC"));

        list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(value(1, "DESC"));
        assertEquals(List.of("Upcoming Reminders", "All Notes"), rows(main));
    }

    @Test
    public void rowsStayTappableWhileAResumeReloadsThem() throws Exception {
        store(1, "DESC", "Buy milk");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        CountDownLatch hold = new CountDownLatch(1);
        // The task holds AsyncTask's serial executor until the latch opens, so work queued there
        // by the resume cannot run and the list keeps its earlier rows. The 10-second timeout
        // frees the executor if the latch is never opened.
        AsyncTask.execute(() -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        // Drains the intents started at launch, so the next one read is the one from the row
        // click.
        started(main.get());
        main.pause().resume();
        ((ListView) main.get().findViewById(R.id.allList)).performItemClick(null, 2, 0);
        // Position 2 is the only note, after the two headers; the click opens it with id 1 as the
        // long extra "Id" while the reload is still held back.
        assertEquals(1L, shadowOf(main.get()).getNextStartedActivity().getLongExtra("Id", -1));
        hold.countDown();
        settle();
        assertEquals(List.of("Upcoming Reminders", "All Notes", "Buy milk [NOTE]"), rows(main.get()));
    }

    static int icon(View row) {
        // The drawable's resource id tells play (idle) from pause (speaking) for that row.
        return shadowOf(((ImageView) row.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowPlaySpeaksTheWholeTextAndShareSendsIt() throws Exception {
        store(1, "DESC", "First line\nsecond line", "isReminder", "Y", "STATUS", "ACTIVE");
        MainActivity main = start();
        ListView list = (ListView) main.findViewById(R.id.allList);
        // Position 1 is the active reminder under Upcoming; position 3 is the same note under All
        // Notes.
        View row = list.getAdapter().getView(1, null, list);
        started(main);

        row.findViewById(R.id.play).performClick();
        assertEquals("First line\nsecond line",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        View other = list.getAdapter().getView(3, null, list);
        other.findViewById(R.id.play).performClick();
        // Playing another row resets the first row's icon to play, so one row shows pause; the row
        // view taken earlier is updated too.
        assertEquals(R.drawable.play, icon(row));
        assertEquals(R.drawable.pause, icon(other));

        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("First line\nsecond line\n\nSent via:https://vendor.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void surveyButtonAndACompletedSurvey() throws Exception {
        MainActivity main = start();

        // No survey is served, so a_2.g() calls the not-eligible listener and the activity shows
        // this toast.
        main.findViewById(R.id.pollfish).performClick();
        assertEquals("You are not eligible for the survey", ShadowToast.getTextOfLatestToast());

        // complete(5) passes the completion listener held by a_2 a survey whose a() is 5: the
        // stored total goes from 20 to 25, and the next call takes it to 30.
        b.b.i.a_2.complete(5);
        assertEquals(25, main.getSharedPreferences("BELRIVAN", 0).getLong("future-points", 0));
        // The title rebuilt after a survey has spaces inside the parentheses, unlike the start
        // title, and the assertion matches that text exactly.
        assertEquals("Reminder app   ( Points : 25 )", title(main));
        b.b.i.a_2.complete(5);
        assertEquals(30, main.getSharedPreferences("BELRIVAN", 0).getLong("future-points", 0));
    }

    @Test
    public void menuOpensSettingsMoreAppsAndABugReport() throws Exception {
        MainActivity main = start();
        started(main);
        assertEquals(3, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().size());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        assertEquals("https://developer.example/", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_report_bug);
        // The bug report's started intent carries the email intent in EXTRA_INTENT, typed as an
        // email message and with the support address first in EXTRA_EMAIL.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no activity resolves. The second report therefore finds no mail app, and the activity
        // shows a toast instead.
        shadowOf(app()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_report_bug);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }
}
