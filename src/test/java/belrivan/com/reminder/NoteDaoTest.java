/*
 * Runs the note DAO's queries, each through offMain, on notes stored as one row per key under a
 * note id.
 */
package belrivan.com.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

public class NoteDaoTest extends AppTestBase {

    @Test
    public void getMaxIdOfAnEmptyTableIsZero() throws Exception {
        // An empty table gives 0; after the stores, the largest id (7) comes back, not the last
        // one stored.
        assertEquals(0L, (long) offMain(() -> dao().getMaxId()));
        store(7, "DESC", "x");
        store(3, "DESC", "y");
        assertEquals(7L, (long) offMain(() -> dao().getMaxId()));
    }

    @Test
    public void getValueFindsTheNotesKeyAndAnInsertReplacesIt() throws Exception {
        store(1, "DESC", "first", "STATUS", "ACTIVE");
        store(2, "DESC", "other");
        store(1, "DESC", "second");

        assertEquals("second", value(1, "DESC"));
        // Lowercase "status" still finds STATUS, and a key that was never stored gives null.
        assertEquals("ACTIVE", value(1, "status"));
        assertNull(value(1, "HISTORY"));
        // Note 1 has two rows, DESC and STATUS: storing DESC again replaced its value rather than
        // adding a row.
        assertEquals(2, offMain(() -> dao().getNotes(1)).size());
    }

    @Test
    public void activeRemindersLeaveOutExpiredNotesAndPlainNotes() throws Exception {
        store(1, "isReminder", "Y", "STATUS", "ACTIVE");
        store(2, "isReminder", "Y", "STATUS", "EXPIRED");
        store(3, "isReminder", "N", "STATUS", "ACTIVE");
        store(4, "isReminder", "Y");
        store(5, "isReminder", "Y", "STATUS", "ACTIVE");

        // Only notes 1 and 5 are reminders with STATUS ACTIVE, since note 4 has no status; they
        // come back highest id first.
        assertEquals(List.of(5L, 1L), offMain(() -> dao().getActiveReminderIds()));
    }

    @Test
    public void deleteByIdRemovesEveryRowOfThatNoteOnly() throws Exception {
        store(1, "DESC", "gone", "METADATA", "m");
        store(2, "DESC", "kept");
        offMain(() -> {
            dao().deleteById(1);
            return null;
        });

        assertEquals(0, offMain(() -> dao().getNotes(1)).size());
        assertEquals(List.of(2L), offMain(() -> dao().getAllIds()));
    }
}
