/*
 * Lazily builds one Room database named tx-db and hands that same instance to every later caller,
 * so only the first caller's context is used.
 */
package belrivan.com.reminder;

import android.content.Context;

import androidx.room.Room;

final class DatabaseHolder {
    private static AppDatabase database;

    public static AppDatabase getDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context, AppDatabase.class, "tx-db").build();
        }
        return database;
    }


}
