/*
 * Shows the main screen: a toolbar titled with a points total from the private BELRIVAN
 * preferences, a button that opens the note editor, and a list of note rows. onCreate builds the
 * views around a single placeholder row. On Android 6.0 and later it also opens the
 * battery-optimization and overlay-permission screens whenever the app lacks those exemptions.
 * Each onResume passes a configured b.b.i.a_2.f, whose completion callback adds to the stored
 * points, to b.b.i.a_2.e. It then reloads every row from the database on a background thread and
 * swaps them into the shared sections list on the UI thread.
 */
package belrivan.com.reminder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Serves the list view both as its adapter and as its row-click listener; each reload notifies
     * it after sections is replaced.
     */
    NoteListAdapter adapter;
    /**
     * Backing list handed to the adapter; it is only changed on the UI thread, first with the
     * placeholder row and then by each reload.
     */
    List<NoteRecord> sections;
    /**
     * Created in onCreate, recreated in onResume only if null, and shut down in onDestroy.
     */
    SpeechPlayer speechPlayer;
    private FirebaseAnalytics analytics;
    /**
     * Kept as a field so the callback registered in onResume can rewrite the title with the new
     * points.
     */
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppRater.recordLaunch(this);
        analytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences sharedPreferences = this.getSharedPreferences(
                "BELRIVAN", Context.MODE_PRIVATE);

       // A missing key yields 20, so a first launch shows 20 points; the callback in onResume
       // reads the same key with the same default.
       long future_points = sharedPreferences.getLong("future-points", 20);

        toolbar.setTitle("Reminder app " + "  (Points : " + String.valueOf(future_points) + ")");

        setSupportActionBar(toolbar);

        FloatingActionButton addNote = (FloatingActionButton) findViewById(R.id.fab);

        FloatingActionButton pollfish = (FloatingActionButton) findViewById(R.id.pollfish);
        pollfish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.b.i.a_2.g();
            }
        });
        // Logs a select-content analytics event with item id 1, then opens the editor without an
        // Id extra, unlike the edit button in ReminderActivity, which passes the note id.
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle selectContent = new Bundle();
                selectContent.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                selectContent.putString(FirebaseAnalytics.Param.ITEM_NAME, "Create new");
                selectContent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "New note or reminder");

                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, selectContent);

                Intent intent = new Intent(MainActivity.this, CreateReminderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ListView lv = (ListView) findViewById(R.id.allList);

        // Starts with one header-style row, id -1 under key DESC, so the list is not empty before
        // the first reload in onResume replaces it.
        sections = new ArrayList<NoteRecord>();
        NoteRecord record = new NoteRecord();
        record.setEntry(-1, "DESC", "No notes or reminders");
        sections.add(record);
        speechPlayer = new SpeechPlayer();
        speechPlayer.init(this);

        adapter = new NoteListAdapter(this, R.layout.layout_allnotes_list, sections, speechPlayer);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(adapter);

        // for android 6.0 and above

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //For battery optimization

            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            // The request is made only while the app is not exempt, so the settings screen
            // reappears on every onCreate until the user allows it.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }

            //overlay permission
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speechPlayer.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true, including ids that match no branch, so each selected item is
        // reported as handled.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            return true;
        }
        else if (id == R.id.action_more_apps) {
            // Any exception from starting the browser is swallowed, so a device without one just
            // ignores the tap.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://developer.example/"));
                startActivity(i);
            } catch (Exception e) {
            }
            return true;
        }

        else if ( id == R.id.action_report_bug) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The rfc822 type aims the chooser at mail apps; an ActivityNotFoundException from
            // starting it becomes a toast instead of a crash.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Reminder app");
            i.putExtra(Intent.EXTRA_TEXT, "Hi developer, \n");
            try {
                startActivity(Intent.createChooser(i, "Choose Gmail or Mail"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Opens the same preferences file as onCreate; both values are final so the callback below
        // can read and write them after onResume returns.
        final SharedPreferences sharedPreferences = this.getSharedPreferences(
                "BELRIVAN", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        b.b.i.a_2.f params = new b.b.i.a_2.f("YOUR_API_KEY");
        params.z(true);
        params.l(b.b.e.a_2.BOTTOM_LEFT);
        params.A(true);
        params.s(true);
        params.d();
        // Adds the value returned by a() on the callback argument to the stored points, saves the
        // sum and shows it in the title. Example: stored 20 and a() returning 5 give 25.
        params.u(new b.b.h.b_2() {
            @Override
            public void a(b.b.d.a_2 survey) {
                Toast.makeText(MainActivity.this, "Survey Completed", Toast.LENGTH_SHORT).show();

                long future_points = sharedPreferences.getLong("future-points", 20);
                long updated_points = future_points + survey.a();

                editor.putLong("future-points", updated_points);

                editor.apply();

                toolbar.setTitle("Reminder app " + "  ( Points : " + String.valueOf(updated_points) + " )");
            }
        });
        params.v(new b.b.h.d() {
            @Override
            public void a(b.b.d.a_2 survey) {
            }
        });
        params.w(new b.b.h.f() {
            @Override
            public void a() {
                // User is not eligible for the survey.
                Toast.makeText(MainActivity.this, "You are not eligible for the survey", Toast.LENGTH_LONG).show();

            }
        });
        // Runs on every resume, after all three callbacks are set on params, with this activity as
        // the context.
        b.b.i.a_2.e(this, params);

        // Only creates a player when the field is null, so a resume right after onCreate keeps the
        // existing one.
        if(speechPlayer == null) {
            speechPlayer = new SpeechPlayer();
            speechPlayer.init(this);
        }

        // The rows are gathered off the UI thread and swapped in on it, so the list never changes
        // under the view. Clearing there removes the placeholder and keeps repeated resumes from
        // duplicating rows.
       AsyncTask.execute(new Runnable() {
           @Override
           public void run() {

                   // Rows collect in a new local list, so sections stays untouched until the
                   // UI-thread swap below.
                   final List<NoteRecord> loaded = new ArrayList<NoteRecord>();
                   AppDatabase db = DatabaseHolder.getDatabase(getApplicationContext());

                   // Resulting order: the Upcoming Reminders header, one row per active reminder
                   // id, the All Notes header, then one row per id from getAllIds. Example:
                   // reminder ids [7] and all ids [3, 7] give five rows.
                   List<Long> ids = db.getNoteDao().getAllIds();

                   List<Long> existingReminders = db.getNoteDao().getActiveReminderIds();
                   NoteRecord record;

                   record = new NoteRecord();
                   record.setEntry(-1, "DESC", "Upcoming Reminders");
                   loaded.add(record);

                   for (long id : existingReminders) {

                       // All key-value notes stored for an id go into a single record through
                       // setEntry, one call per note.
                       List<Note> notes = db.getNoteDao().getNotes(id);
                       record = new NoteRecord();

                       for (Note note : notes) {
                           record.setEntry(id, note.getKey(), note.getValue());
                       }
                       loaded.add(record);
                   }

                   record = new NoteRecord();
                   record.setEntry(-1, "DESC", "All Notes");
                   loaded.add(record);

                   for (long id : ids) {

                       List<Note> notes = db.getNoteDao().getNotes(id);
                       record = new NoteRecord();

                       for (Note note : notes) {
                           record.setEntry(id, note.getKey(), note.getValue());
                       }
                       loaded.add(record);
                   }

                   // The list is changed and the adapter notified on the UI thread.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           sections.clear();
                           sections.addAll(loaded);
                           adapter.notifyDataSetChanged();
                       }
                   });
               }

       });

    }

}
