/*
 * Static helpers: formatting an hour and minute as 12-hour clock text, finding a Locale by its
 * display name, and parsing an int with a fallback of 0.
 */
package belrivan.com.reminder;

import java.sql.Time;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utility {

    public static String getTime(int hr, int min)
    {
        // Only the time-of-day fields matter here; for example, 14 and 5 format as "2:05 PM" in an
        // English locale.
        Time tme = new Time(hr,min,0);//seconds by default set to zero
        Format formatter = new SimpleDateFormat("h:mm a");
        return formatter.format(tme);
    }
    public static Locale getLocaleFromString(String localeText) {

        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            // Display names are compared in the default locale, ignoring case; when no name
            // matches, the default locale is returned.
            if (locale.getDisplayName().equalsIgnoreCase(localeText)) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    public static int parseInt(String value) {
        int val=0;
        // Null, empty or unparsable text all yield 0, the same as a real "0".
        if(value!=null && !value.isEmpty()){
            try {
                val= Integer.parseInt(value);
            }catch (Exception ignored){
            }
        }
        return val;
    }
}
