package shz;

/**
 * Shared constants.
 */
public final class Constant {

    private Constant() {
        throw new IllegalStateException();
    }

    /**
     * The sixteen hex digits, lower case, indexed by their value
     */
    public static final char[] ARRAY_16 = "0123456789abcdef".toCharArray();
}
