/*
 * Checks the ToList and ToMap builders and stream collectors. Plain collect results are expected
 * to be unmodifiable, while overloads with an extra flag or size give a mutable result. Parallel
 * collection is expected to keep encounter order for lists and every key for maps.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ToListMapTest {

    @Test
    void listBuilders() {
        List<Integer> list = ToList.<Integer>get(100, 2).add(1).add(Arrays.asList(2, 3)).build();
        assertEquals(Arrays.asList(1, 2, 3), list);
        // Collected from a parallel stream with an explicit argument of 16, the list is still
        // expected in encounter order 0..999.
        assertEquals(IntStream.range(0, 1000).boxed().collect(Collectors.toList()),
                ToList.explicitCollect(IntStream.range(0, 1000).boxed().parallel(), 16));
        assertThrows(UnsupportedOperationException.class, () -> ToList.collect(Stream.empty()).add(1));
        // The true flag makes the result mutable, so add succeeds here.
        ToList.collect(Stream.empty(), true).add(1);
        List<Integer> array = ToList.collectArray(Stream.of(1, 2), 5);
        assertTrue(array instanceof ArrayList);
        assertEquals(Arrays.asList(1, 2), array);
        // Even an empty collectArray result accepts add.
        ToList.collectArray(Stream.empty(), 1).add(1);
    }

    @Test
    void mapBuildersAndMergeRule() {
        Map<String, Integer> map = ToMap.<String, Integer>get(2).put("a", 1).put("b", 2).build();
        assertEquals(2, map.size());
        // a later value wins unless it is null
        Map<String, String> merged = ToMap.collect(Stream.of("a=1", "a=2", "b=3", "b="),
                s -> s.split("=")[0], s -> s.endsWith("=") ? null : s.split("=")[1]);
        assertEquals("2", merged.get("a"));
        assertEquals("3", merged.get("b"));
        Map<Integer, Integer> ordered = ToMap.collect(Stream.of(3, 1, 2), Function.identity(), i -> i * i, true);
        // With true, the map keeps insertion order 3,1,2 rather than hash order.
        assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(ordered.keySet()));
        assertEquals(1000, ToMap.explicitCollect(IntStream.range(0, 1000).boxed().parallel(), i -> i, i -> i, 8).size());
        assertThrows(UnsupportedOperationException.class, () -> ToMap.collect(Stream.<Integer>empty(), i -> i, i -> i).put(1, 1));
        // The size overload returns a mutable map.
        ToMap.collect(Stream.<Integer>empty(), i -> i, i -> i, 2).put(1, 1);
    }
}
