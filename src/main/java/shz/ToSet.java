/*
 * Builds mutable HashSets from varargs or from a stream; each call returns a new set, and
 * duplicate elements collapse to one.
 */
package shz;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds mutable HashSets.
 */
public final class ToSet {

    private ToSet() {
        throw new IllegalStateException();
    }

    @SafeVarargs
    public static <E> Set<E> asSet(E... es) {
        return new HashSet<>(Arrays.asList(es));
    }

    public static <E> Set<E> collect(Stream<E> stream) {
        return stream.collect(Collectors.toCollection(HashSet::new));
    }
}
