// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: the survey-completed listener.
package b.b.h;

public interface b_2 {
    void a(b.b.d.a_2 survey);
}
