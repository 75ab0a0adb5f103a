// Stand-in for the survey SDK's obfuscated types, under the names MainActivity calls: a survey; a() is its points.
package b.b.d;

public class a_2 {
    private final int points;

    public a_2(int points) {
        this.points = points;
    }

    public int a() {
        return points;
    }
}
