package unnamed;

/**
 * A named matcher of int tokens, given as a single value, a pair or the first length values of an
 * array.
 */
public abstract class TokenMatcher {
    public final String name;
    public final int id;

    public TokenMatcher(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public abstract boolean matchesPair(int first, int second);

    public abstract boolean matchesArray(int[] values, int length);

    public abstract boolean matchesSingle(int value);
}
