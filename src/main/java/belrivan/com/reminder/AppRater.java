/*
 * Counts launches and records the first launch time in private preferences; each call increments
 * the stored count and commits both values in one synchronous write.
 */
package belrivan.com.reminder;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {

	public static void recordLaunch(Context baseContext) {
		SharedPreferences sharedPreferences =
				baseContext.getSharedPreferences(
						"reminder-apprater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =
				sharedPreferences.edit();
		long launchCount =
				sharedPreferences.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long dateFirstLaunch =
				sharedPreferences.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so the timestamp is written only
		// once.
		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", dateFirstLaunch);
		}

		editor.commit();
	}
}
