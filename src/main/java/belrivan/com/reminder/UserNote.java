/*
 * Holds one note as an id plus string fields. Each setKeyValue call overwrites the id and adds or
 * replaces one field. A missing key reads back as an empty string, and equals matches another
 * UserNote or an Integer by id.
 */
package belrivan.com.reminder;

import java.util.HashMap;
import java.util.Map;

public class UserNote{
    private long id;
    private Map<String,String> keyValue = new HashMap<String,String>();

    public long getId() {
        return id;
    }
    public void setKeyValue(long id, String key,String value){
        this.id=id;
        keyValue.put(key, value);
    }
    public String getValueByKey(String key){
        if(keyValue.containsKey(key)){
            return keyValue.get(key);
        }else{
            return "";
        }
    }
    @Override
    public boolean equals(Object obj) {
        // The Integer is widened to long, so an id outside int range never equals any Integer.
        if (obj instanceof Integer && this.getId()==((Integer)obj).intValue()) {
            return true;
        }else if (obj instanceof UserNote && this.getId()==((UserNote)obj).getId()){
            return true;
        }
        return false;
    }
}
