package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import shz.s.linked.ConcurrentLDNode;

/**
 * size counts every live object, idle or borrowed, and capacity caps it. idle counts the objects
 * waiting in the list.
 */
public final class ObjectPool<E> extends LocalCache<Void, E> {

    private final Supplier<Reference<E>> supplier;
    private final Consumer<E> closeFun;
    private final int capacity, maxIdle;
    private final AtomicInteger size, idle;
    @SuppressWarnings("unchecked")
    private final ConcurrentLDNode<Reference<E>> head, tail;

    @SuppressWarnings("unchecked")
    public ObjectPool(Supplier<E> supplier, Consumer<E> closeFun, int capacity, int maxIdle, RefType refType, ReferenceQueue<? super E> queue) {
        super(refType, queue);
        this.supplier = () -> getReference(supplier.get());
        this.closeFun = closeFun;
        this.capacity = capacity;
        this.maxIdle = maxIdle;
        // Both start at maxIdle because the loop below prebuilds that many objects.
        this.size = new AtomicInteger(maxIdle);
        this.idle = new AtomicInteger(maxIdle);
        head = tail = ConcurrentLDNode.of(null);
        head.next(tail);
        tail.prev(head);
        for (int i = 0; i < maxIdle; i++) {
            head.addNext(ConcurrentLDNode.<Reference<E>>of(this.supplier.get()));
        }
    }

    public ObjectPool(Supplier<E> supplier, int maxIdle, RefType refType, ReferenceQueue<? super E> queue) {
        // This close function has no effect, since the assignment only changes the lambda
        // parameter. Capacity is unbounded.
        this(supplier, e -> e = null, Integer.MAX_VALUE, maxIdle, refType, queue);
    }

    public ObjectPool(Supplier<E> supplier, int maxIdle) {
        this(supplier, maxIdle, RefType.SOFT, null);
    }

    public ObjectPool(Supplier<E> supplier) {
        this(supplier, 64);
    }


    /**
     * The object always goes back to the pool, even if func throws. func receives null when
     * capacity is reached and nothing is idle.
     */
    public <T> T apply(Function<E, T> func) {
        E e = get();
        T t;
        try {
            t = func.apply(e);
        } finally {
            release(e);
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private E get() {
        ConcurrentLDNode<Reference<E>> node;
        // With an empty list a new object is built instead of waiting.
        if ((node = head.next()) == tail) {
            return get0(create());
        }
        // The unlink was lost to another thread, so back off 500 µs and retry with the new first
        // node.
        while (!poll(node)) {
            sleep();
            if ((node = head.next()) == tail) {
                return get0(create());
            }
        }
        idle.decrementAndGet();
        // A stale reference, enqueued or collected, counts as discarded: size drops, closeFun gets
        // whatever remains, and a replacement is built.
        E e;
        if (node.val != null && !node.val.isEnqueued() && (e = node.val.get()) != null) {
            return e;
        }
        size.decrementAndGet();
        if (node.val != null) {
            closeFun.accept(node.val.get());
        }
        return get0(create());
    }

    private E get0(ConcurrentLDNode<Reference<E>> node) {
        if (node == null) {
            return null;
        }
        return node.val.get();
    }

    private ConcurrentLDNode<Reference<E>> create() {
        // Double check: the unlocked read skips the lock when full. The locked read stops two
        // threads that both saw capacity - 1 from overshooting.
        if (size.get() >= capacity) {
            return null;
        }
        synchronized (this) {
            if (size.get() >= capacity) {
                return null;
            }
            size.incrementAndGet();
            // The node is not linked into the list; the caller only takes its value.
            return ConcurrentLDNode.of(supplier.get());
        }
    }

    private void release(E e) {
        // Returned objects go to the front, so reuse is last in, first out. Past maxIdle the
        // object is dropped from the count and closed. The null handed out at
        // capacity was never counted, so it is not put in the list.
        if (e == null) {
            return;
        }
        if (idle.get() < maxIdle) {
            idle.incrementAndGet();
            head.addNext(ConcurrentLDNode.of(getReference(e)));
        } else {
            size.decrementAndGet();
            closeFun.accept(e);
        }
    }

    /**
     * Nodes are always taken from the front, so the CAS on head.next decides which thread owns the
     * node; the loser sees false and must retry.
     */
    boolean poll(ConcurrentLDNode<Reference<E>> node) {
        ConcurrentLDNode<Reference<E>> next = node.next();
        if (!head.casNext(node, next)) {
            return false;
        }
        next.prev(head);
        return true;
    }

    void sleep() {
        try {
            TimeUnit.MICROSECONDS.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    public void accept(Consumer<E> consumer) {
        apply(t -> {
            consumer.accept(t);
            return null;
        });
    }

    @Override public int size() {
        return size.get();
    }

    @Override public void clear() {
        // Only idle objects are closed, and they leave size and idle; borrowed ones stay counted.
        for (ConcurrentLDNode<Reference<E>> next = head.next(); next != tail; next = next.next()) {
            if (next.val != null) {
                closeFun.accept(next.val.get());
            }
            size.decrementAndGet();
            idle.decrementAndGet();
        }
        head.next(tail);
        tail.prev(head);
    }
}
