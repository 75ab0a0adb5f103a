/*
 * Holds one note's id and its key-value map. setEntry adds one key per call, and getValue gives an
 * empty string for unset keys.
 */
package belrivan.com.reminder;

import java.util.HashMap;
import java.util.Map;

public class NoteRecord {
    private long id;
    private Map<String, String> values = new HashMap<>();

    public long getId() {
        return id;
    }

    public String getValue(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }

        return "";
    }

    public void setEntry(long id, String key, String value) {
        this.id = id;
        values.put(key, value);
    }

    /**
     * Matches by id alone, or against an Integer equal to the id.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Integer && this.getId() == (Integer) obj) {
            return true;
        }
        if (obj instanceof NoteRecord && this.getId() == ((NoteRecord) obj).getId()) {
            return true;
        }
        return false;
    }
}
