/*
 * Base for the in-memory caches. It keeps the chosen reference type and an optional queue, and
 * getReference wraps each stored value in a weak reference for WEAK and a soft one otherwise,
 * registered with that queue. CACHE is a shared map from a string name to any such cache.
 */
package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * @template LocalCache 本地缓存
 **/
public abstract class LocalCache<K, V> implements Cache<K, V> {

    private final RefType refType;
    protected ReferenceQueue<? super V> queue;

    protected LocalCache(RefType refType, ReferenceQueue<? super V> queue) {
        this.refType = refType;
        this.queue = queue;
    }

    protected final Reference<V> getReference(V val) {
        return refType == RefType.WEAK ? new WeakReference<>(val, queue) : new SoftReference<>(val, queue);
    }

    public static final ConcurrentMap<String, LocalCache<?, ?>> CACHE = new ConcurrentHashMap<>();
}
