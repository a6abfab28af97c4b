/*
 * Builds a family's constants from its size in SIZES and gets a constant's wire value by
 * subtracting one; values, codeOf and matches are thin wrappers.
 */
package enums;

/**
 * Enum helpers for the service's enum families: the constants of a family are 1..size, and the
 * value sent on the wire for constant n is n - 1.
 */
public final class ValueEnum {
    private static final int[] SIZES = {0, 2, 2, 3, 4, 4};

    private ValueEnum() {}

    public static int[] getValues(int family) {
        // A family outside 0..5 throws ArrayIndexOutOfBoundsException. Family 3 has size 3 and
        // gives {1, 2, 3}, and family 0 gives an empty array.
        int[] values = new int[SIZES[family]];
        for (int i = 0; i < values.length; i++) values[i] = i + 1;
        return values;
    }

    public static int[] values(int family) {
        return getValues(family);
    }

    /** The constants 1..size of a family of the given size. */
    public static int[] slots(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) values[i] = i + 1;
        return values;
    }

    public static int getValue(int constant) {
        // For example, constant 3 is sent as 2.
        return constant - 1;
    }

    public static int codeOf(int constant) {
        return getValue(constant);
    }

    public static boolean matches(int constant, int other) {
        return constant == other;
    }
}
