// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: where the survey button sits.
package b.b.e;

public enum a_2 {
    BOTTOM_LEFT
}
