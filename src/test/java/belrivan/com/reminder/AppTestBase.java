package belrivan.com.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Runs the app in Robolectric; each test starts with a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void closeDatabase() {
        AppDatabase db = ReflectionHelpers.getStaticField(DatabaseHolder.class, "database");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "database", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the AsyncTask work and what it posts to the main looper run to the end. */
    static void settle() throws Exception {
        for (int round = 0; round < 4; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Room refuses the main thread, so the test's own database work runs on another. */
    static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    static NoteDao dao() {
        return DatabaseHolder.getDatabase(app()).getNoteDao();
    }

    /** Stores a note as rows of key, value pairs. */
    static void store(long id, String... keyValues) throws Exception {
        final List<Note> rows = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            ReminderHelper.addEntry(rows, id, keyValues[i], keyValues[i + 1]);
        }
        offMain(() -> {
            dao().insert(rows.toArray(new Note[0]));
            return null;
        });
    }

    static String value(long id, String key) throws Exception {
        return offMain(() -> dao().getValue(key, id));
    }

    /** All of a note's rows as key=value, in key order. */
    static String note(long id) throws Exception {
        Map<String, String> rows = new TreeMap<>();
        for (Note row : offMain(() -> dao().getNotes(id))) {
            rows.put(row.getKey(), row.getValue());
        }
        return rows.toString();
    }
}
