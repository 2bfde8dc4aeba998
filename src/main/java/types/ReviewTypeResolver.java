package types;

/**
 * Enum values that the build stored as ints: an enum constant is its ordinal + 1, 0 is null.
 */
public class ReviewTypeResolver {

    /** The ordinal of a stored enum value (-1 for null). */
    public static int ordinalOf(int value) {
        return value - 1;
    }

    /** Whether two stored enum values are the same constant. */
    public static boolean matches(int first, int second) {
        return first == second;
    }
}
