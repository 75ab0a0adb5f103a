// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: the survey-received listener.
package b.b.h;

public interface d {
    void a(b.b.d.a_2 survey);
}
