/*
 * Tests the in-memory caches MAPCache, LRUCache and LFUCache, including values held through weak
 * references. It also tests SingleCache, ObjectPool under nesting and across threads, and the
 * protected rules of RedisCache through a small subclass. Tests that depend on garbage collection
 * loop on System.gc() until a probe reference is cleared. Each test builds its own objects, so the
 * tests share no state.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import shz.p.Message;
import shz.p.PRException;
import shz.p.Response;
import shz.s.cache.Cache;
import shz.s.cache.CacheOperate;
import shz.s.cache.CacheParam;
import shz.s.cache.LFUCache;
import shz.s.cache.LRUCache;
import shz.s.cache.MAPCache;
import shz.s.cache.ObjectPool;
import shz.s.cache.RefType;
import shz.s.cache.SingleCache;
import shz.s.cache.redis.RedisCache;
import shz.s.cache.redis.RedisCacheOperate;
import shz.s.cache.redis.RedisCacheParam;

class CacheTest {

    @Test
    void mapCache() {
        MAPCache<String, Integer> cache = new MAPCache<>(4, RefType.WEAK);
        cache.put("a", 1000);
        cache.put("b", 2000);
        assertEquals(1000, cache.get("a"));
        assertEquals(2, cache.size());
        cache.delete("a");
        assertNull(cache.get("a"));
        assertFalse(cache.containsKey("a"));
        cache.clear();
        assertEquals(0, cache.size());
    }

    @Test
    void lruEvictsTheLeastRecentlyUsed() {
        // Trace with capacity 3: the get moves a to newest, so put d evicts b. Updating c makes it
        // newest, so e evicts a. After c is deleted, g evicts d, the oldest of d, e and f.
        LRUCache<String, String> cache = new LRUCache<>(3);
        cache.put("a", "A");
        cache.put("b", "B");
        cache.put("c", "C");
        assertEquals("A", cache.get("a"));
        cache.put("d", "D");
        assertFalse(cache.containsKey("b"));
        cache.put("c", "C2");
        cache.put("e", "E");
        assertFalse(cache.containsKey("a"));
        assertEquals("C2", cache.get("c"));
        assertEquals(3, cache.size());
        cache.delete("c");
        cache.put("f", "F");
        cache.put("g", "G");
        assertFalse(cache.containsKey("d"));
        assertTrue(cache.containsKey("e") && cache.containsKey("f") && cache.containsKey("g"));
        cache.clear();
        assertEquals(0, cache.size());
        // A cleared cache stays usable.
        cache.put("h", "H");
        assertEquals("H", cache.get("h"));
    }

    @Test
    void lfuEvictsTheLeastFrequentlyUsedThenTheOldest() {
        LFUCache<String, String> cache = new LFUCache<>(3);
        cache.put("a", "A");
        cache.put("b", "B");
        cache.put("c", "C");
        cache.get("a");
        cache.get("a");
        cache.get("c");
        // A put counts as one use and each get adds one, giving a=3, b=1 and c=2, so b goes.
        cache.put("d", "D");
        assertFalse(cache.containsKey("b"));
        // d, the only key used once, goes next
        cache.put("e", "E");
        assertFalse(cache.containsKey("d"));
        cache.get("e");
        cache.get("e");
        // a (3 uses), c (2) and e (3): c goes next
        cache.put("f", "F");
        assertFalse(cache.containsKey("c"));
        assertEquals("A", cache.get("a"));
        assertEquals(3, cache.size());
        cache.delete("a");
        assertNull(cache.get("a"));
        cache.clear();
        assertEquals(0, cache.size());
        // A cleared LFU cache stays usable.
        cache.put("g", "G");
        assertEquals("G", cache.get("g"));
    }

    @Test
    void putOverACollectedValueKeepsTheNewValue() throws InterruptedException {
        // Both caches get weak values and a ReferenceQueue, so the collected reference of the old
        // value is still pending when the new value for the same key arrives.
        List<Cache<String, byte[]>> caches = List.of(new LRUCache<>(4, RefType.WEAK, new ReferenceQueue<>()),
                new LFUCache<>(4, RefType.WEAK, new ReferenceQueue<>()));
        for (Cache<String, byte[]> cache : caches) {
            byte[] v1 = new byte[16];
            cache.put("k", v1);
            // A separate probe on its own queue shows when v1 has been collected; the cache's own
            // queue is not touched.
            WeakReference<byte[]> probe = new WeakReference<>(v1, new ReferenceQueue<>());
            // Drops the test's last strong reference, so only the cache's weak reference to v1
            // remains.
            v1 = null;
            while (!probe.isEnqueued()) {
                System.gc();
                Thread.sleep(10);
            }
            byte[] v2 = new byte[32];
            cache.put("k", v2);
            // The stale reference left by v1 must not remove or hide v2.
            assertSame(v2, cache.get("k"));
        }
    }

    /**
     * Spins until the referent is cleared; it has no timeout and hangs if anything still holds the
     * object strongly.
     */
    private static void collect(WeakReference<?> probe) throws InterruptedException {
        while (probe.get() != null) {
            System.gc();
            Thread.sleep(10);
        }
    }

    @Test
    void collectedValuesWithoutAQueue() throws InterruptedException {
        // a map entry whose value was collected is gone
        MAPCache<String, Object> map = new MAPCache<>(4, RefType.WEAK);
        Object value = new Object();
        map.put("k", value);
        WeakReference<Object> probe = new WeakReference<>(value);
        value = null;
        collect(probe);
        assertFalse(map.containsKey("k"));
        assertEquals(0, map.size());

        // an idle object of the pool that was collected is built anew
        ObjectPool<StringBuilder> pool = new ObjectPool<>(StringBuilder::new, 1, RefType.WEAK, null);
        List<WeakReference<StringBuilder>> idle = new ArrayList<>();
        // The test keeps only a weak reference to the borrowed builder; once returned, the pool
        // holds it only weakly.
        pool.accept(sb -> idle.add(new WeakReference<>(sb)));
        collect(idle.get(0));
        pool.accept(sb -> assertNotNull(sb));
    }

    @Test
    void singleCacheAndObjectPool() {
        AtomicInteger built = new AtomicInteger();
        // The counter records how often the supplier builds a value.
        SingleCache<List<String>> single = new SingleCache<>(() -> {
            built.incrementAndGet();
            return new ArrayList<>();
        });
        // get builds the value once, and getNonNull returns that same cached instance.
        assertSame(single.get(), single.getNonNull());
        assertEquals(1, built.get());
        single.clear();
        // a cleared referent is built anew
        assertNotNull(single.getNonNull());
        assertEquals(2, built.get());
        // A supplier that yields null makes getNonNull throw NullPointerException.
        assertThrows(NullPointerException.class, new SingleCache<String>(RefType.WEAK, () -> null)::getNonNull);

        // The list is synchronized because the pool calls the closer.
        List<StringBuilder> closed = Collections.synchronizedList(new ArrayList<>());
        // By the assertions below, 2 is the capacity and 1 the largest number of idle objects.
        ObjectPool<StringBuilder> pool = new ObjectPool<>(StringBuilder::new, closed::add, 2, 1, RefType.SOFT, null);
        StringBuilder[] first = new StringBuilder[1];
        // The one-element array lets the lambda hand the borrowed builder back to the test.
        assertEquals("x", pool.apply(sb -> (first[0] = sb).append("x").toString()));
        // the idle object is reused, last in first out
        pool.accept(sb -> assertSame(first[0], sb));
        // with both objects borrowed and the capacity reached, a third borrower gets null
        pool.accept(a -> pool.accept(b -> {
            assertTrue(a != null && b != null && a != b);
            pool.accept(c -> assertNull(c));
        }));
        // Trace: b is returned first and becomes the one idle object, then a is returned past the
        // idle limit and is closed.
        assertEquals(1, pool.size());
        // the object dropped past maxIdle is closed
        assertEquals(1, closed.size());
        pool.clear();
        // clear closes the idle b too, so two objects have been closed.
        assertEquals(2, closed.size());
        assertEquals(0, pool.size());
    }

    @Test
    void objectPoolNeverHandsOneObjectToTwoThreads() throws Exception {
        ObjectPool<StringBuilder> pool = new ObjectPool<>(StringBuilder::new, 4);
        // Holds the builders currently lent; add returns false only if another thread already
        // holds the same object.
        Set<StringBuilder> held = ConcurrentHashMap.newKeySet();
        AtomicInteger shared = new AtomicInteger();
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int j = 0; j < 20000; j++)
                    pool.accept(sb -> {
                        if (!held.add(sb)) shared.incrementAndGet();
                        // Removed before the builder goes back, so the next borrower can add it
                        // again.
                        held.remove(sb);
                    });
            });
            threads[i].start();
        }
        for (Thread t : threads) t.join();
        assertEquals(0, shared.get());
    }

    /**
     * A caller's Redis cache: only the abstract rules are its own
     */
    static final class Redis extends RedisCache {
        protected boolean isNull(String val) {
            return val == null;
        }

        protected <T> T get(CacheParam param) {
            return null;
        }

        protected boolean notMatch(String real) {
            return false;
        }

        protected boolean setPossibleNull(String key) {
            return false;
        }

        protected void setNull(String key) {
        }

        protected void after(CacheParam param, Object result) {
        }

        String keyOf(CacheOperate operate) {
            // By the assertions in cacheRules, GET uses the supplier's key, HGET and DEL use the
            // given key, SET is refused, and a CacheOperate that is not a RedisCacheOperate fails
            // with ClassCastException.
            return key(operate, "given", () -> "computed");
        }

        boolean select(CacheOperate operate) {
            return isSelect(operate);
        }

        String nullKey(String hashKey) {
            // An HGET on "user" with a one-second ttl; the null key joins the key and the hash key
            // with a colon, so null gives "user:null".
            return getNullKey(new RedisCacheParam(RedisCacheOperate.HGET, "user", 1, TimeUnit.SECONDS, null, hashKey));
        }

        boolean empty(Object response) {
            return responseIsEmpty(response);
        }
    }

    @Test
    void cacheRules() {
        Redis redis = new Redis();
        assertEquals("computed", redis.keyOf(RedisCacheOperate.GET));
        assertEquals("given", redis.keyOf(RedisCacheOperate.HGET));
        assertEquals("given", redis.keyOf(RedisCacheOperate.DEL));
        assertThrows(PRException.class, () -> redis.keyOf(RedisCacheOperate.SET));
        assertThrows(ClassCastException.class, () -> redis.keyOf(new CacheOperate() {
        }));
        // SMEMBERS counts as a read and HDEL does not, while INCR is refused outright.
        assertTrue(redis.select(RedisCacheOperate.SMEMBERS));
        assertFalse(redis.select(RedisCacheOperate.HDEL));
        assertThrows(PRException.class, () -> redis.select(RedisCacheOperate.INCR));
        assertEquals("user:7", redis.nullKey("7"));
        assertEquals("user:null", redis.nullKey(null));

        // A Response is empty when it has no data, holds an empty list or has failed. A plain
        // empty string is empty too, but a one-element int array is not.
        assertTrue(redis.empty(Response.ok()));
        assertTrue(redis.empty(Response.ok(Collections.emptyList())));
        assertFalse(redis.empty(Response.ok("x")));
        assertTrue(redis.empty(Response.fail(Message.NOT_FOUND)));
        assertTrue(redis.empty(""));
        assertFalse(redis.empty(new int[1]));
    }
}
