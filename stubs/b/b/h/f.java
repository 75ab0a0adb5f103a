// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: the not-eligible listener.
package b.b.h;

public interface f {
    void a();
}
