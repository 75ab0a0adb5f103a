package belrivan.com.reminder;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The "tx-db" database. Room.databaseBuilder loads its implementation, AppDatabase_Impl, by name.
 */
@Database(entities = {Note.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract NoteDao getNoteDao();
}
