package belrivan.com.reminder;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One row of the note table: a single key/value field of the note with this id.
 */
@Entity(tableName = "note", primaryKeys = {"id", "key"})
public class Note {
    private long id;
    @NonNull
    private String key = "";
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
