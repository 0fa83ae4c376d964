package shz.s.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.function.Supplier;

/**
 * @template SingleCache 单一缓存对象
 **/
public final class SingleCache<E> extends LocalCache<Void, E> {

    private final Supplier<Reference<E>> supplier;
    private Reference<E> ref;

    public SingleCache(RefType refType, Supplier<E> supplier, ReferenceQueue<? super E> queue) {
        super(refType, queue);
        this.supplier = () -> getReference(supplier.get());
    }

    public SingleCache(RefType refType, Supplier<E> supplier) {
        this(refType, supplier, null);
    }

    public SingleCache(Supplier<E> supplier) {
        this(RefType.SOFT, supplier, null);
    }

    public E get() {
        // Built on first call and rebuilt once the old referent is gone (cleared or collected).
        // There is no locking, so concurrent first calls may each build one.
        E e;
        if (ref == null || (e = ref.get()) == null) {
            ref = supplier.get();
            e = ref.get();
        }
        return e;
    }

    /**
     * Throws NullPointerException instead of returning null.
     */
    public E getNonNull() {
        E e;
        if ((e = get()) == null) {
            throw new NullPointerException();
        }
        return e;
    }

    @Override public void clear() {
        if (ref == null) {
            return;
        }
        // Only the referent is cleared; the next get() builds a new one.
        ref.clear();
    }
}
