/*
 * Key-value cache contract in which every operation except clear has a default that stores nothing
 * and reports a miss, absence or size zero.
 */
package shz.s.cache;

/**
 * @template Cache 缓存
 **/
public interface Cache<K, V> {

    default V get(K key) {
        return null;
    }

    default void put(K key, V val) {
    }

    default boolean containsKey(K key) {
        return false;
    }

    default int size() {
        return 0;
    }

    default void delete(K key) {
    }

    void clear();
}
