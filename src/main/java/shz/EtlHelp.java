package shz;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import shz.p.PRException;

/**
 * @apiNote 辅助做ETL
 */
public final class EtlHelp {

    private EtlHelp() {
        throw new IllegalStateException();
    }

    /**
     * 异步从supplier读取数据放入缓存队列,按fetchSize分批交给consumer处理,直到stop成立
     */
    public static <T> void execute(Supplier<T> supplier, Consumer<List<T>> consumer, Predicate<T> filter,
                                   Predicate<T> stop, final int fetchSize) {
        Objects.requireNonNull(supplier);
        Objects.requireNonNull(consumer);
        Objects.requireNonNull(stop);
        // The producer blocks at permits = 2 * fetchSize and is resumed once the queue drains to
        // half that. For example, the default 2000 gives a cap of 4000. Values of 0 or less, or
        // large enough that doubling would overflow, leave the queue effectively uncapped.
        final int permits = (fetchSize > 0 && fetchSize < 1073741823) ? (fetchSize << 1) : Integer.MAX_VALUE;
        final Queue<T> queue = new ConcurrentLinkedQueue<>();
        final AtomicReference<CountDownLatch> latch = new AtomicReference<>();
        final AtomicBoolean waitFrom = new AtomicBoolean();
        final AtomicBoolean waitTo = new AtomicBoolean();
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            try {
                T t;
                while (!stop.test(t = supplier.get())) {
                    if (filter == null || filter.test(t)) {
                        queue.offer(t);
                        // Wakes a consumer that is blocked in wait0 once a full batch's worth of
                        // items is queued.
                        if (waitTo.get() && queue.size() >= (permits >>> 1)) {
                            latch.get().countDown();
                        }
                        while (queue.size() >= permits) {
                            wait0(latch, waitFrom, waitTo);
                        }
                    }
                }
            } catch (Throwable t) {
                throw PRException.of(t);
            } finally {
                // Releases a waiting consumer when the producer ends, whether normally or by
                // exception, so the loop below can see the future as done.
                if (waitTo.get()) {
                    latch.get().countDown();
                }
            }
        });
        wait0(latch, waitTo, waitFrom);
        List<T> values = new LinkedList<>();
        // The loop runs only while the producer is alive. Items queued after its last check are
        // picked up by the drain below.
        while (!future.isDone() && !future.isCancelled()) {
            if (waitFrom.get() && queue.size() <= (permits >>> 1)) {
                latch.get().countDown();
            }
            while (queue.size() > 0 && values.size() < fetchSize) {
                values.add(queue.remove());
            }
            if (values.size() > 0) {
                // The same list is cleared after each call, so the consumer must not keep a
                // reference to it.
                consumer.accept(values);
                values.clear();
            } else {
                wait0(latch, waitTo, waitFrom);
            }
        }
        // The final drain keeps to batches of fetchSize as well.
        while (queue.size() > 0) {
            values.add(queue.remove());
            if (values.size() == fetchSize) {
                consumer.accept(values);
                values.clear();
            }
        }
        if (values.size() > 0) {
            consumer.accept(values);
        }
        // A failure of the producer reaches the caller once the items it read are delivered.
        try {
            future.join();
        } catch (CompletionException e) {
            throw PRException.of(e.getCause());
        }
    }

    /**
     * Counts down the other side's latch if that side is waiting, then blocks on a fresh latch. The
     * wait is bounded, so a count-down that lands on a replaced latch, or a producer that ends
     * before this side waits, costs a pause and not a hang. An interrupt ends the wait after a
     * short pause, and callers re-check their loop conditions.
     */
    private static void wait0(AtomicReference<CountDownLatch> latch, AtomicBoolean wait, AtomicBoolean down) {
        if (down.get()) {
            latch.get().countDown();
        }
        latch.set(new CountDownLatch(1));
        try {
            wait.set(true);
            latch.get().await(10, TimeUnit.MILLISECONDS);
            wait.set(false);
        } catch (InterruptedException e) {
            try {
                TimeUnit.MICROSECONDS.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static <T> void execute(Supplier<T> supplier, Consumer<List<T>> consumer, final Predicate<T> filter) {
        // Stops at the first null from the supplier and uses batches of 2000.
        execute(supplier, consumer, filter, Objects::isNull, 2000);
    }
}
