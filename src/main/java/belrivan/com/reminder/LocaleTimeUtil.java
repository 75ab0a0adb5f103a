package belrivan.com.reminder;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocaleTimeUtil {

    /**
     * Matches case-insensitively against display names, the form SpeechPlayer stores, and falls
     * back to the default locale for unknown names.
     */
    public static Locale toLocale(String value) {

        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayName().equalsIgnoreCase(value)) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    public static String formatTime(int hour, int minute) {
        Time time = new Time(hour, minute, 0);
        // For example, 14 and 5 give 2:05 PM in an English default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(time);
    }

    /**
     * Null, empty or non-numeric input such as 12a returns 0, the same result as the text 0.
     */
    public static int parseIntSafe(String value) {
        if (value == null || value.isEmpty())
            return 0;
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

}
