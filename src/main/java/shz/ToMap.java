/*
 * Builds HashMap or LinkedHashMap results from streams, using capacities from reduce and a merge
 * rule under which the last non-null value wins for a repeated key. Every collector overload
 * funnels into the four-argument collector, whose accumulator and combiner both go through merge.
 * The sized overloads create each container with get, the others with the default constructors.
 * explicitCollect and collect swap an empty result for the immutable empty map, and collect copies
 * a non-empty result into a map sized for its entries plus extra.
 */
package shz;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Builder around a HashMap, or a LinkedHashMap when linked is true, with load factor 1 and a
 * capacity taken from reduce.
 */
public final class ToMap<K, V> {
    private final Map<K, V> map;

    private ToMap(int initialCapacity, int idx, boolean linked) {
        // With load factor 1, the map resizes only when its entry count passes its table size.
        this.map = linked ? new LinkedHashMap<>(reduce(initialCapacity, idx), 1F) :
                new HashMap<>(reduce(initialCapacity, idx), 1F);
    }

    /**
     * The largest power of two that reduce rounds to, which keeps n + 1 within int range.
     */
    private static final int MAX = 1 << 30;

    /**
     * With idx above 0, rounds cap up to a power of two by spreading the top bit of cap - 1 into
     * every lower bit and adding 1. It then halves the result idx times, divides by 0.75 and
     * rounds up. Example: cap 100 and idx 2 give 99, 127, 128, then 32, and ceil(32 / 0.75) = 43.
     * Otherwise, or for cap 1, it returns ceil(cap / 0.75), so 100 gives 134.
     */
    static int reduce(int cap, int idx) {
        if (idx > 0 && cap != 1) {
            int n = cap - 1;
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            n |= n >>> 16;
            n = (n >= MAX) ? MAX : n + 1;
            // Halving stops at 1, so a large idx cannot shift the size down to 0.
            while (idx-- > 0 && n >= 2) {
                n >>>= 1;
            }
            return (int) Math.ceil(n / 0.75F);
        }
        return (int) Math.ceil(cap / 0.75F);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx, boolean linked) {
        return new ToMap<>(initialCapacity, idx, linked);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx) {
        return new ToMap<>(initialCapacity, idx, false);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity) {
        return new ToMap<>(initialCapacity, 0, false);
    }

    //---------------extended------------------

    public <T> T build() {
        return (T) map;
    }

    public ToMap<K, V> put(Map<? extends K, ? extends V> m) {
        map.putAll(m);
        return this;
    }

    public <KK extends K, VV extends V> ToMap<K, V> put(KK k, VV v) {
        map.put(k, v);
        return this;
    }

    //---------------static------------------

    public static <E, K, V, M extends Map<K, V>> Collector<E, ?, M> collector(Function<? super E, ? extends K> keyMapper,
                                                                              Function<? super E, ? extends V> valueMapper,
                                                                              BinaryOperator<V> mergeFunction,
                                                                              Supplier<M> mapSupplier) {
        // Each element's key and value go through merge. The combiner folds m2's entries into m1
        // by the same rule, treating m2's values as the newer ones.
        return Collector.of(mapSupplier, (map, element) ->
                        merge(keyMapper.apply(element), valueMapper.apply(element), map, mergeFunction),
                (m1, m2) -> {
                    for (Map.Entry<K, V> e : m2.entrySet()) {
                        merge(e.getKey(), e.getValue(), m1, mergeFunction);
                    }
                    return m1;
                });
    }

    /**
     * A null from get, whether the key is absent or mapped to null, stores value without calling
     * mergeFunction. Otherwise the stored value becomes mergeFunction(old, new), and a null result
     * is passed to put rather than removing the key.
     */
    private static <K, V, M extends Map<K, V>> void merge(K key, V value, M map,
                                                          BinaryOperator<V> mergeFunction) {
        V oldValue;
        if ((oldValue = map.get(key)) == null) {
            map.put(key, value);
            return;
        }
        map.put(key, mergeFunction.apply(oldValue, value));
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper,
                                                                 int initialCapacity, int idx, boolean linked) {
        // The default merge keeps the old value when the new one is null and takes the new one
        // otherwise. Example: values 1, null, 3 for one key leave 1, then 1, then 3.
        return collector(keyMapper, valueMapper,
                (oldValue, newValue) -> (newValue == null) ? oldValue : newValue,
                () -> ToMap.<K, V>get(initialCapacity, idx, linked).build());
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper,
                                                                 int initialCapacity, int idx) {
        return collector(keyMapper, valueMapper, initialCapacity, idx, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper,
                                                                 int initialCapacity) {
        return collector(keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V> Map<K, V> explicitCollect(Stream<E> stream,
                                                      Function<? super E, ? extends K> keyMapper,
                                                      Function<? super E, ? extends V> valueMapper,
                                                      int initialCapacity, int idx, boolean linked) {
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, initialCapacity, idx, linked));
        // An empty result becomes Collections.emptyMap(), which rejects later puts.
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    public static <E, K, V> Map<K, V> explicitCollect(Stream<E> stream,
                                                      Function<? super E, ? extends K> keyMapper,
                                                      Function<? super E, ? extends V> valueMapper,
                                                      int initialCapacity) {
        return explicitCollect(stream, keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper,
                                                                 boolean linked) {
        // With linked set, LinkedHashMap keeps the order in which keys were first inserted; a later
        // value for a key does not move it. Both maps start at their default size.
        return collector(keyMapper, valueMapper, (t, u) -> (u == null) ? t : u,
                linked ? LinkedHashMap::new : HashMap::new);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(Function<? super E, ? extends K> keyMapper,
                                                                 Function<? super E, ? extends V> valueMapper) {
        return collector(keyMapper, valueMapper, false);
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream,
                                              Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              boolean linked, int extra) {
        // A negative extra counts as zero.
        int size = Math.max(extra, 0);
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, linked));
        if (map.isEmpty()) {
            // An empty stream gives the immutable empty map when size is 0, and otherwise a
            // mutable map presized for size entries.
            return size == 0 ? Collections.emptyMap() : ToMap.<K, V>get(size, 0, linked).build();
        }
        // Copies into a map sized for the collected entries plus size free slots. With linked set,
        // putAll keeps the collected order, since it walks the LinkedHashMap in insertion order.
        Map<K, V> result = ToMap.<K, V>get(size + map.size(), 0, linked).build();
        result.putAll(map);
        return result;
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream,
                                              Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              boolean linked) {
        return collect(stream, keyMapper, valueMapper, linked, 0);
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream,
                                              Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper,
                                              int extra) {
        return collect(stream, keyMapper, valueMapper, false, extra);
    }

    public static <E, K, V> Map<K, V> collect(Stream<E> stream,
                                              Function<? super E, ? extends K> keyMapper,
                                              Function<? super E, ? extends V> valueMapper) {
        return collect(stream, keyMapper, valueMapper, false, 0);
    }
}
