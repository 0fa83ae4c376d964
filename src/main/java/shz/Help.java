package shz;

/**
 * Layout helpers
 */
public final class Help {

    private Help() {
        throw new IllegalStateException();
    }

    /**
     * Lays count square cells row by row on a w*h canvas. The side is the largest divisor of
     * gcd(w, h), at least min, at which all cells fit, so the cells tile the canvas; failing that,
     * the largest side at least min that fits; failing that, min itself, and the height grows past
     * h. With cut the canvas keeps only whole cells and the used rows.
     *
     * @return {width, height, side}
     */
    public static int[] whAndGcd(int w, int h, int count, int min, boolean cut) {
        min = Math.max(min, 1);
        int g = gcd(w, h), side = 0;
        for (int s = g; side == 0 && s >= min; s--)
            if (g % s == 0 && fits(w, h, count, s)) side = s;
        for (int s = Math.min(w, h); side == 0 && s >= min; s--)
            if (fits(w, h, count, s)) side = s;
        if (side == 0) side = min;
        int cols = Math.max(w / side, 1), height = Math.max((count + cols - 1) / cols, 1) * side;
        return new int[]{cut ? cols * side : w, cut || height > h ? height : h, side};
    }

    private static boolean fits(int w, int h, int count, int side) {
        return (long) (w / side) * (h / side) >= count;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
