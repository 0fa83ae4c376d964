package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class EtlHelpTest {

    @Test
    void deliversEveryKeptItemInBatches() {
        for (int fetchSize : new int[]{1, 50, 5000}) {
            Iterator<Integer> it = IntStream.range(0, 3000).iterator();
            List<List<Integer>> batches = new ArrayList<>();
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> EtlHelp.execute(() -> it.hasNext() ? it.next() : null,
                    b -> batches.add(new ArrayList<>(b)), i -> i % 3 != 0, Objects::isNull, fetchSize));
            List<Integer> all = batches.stream().flatMap(List::stream).collect(Collectors.toList());
            assertEquals(IntStream.range(0, 3000).filter(i -> i % 3 != 0).boxed().collect(Collectors.toList()), all);
            for (int i = 0; i < batches.size() - 1; i++)
                assertTrue(batches.get(i).size() <= fetchSize);
        }
    }

    @Test
    void stopsAtTheFirstNull() {
        Iterator<String> it = java.util.Arrays.asList("a", "b", null, "c").iterator();
        List<String> got = new ArrayList<>();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> EtlHelp.execute(it::next, got::addAll, null));
        assertEquals(java.util.Arrays.asList("a", "b"), got);
    }
}
