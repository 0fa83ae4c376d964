/*
 * Least-frequently-used cache whose values sit behind soft or weak references. A ConcurrentHashMap
 * maps each key to a node holding its use count and its list link, and a skip list maps each count
 * to a bucket list of keys with that count. Each get or put unlinks the key from its bucket,
 * raises the count and appends the key to the next bucket. While the map is full, put evicts from
 * the lowest-count bucket. Entries with an enqueued reference are dropped when get, put or size
 * meets them.
 */
package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Comparator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import shz.s.linked.ConcurrentLDNode;

/**
 * @template LFUCache 最少使用缓存
 **/
public final class LFUCache<K, V> extends LocalCache<K, V> {

    private final int capacity;
    private final ConcurrentHashMap<K, Node<K, V>> cache;
    /**
     * Sorted ascending by count, so firstKey is the least-used bucket; buckets emptied by poll are
     * removed, so firstKey points at a count that still has keys.
     */
    private final ConcurrentSkipListMap<Integer, Bucket<K>> times;

    /**
     * Per-key entry: times starts at zero and counts gets and puts, and node is the key's link in
     * the bucket for its current count.
     */
    private static class Node<K, V> {
        private final ConcurrentLDNode<K> node;
        private final AtomicInteger times;
        private Reference<V> ref;

        private Node(K key, Reference<V> ref) {
            this.node = ConcurrentLDNode.of(key);
            this.times = new AtomicInteger();
            this.ref = ref;
        }
    }

    /**
     * head and tail are one sentinel node linked to itself, so a bucket is empty when head.next is
     * that sentinel, and tail.addPrev appends at the end.
     */
    private static class Bucket<K> {
        private final ConcurrentLDNode<K> head;
        private final ConcurrentLDNode<K> tail;

        private Bucket() {
            head = tail = ConcurrentLDNode.of(null);
            head.next(tail);
            tail.prev(head);
        }
    }

    public LFUCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        this.capacity = capacity;
        this.cache = new ConcurrentHashMap<>(capacity);
        this.times = new ConcurrentSkipListMap<>(Comparator.comparingInt(t -> t));
    }

    public LFUCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public LFUCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override public V get(K key) {
        Node<K, V> node = cache.get(key);
        if (node == null) {
            return null;
        }
        // getAndIncrement returns the old count, which names the bucket the key is in; a key put
        // once and then read is found under 1 and moved to bucket 2.
        int useTimes = node.times.getAndIncrement();
        poll(useTimes, node.node);
        // An enqueued reference means the value was reclaimed; the key is then left out of every
        // bucket and removed from the map.
        if (node.ref != null && !node.ref.isEnqueued()) {
            offer(node.times.get(), node.node);
            return node.ref.get();
        } else {
            cache.remove(key);
            return null;
        }
    }

    /**
     * Unlinks the node, deletes the bucket for useTimes if that emptied it, and returns the node's
     * key so the caller can evict it.
     */
    private K poll(int useTimes, ConcurrentLDNode<K> node) {
        node.poll();
        Bucket<K> bucket = times.get(useTimes);
        if (bucket != null && bucket.head.next() == bucket.tail) {
            times.remove(useTimes);
        }
        return node.val;
    }

    private void offer(int useTimes, ConcurrentLDNode<K> node) {
        // Creates the bucket on first use of a count; appending at the end means that, within one
        // count, the oldest entry sits at the front and is evicted first.
        times.computeIfAbsent(useTimes, k -> new Bucket<>()).tail.addPrev(node);
    }

    @Override public void put(K key, V val) {
        K k;
        Node<K, V> node = cache.get(key);
        if (node == null) {
            // Evicts least-used keys until the map is below capacity, and stops early when no
            // bucket is left; with capacity 2 and keys at counts 1 and 3, the count-1 key goes.
            while (cache.size() >= capacity && (k = poll()) != null) {
                cache.remove(k);
            }
            // computeIfAbsent keeps one node per key if another thread inserted it meanwhile; that
            // node is then handled like an existing one below.
            node = cache.computeIfAbsent(key, t -> new Node<>(key, getReference(val)));
        }
        // A put counts as a use too, so a first put moves the key from count 0 to bucket 1.
        int useTimes = node.times.getAndIncrement();
        poll(useTimes, node.node);
        if (node.ref != null && !node.ref.isEnqueued()) {
            node.ref = getReference(val);
            offer(node.times.get(), node.node);
        } else {
            // The old value was collected, so the put goes on as for a new key.
            cache.remove(key);
            put(key, val);
        }
    }

    @Override public boolean containsKey(K key) {
        return cache.containsKey(key);
    }

    /**
     * Picks the front key of the lowest-count bucket; firstKey throws on an empty map, which is
     * taken here as nothing to evict.
     */
    private K poll() {
        Integer firstKey;
        try {
            firstKey = times.firstKey();
        } catch (NoSuchElementException e) {
            return null;
        }
        return poll(firstKey, times.get(firstKey).head.next());
    }

    @Override
    public int size() {
        int size = 0;
        // Counts live entries and, in the same pass, unlinks and removes those whose reference was
        // enqueued, so size both reports and purges.
        for (Map.Entry<K, Node<K, V>> kv : cache.entrySet()) {
            Node<K, V> node = kv.getValue();
            if (node.ref != null && !node.ref.isEnqueued()) {
                size++;
            } else {
                poll(node.times.get(), node.node);
                cache.remove(kv.getKey());
            }
        }
        return size;
    }

    @Override
    public void delete(K key) {
        Node<K, V> node = cache.get(key);
        if (node == null) {
            return;
        }
        // The node is unlinked before the map entry goes, and clearing the reference gives up the
        // value at once.
        poll(node.times.get(), node.node);
        if (node.ref != null) {
            node.ref.clear();
        }
        cache.remove(key);
    }

    @Override
    public void clear() {
        // Each node is unlinked and its reference cleared before the map and all buckets are
        // emptied.
        cache.forEach((key, node) -> {
            if (node == null) {
                return;
            }
            poll(node.times.get(), node.node);
            if (node.ref != null) {
                node.ref.clear();
            }
        });
        cache.clear();
        times.clear();
    }
}
