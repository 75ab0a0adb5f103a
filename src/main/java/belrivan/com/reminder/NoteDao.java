/*
 * Database operations on notes stored as rows of id, key and value, with several keys per note id.
 */
package belrivan.com.reminder;

import java.util.List;

public interface NoteDao {

    String getValue(String key, long id);

    List<Note> getNotes(long id);

    List<Long> getActiveReminderIds();

    long getMaxId();

    void insert(Note... notes);

    void deleteById(long id);

    List<Long> getAllIds();
}
