/*
 * Least-recently-used cache whose values sit behind soft or weak references. A ConcurrentHashMap
 * gives each key a node in one list kept in use order: get and put unlink the key's node and
 * append it before the sentinel, so the first node after the sentinel is the least recent. While
 * the map is full, put removes keys from that front before it adds a new one. Entries with an
 * enqueued reference are dropped when get, put or size meets them.
 */
package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shz.s.linked.ConcurrentLDNode;

/**
 * @template LRUCache 最近最少使用缓存
 **/
public final class LRUCache<K, V> extends LocalCache<K, V> {
    private final int capacity;
    private final ConcurrentHashMap<K, Node<K, V>> cache;
    /**
     * head and tail are one sentinel node, so head.next is the oldest key and tail.addPrev appends
     * the newest.
     */
    private final ConcurrentLDNode<K> head, tail;

    private static class Node<K, V> {
        private final ConcurrentLDNode<K> node;
        private Reference<V> ref;

        Node(K key, Reference<V> ref) {
            this.node = ConcurrentLDNode.of(key);
            this.ref = ref;
        }
    }

    public LRUCache(int capacity, RefType refType, ReferenceQueue<? super V> queue) {
        super(refType, queue);
        this.capacity = capacity;
        this.cache = new ConcurrentHashMap<>(capacity);
        head = tail = ConcurrentLDNode.of(null);
        head.next(tail);
        tail.prev(head);
    }

    public LRUCache(int capacity, RefType refType) {
        this(capacity, refType, null);
    }

    public LRUCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    @Override public V get(K key) {
        Node<K, V> node = cache.get(key);
        if (node == null) {
            return null;
        }
        // The node leaves the list first and goes back at the end only if its value is still live;
        // order A,B becomes B,A after get(A).
        poll(node.node);
        if (node.ref != null && !node.ref.isEnqueued()) {
            offer(node.node);
            return node.ref.get();
        } else {
            cache.remove(key);
            return null;
        }
    }

    private K poll(ConcurrentLDNode<K> node) {
        node.poll();
        return node.val;
    }

    private void offer(ConcurrentLDNode<K> node) {
        tail.addPrev(node);
    }

    @Override public void put(K key, V val) {
        K k;
        Node<K, V> node = cache.get(key);
        if (node == null) {
            // With capacity 2 and order A,B, putting C removes A from the front, then adds C; on
            // an empty list head.next is the sentinel, whose null key ends the loop.
            while (cache.size() >= capacity && (k = poll(head.next())) != null) {
                cache.remove(k);
            }
            node = cache.computeIfAbsent(key, t -> new Node<>(key, getReference(val)));
        }
        // A put on an existing key counts as a use, so it moves the key to the most recent end and
        // replaces its reference.
        poll(node.node);
        if (node.ref != null && !node.ref.isEnqueued()) {
            node.ref = getReference(val);
            offer(node.node);
        } else {
            // The old value was collected, so the put goes on as for a new key.
            cache.remove(key);
            put(key, val);
        }
    }

    @Override public boolean containsKey(K key) {
        return cache.containsKey(key);
    }

    @Override
    public int size() {
        int size = 0;
        // Counts live entries and unlinks and removes stale ones in the same pass.
        for (Map.Entry<K, Node<K, V>> kv : cache.entrySet()) {
            Node<K, V> node = kv.getValue();
            if (node.ref != null && !node.ref.isEnqueued()) {
                size++;
            } else {
                poll(node.node);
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
        poll(node.node);
        if (node.ref != null) {
            node.ref.clear();
        }
        cache.remove(key);
    }

    @Override
    public void clear() {
        cache.forEach((key, node) -> {
            if (node == null) {
                return;
            }
            poll(node.node);
            if (node.ref != null) {
                node.ref.clear();
            }
        });
        cache.clear();
        // Links the sentinel back to itself so the list is empty again.
        head.next(tail);
        tail.prev(head);
    }
    
}
