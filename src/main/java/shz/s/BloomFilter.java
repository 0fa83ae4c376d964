package shz.s;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 简单的布隆过滤器，特别的，本过滤器的hash算法为 seeds[idx] * h + c
 * <ul>
 *     <li>布隆过滤器有两种表现1「不存在(一定不存在)」，2「存在(可能存在)」</li>
 *     <li>意味着它有失误率，当判定某元素不存在时，则元素必定不存在，而判定元素存在时，元素可能存在</li>
 *     <li>当元素过多且失误率低时，可能构建错误</li>
 * </ul>
 */
public class BloomFilter {

    private final int k;
    private final BitSet bitSet;
    private final int[] seeds;
    private final int maxPrime;

    /**
     * @param p 可接受的失误率
     * @param n 可能加入的目标个数
     * @throws IllegalArgumentException 按照指定的失误率和元素个数无法构建布隆过滤器，即bit串长度大于int型上值时抛出
     */
    protected BloomFilter(double p, int n) {
        if(n <= 0) throw new IllegalArgumentException();
        if(p <= 0.0) p = 1.0d / n;
        // k = ceil(m / n * ln2), where m = |n ln p| / (ln2)^2. For p = 0.01 and n = 100:
        // m ≈ 958.5, 958.5 / 100 * 0.693 ≈ 6.64, so k = 7.
        final double m = Math.abs(n * Math.log(p) / Math.pow(Math.log(2d), 2d));
        k = Math.max(1, (int) Math.ceil(m / n * Math.log(2)));
        long bitSize;
        // The bit array holds ceil(m) bits. The size is taken in long so a size past
        // Integer.MAX_VALUE is caught instead of wrapping.
        if((bitSize = (long) Math.ceil(m)) > Integer.MAX_VALUE)
            throw new IllegalArgumentException(String.format("无法构建符合指定失误率%f及元素个数%d的布隆过滤器", p, n));
        bitSet = new BitSet((int) bitSize);
        // Up to 17 hashes share the static SEEDS array. Beyond that, the seeds are extended with
        // the next odd primes after 97.
        seeds = k <= SEEDS.length ? SEEDS : getSeeds(k);
        // maxPrime is the largest prime not above bitSize - 1, which keeps every hash below the
        // bit set's size; 2 at the least.
        maxPrime = getMaxPrime(Math.max((int) bitSize - 1, 2));
    }

    /**
     *
     * @param p 可接受的失误率
     * @param n 可能加入的目标个数
     * @return 布隆过滤器
     */
    public static BloomFilter of(double p, int n) {
        return new BloomFilter(p, n);
    }

    /**
     *
     * @param n 可能加入的目标个数
     * @return 布隆过滤器
     */
    public static BloomFilter of(int n) {
        return new BloomFilter(0.0d, n);
    }

    private static final int[] SEEDS = new int[] {31, 33, 37, 39, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97};

    private int[] getSeeds(final int k) {
        final int[] seeds = new int[k];
        System.arraycopy(SEEDS, 0, seeds, 0, SEEDS.length);
        for(int i = SEEDS.length, p; i < k; i++) {
            p = seeds[i - 1] + 2;
            do
                if(nonPrime(p)) p += 2;
                else break;
            while(true);
            seeds[i] = p;
        }
        return seeds;
    }

    //是合数 返回true
    private boolean nonPrime(int x) {
        if(x == 2) return false;
        if(x < 2 || (x & 1) == 0) return true;
        final double sqrt = Math.sqrt(x);
        for(int i = 3; i <= sqrt; i += 2)
            if((x % i) == 0)
                return true;
        return false;
    }

    private int getMaxPrime(int n) {
        do
            if(nonPrime(n)) n--;
            else break;
        while(true);
        return n;
    }

    private int hash(final String key, final int idx) {
        // Null, empty and all-whitespace keys hash to 0 for every seed, so they all map to bit 0.
        if(key == null || key.length() == 0 || key.chars().parallel().allMatch(Character::isWhitespace)) return 0;
        int h = 0;
        for(char c : key.toCharArray())
            h = (int) (((long) seeds[idx] * h + c) % maxPrime);
        return h;
    }

    public final void add(final String... keys) {
        Arrays.stream(keys).forEach(key -> {
            for(int i = 0; i < k; i++)
                bitSet.set(hash(key, i));
        });
    }

    public final boolean exists(final String key) {
        for(int i = 0; i < k; i++)
            if(!bitSet.get(hash(key, i))) return false;
        return true;
    }

}
