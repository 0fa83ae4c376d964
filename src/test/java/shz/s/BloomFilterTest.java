/*
 * Tests BloomFilter sizing by false-positive rate and expected count, and by count alone. It
 * checks that no added key is denied and that the false-positive rate stays near its target. It
 * also covers a very large filter, an empty filter, a zero count that is refused, and a tiny
 * filter that must build fast.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class BloomFilterTest {

    @Test
    void neverDeniesAnAddedKey() {
        BloomFilter filter = BloomFilter.of(0.01, 1000);
        IntStream.range(0, 1000).forEach(i -> filter.add("key" + i));
        assertTrue(IntStream.range(0, 1000).allMatch(i -> filter.exists("key" + i)));
        // With 100,000 probes, the bound of 1500 allows 1.5% against the 1% target.
        long falsePositives = IntStream.range(0, 100_000).filter(i -> filter.exists("other" + i)).count();
        assertTrue(falsePositives < 1500, "false positives " + falsePositives);
        // the hash of a large filter does not overflow
        BloomFilter large = BloomFilter.of(0.01, 10_000_000);
        large.add("abcdefghijklmnopqrst");
        assertTrue(large.exists("abcdefghijklmnopqrst"));

        BloomFilter small = BloomFilter.of(10);
        small.add("a", "b");
        assertTrue(small.exists("a") && small.exists("b"));
        // Nothing was added, so every lookup must be false.
        assertFalse(BloomFilter.of(0.001, 50).exists("a"));
        assertThrows(IllegalArgumentException.class, () -> BloomFilter.of(0));
        // a filter of two bits or fewer is built at once
        assertTimeout(Duration.ofMillis(200), () -> BloomFilter.of(0.5, 1).add("a"));
    }
}
