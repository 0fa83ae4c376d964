/*
 * Unbounded map cache that stores each value behind a soft or weak reference; capacity only sizes
 * the map at creation. get, containsKey and size treat an enqueued or collected reference as
 * absent and remove its entry, while delete and clear clear references before removing them.
 */
package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @template MAPCache Map缓存
 **/
public final class MAPCache<K, V> extends LocalCache<K, V> {
    private final ConcurrentHashMap<K, Reference<V>> cache;

    public MAPCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        this.cache = new ConcurrentHashMap<>(capacity);
    }

    public MAPCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public MAPCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override public V get(K key) {
        Reference<V> ref = cache.get(key);
        V val;
        // Covers a missing, an enqueued and a collected reference; remove does nothing for a
        // missing key and purges a stale one.
        if (ref != null && !ref.isEnqueued() && (val = ref.get()) != null) {
            return val;
        } else {
            cache.remove(key);
            return null;
        }
    }

    @Override public void put(K key, V val) {
        // Replaces any earlier reference for the key; nothing is evicted, however large the map
        // grows.
        cache.put(key, getReference(val));
    }

    @Override public boolean containsKey(K key) {
        // Goes through get, so a stale entry is removed and reported absent, while the LRU and LFU
        // caches check only the map.
        return get(key) != null;
    }

    @Override
    public int size() {
        int size = 0;
        // Counts live entries and removes stale ones in the same pass; ConcurrentHashMap allows
        // removal while its entries are being iterated.
        for (Map.Entry<K, Reference<V>> kv : cache.entrySet()) {
            Reference<V> ref = kv.getValue();
            if (ref != null && !ref.isEnqueued() && ref.get() != null) {
                size++;
            } else {
                cache.remove(kv.getKey());
            }
        }
        return size;
    }

    @Override
    public void delete(K key) {
        Reference<V> ref = cache.get(key);
        if (ref != null) {
            // Clearing gives up the referent now rather than waiting for the collector.
            ref.clear();
        }
        cache.remove(key);
    }

    @Override
    public void clear() {
        cache.forEach((key, ref) -> {
            if (ref != null) {
                ref.clear();
            }
        });
        cache.clear();
    }
}
