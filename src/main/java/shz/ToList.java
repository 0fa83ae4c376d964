/*
 * Builds ArrayList and LinkedList results from streams, presizing ArrayLists through reduce so
 * that idx growth steps reach initialCapacity. An instance wraps one ArrayList that add fills and
 * build hands out. The static collect methods turn an empty result into an immutable empty list
 * unless the caller asks for room.
 */
package shz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Stream;

public final class ToList<E> {
    private final List<E> list;

    private ToList(int initialCapacity, int idx) {
        this.list = new ArrayList<>(reduce(initialCapacity, idx));
    }

    /**
     * Shrinks cap by two thirds idx times, then counts up to the first start whose calc reaches
     * cap. Example: cap 10 and idx 2 give 6, then 4; calc(4) is 9, which falls short, so 5 is
     * returned, since 5 grows to 7 and then 10. With idx 0 or cap under 3, cap is returned as it
     * is.
     */
    private int reduce(int cap, int idx) {
        if (idx > 0 && cap >= 3) {
            int newCap = cap;
            for (int i = idx; i > 0; i--)
                newCap = (newCap << 1) / 3;
            for (; calc(newCap, idx) < cap; newCap++) ;
            return newCap;
        }
        return cap;
    }

    /**
     * Each step adds half of n, rounded down, to n.
     */
    private int calc(int newCap, int idx) {
        for (; idx > 0; idx--)
            newCap += newCap >> 1;
        return newCap;
    }

    public static <E> ToList<E> get(int initialCapacity, int idx) {
        return new ToList<>(initialCapacity, idx);
    }

    public static <E> ToList<E> get(int initialCapacity) {
        return new ToList<>(initialCapacity, 0);
    }

    //---------------extended------------------

    public <T> T build() {
        // An unchecked cast of the held list itself, so later add calls show in the returned list.
        return (T) list;
    }

    public ToList<E> add(Collection<? extends E> c) {
        list.addAll(c);
        return this;
    }

    public final <EE extends E> ToList<E> add(EE e) {
        list.add(e);
        return this;
    }

    //---------------static------------------

    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity, int idx) {
        return Collector.of(() -> get(initialCapacity, idx).<List<E>>build(), List::add,
                (left, right) -> {
                    left.addAll(right);
                    return left;
                });
    }

    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity) {
        return collector(initialCapacity, 0);
    }

    public static <E> List<E> explicitCollect(Stream<E> stream, int initialCapacity, int idx) {
        List<E> list = stream.collect(collector(initialCapacity, idx));
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    public static <E> List<E> explicitCollect(Stream<E> stream, int initialCapacity) {
        return explicitCollect(stream, initialCapacity, 0);
    }

    public static <E> Collector<E, ?, List<E>> collector() {
        return Collector.of(LinkedList::new, List::add,
                (left, right) -> {
                    left.addAll(right);
                    return left;
                });
    }

    public static <E> List<E> collect(Stream<E> stream, boolean extra) {
        List<E> list = stream.collect(collector());
        // An empty stream gives a new mutable LinkedList when extra is true, and the immutable
        // empty list otherwise.
        return list.isEmpty() ? (extra ? new LinkedList<>() : Collections.emptyList()) : list;
    }

    public static <E> List<E> collect(Stream<E> stream) {
        return collect(stream, false);
    }

    public static <E> List<E> collectArray(Stream<E> stream, int extra) {
        int size = Math.max(extra, 0);
        // Gathers into a LinkedList, then copies the elements into an ArrayList that has extra
        // free slots; a negative extra counts as zero.
        List<E> list = stream.collect(collector());
        if (list.isEmpty()) {
            return size == 0 ? Collections.emptyList() : new ArrayList<>(size);
        }
        List<E> result = new ArrayList<>(size + list.size());
        result.addAll(list);
        return result;
    }

    public static <E> List<E> collectArray(Stream<E> stream) {
        return collectArray(stream, 0);
    }
}
