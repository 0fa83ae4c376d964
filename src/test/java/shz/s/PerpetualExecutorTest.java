/*
 * Tests PerpetualExecutor. The loop runs on the given pool and hands items to the consumer, whose
 * pending counter it reads through a supplier. awaken and execute start the loop, and stop ends
 * it. Only one loop is queued even when both execute and awaken are called, and a stop strategy
 * can end the loop on its own. Each test uses its own executor and counter.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class PerpetualExecutorTest {

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), then asserts, so a stuck condition fails
     * instead of hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) TimeUnit.MILLISECONDS.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void consumesWhatAwakenAddsThenStops() throws Exception {
        AtomicLong pending = new AtomicLong();
        List<String> consumed = new CopyOnWriteArrayList<>();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // The consumer takes one off the pending counter and records the item.
        PerpetualExecutor<String> executor = new PerpetualExecutor<>(t -> {
            pending.decrementAndGet();
            consumed.add(t);
        }, t -> false, () -> pending, null, t -> 1L, t -> 1L, null, pool);

        executor.awaken("a");
        await(() -> consumed.size() == 1);
        assertFalse(executor.isStop());
        executor.awaken("b");
        // The repeated "b" is consumed twice, not deduplicated.
        executor.awaken("b");
        await(() -> consumed.size() == 3);
        // Three consumptions from 0 leave 0, so each awaken added one to pending before the loop
        // took it.
        assertEquals(0, pending.get());

        executor.stop();
        assertTrue(executor.isStop());
        pool.shutdown();
        // the loop has left the pool's only thread
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    void startsOneLoopAtATime() throws Exception {
        // Blocks the pool's only thread on a latch, so any loop the executor submits waits in the
        // queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        CountDownLatch busy = new CountDownLatch(1);
        pool.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        AtomicLong pending = new AtomicLong();
        PerpetualExecutor<String> executor = new PerpetualExecutor<>(t -> pending.decrementAndGet(),
                t -> false, () -> pending, null, t -> 1L, t -> 1L, null, pool);
        executor.execute("a");
        executor.awaken("a");
        // execute followed by awaken queues exactly one loop.
        assertEquals(1, pool.getQueue().size());
        // stopped before the queued loop starts: it leaves at once
        executor.stop();
        busy.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    void stopStrategyEndsTheLoopOnceNothingIsLeft() throws Exception {
        // pending starts at 3, and the stop strategy t -> true ends the loop once nothing is left.
        AtomicLong pending = new AtomicLong(3);
        List<Integer> consumed = new CopyOnWriteArrayList<>();
        PerpetualExecutor<Integer> executor = new PerpetualExecutor<>(t -> consumed.add((int) pending.decrementAndGet()),
                t -> false, () -> pending, t -> true, t -> 1L, null, null, null);
        executor.execute(7);
        await(() -> executor.isStop() && consumed.size() == 3);
        // Each consumption records the counter after it is decremented: 2, 1, 0.
        assertEquals(List.of(2, 1, 0), consumed);
    }
}
