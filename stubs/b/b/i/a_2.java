// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: the survey service.
// No survey is served here: g() answers through the not-eligible listener, and only a test's own
// call to complete(points) finishes a survey.
package b.b.i;

import android.app.Activity;

public class a_2 {
    private static f params;

    /** The survey settings and listeners. */
    public static class f {
        private b.b.h.b_2 completed;
        private b.b.h.f notEligible;

        public f(String apiKey) {
        }

        public void z(boolean value) {
        }

        public void l(b.b.e.a_2 position) {
        }

        public void A(boolean value) {
        }

        public void s(boolean value) {
        }

        public void d() {
        }

        public void u(b.b.h.b_2 listener) {
            completed = listener;
        }

        public void v(b.b.h.d listener) {
        }

        public void w(b.b.h.f listener) {
            notEligible = listener;
        }
    }

    /** Starts the service for this activity with these settings. */
    public static void e(Activity activity, f settings) {
        params = settings;
    }

    /** Shows a survey: none is served here, so the user is not eligible. */
    public static void g() {
        if (params != null && params.notEligible != null) {
            params.notEligible.a();
        }
    }

    /** For tests only: completes a survey worth the given points. */
    public static void complete(int points) {
        params.completed.a(new b.b.d.a_2(points));
    }
}
