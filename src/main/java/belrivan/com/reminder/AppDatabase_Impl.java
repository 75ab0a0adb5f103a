/*
 * Builds the SQLite open helper for the single note table and hands out the data access object.
 * The RoomOpenHelper delegate creates or drops the table, records the opened database and starts
 * invalidation tracking, and on migration checks the on-disk schema against the expected columns.
 * getNoteDao creates one NoteDaoImpl on first use and returns that same object afterwards.
 */
package belrivan.com.reminder;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of AppDatabase: creates the note table, with (id, key) as its primary key
 * so that an INSERT OR REPLACE of a key replaces that key's value, and hands out NoteDaoImpl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile NoteDao _noteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here matches the version in AppDatabase's @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER NOT NULL, `key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`, `key`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `note`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the open database and starting invalidation tracking here ties both to the
        // connection Room has just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, not-null and primary-key position: id is key column 1,
        // key is key column 2, and the nullable value is outside the key.
        _columnsNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNote.put("key", new TableInfo.Column("key", "TEXT", true, 2));
        _columnsNote.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, new HashSet<TableInfo.ForeignKey>(0));
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        // Any difference in columns, types or key order throws here, so a schema change without a
        // matching migration fails when the database opens.
        if (! _infoNote.equals(_existingNote)) {
          throw new IllegalStateException("Migration didn't properly handle note(belrivan.com.reminder.Note).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
      }
    }, "ddcf4a1e69f903a01bc2fa67df26027e", "ddcf4a1e69f903a01bc2fa67df26027e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "note");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `note`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public NoteDao getNoteDao() {
    // Double-checked locking: the volatile field lets the unlocked read see a fully built object,
    // and the second check under the lock stops two threads from creating two DAOs.
    if (_noteDao != null) {
      return _noteDao;
    }
    synchronized(this) {
      if(_noteDao == null) {
        _noteDao = new NoteDaoImpl(this);
      }
      return _noteDao;
    }
  }
}
