/*
 * Drives EtlHelp.execute, which pulls items from a supplier until an end test matches and hands
 * them to a consumer as lists. The tests check several things: kept items arrive complete and in
 * order, and no batch is larger than fetchSize, even when the producer finishes while the consumer
 * is still busy. The short form must stop at the first null. A supplier exception must reach the
 * caller as PRException, after the items read before it were delivered.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import shz.p.PRException;

class EtlHelpTest {

    @Test
    void deliversEveryKeptItemInBatches() {
        // The sizes cover one item per batch, many full batches, and a fetchSize larger than the
        // 2000 kept items; the iterator's null ends the run through Objects::isNull.
        for (int fetchSize : new int[]{1, 50, 5000}) {
            Iterator<Integer> it = IntStream.range(0, 3000).iterator();
            List<List<Integer>> batches = new ArrayList<>();
            // assertTimeoutPreemptively runs the call on another thread and fails it after 30
            // seconds, so a stalled handoff between producer and consumer fails instead of hanging
            // the build.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> EtlHelp.execute(() -> it.hasNext() ? it.next() : null,
                    b -> batches.add(new ArrayList<>(b)), i -> i % 3 != 0, Objects::isNull, fetchSize));
            List<Integer> all = batches.stream().flatMap(List::stream).collect(Collectors.toList());
            // Comparing lists, not sets, proves both that multiples of 3 were dropped and that
            // order survived batching.
            assertEquals(IntStream.range(0, 3000).filter(i -> i % 3 != 0).boxed().collect(Collectors.toList()), all);
            assertTrue(batches.stream().allMatch(b -> b.size() <= fetchSize));
        }
        // the items left when the producer ends come in batches of fetchSize too
        Iterator<Integer> twenty = IntStream.range(0, 20).iterator();
        List<Integer> sizes = new ArrayList<>();
        EtlHelp.execute(() -> twenty.hasNext() ? twenty.next() : null, b -> {
            sizes.add(b.size());
            // Parking 20 ms per batch keeps the consumer behind, so the producer reaches its null
            // while items are still waiting to be delivered.
            LockSupport.parkNanos(20_000_000);
        }, null, Objects::isNull, 3);
        assertTrue(sizes.stream().allMatch(n -> n <= 3), sizes.toString());
    }

    @Test
    void stopsAtTheFirstNull() {
        Iterator<String> it = java.util.Arrays.asList("a", "b", null, "c").iterator();
        List<String> got = new ArrayList<>();
        // With a null third argument the short form ends at the list's null element, so "c" is
        // never delivered.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> EtlHelp.execute(it::next, got::addAll, null));
        assertEquals(java.util.Arrays.asList("a", "b"), got);

        // a supplier failure reaches the caller after the items read before it
        int[] n = {0};
        List<Integer> read = new ArrayList<>();
        // The fifth call throws; the exception arrives wrapped as PRException, while values 1 to 4
        // still reach the consumer.
        assertThrows(PRException.class, () -> EtlHelp.execute(() -> {
            if (++n[0] == 5) throw new IllegalStateException("fifth");
            return n[0];
        }, read::addAll, null));
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4), read);
    }
}
