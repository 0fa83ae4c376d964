/*
 * Tests ThreadHelp lookups over live threads, and thread factories built from TPConfig (numbered
 * names, daemon flag, priority, privileged type). It then builds an executor for each TPType and
 * reads back core size, maximum size, keep-alive, queue and rejection handler. For single-thread
 * types it reaches the pool inside the returned wrapper by reflection.
 */
package shz.t;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import shz.AccessibleHelp;

class ThreadHelpTest {

    /**
     * Reads the field named "e" through AccessibleHelp to get the ThreadPoolExecutor held inside
     * an executor wrapper, so this depends on that field name.
     */
    private static ThreadPoolExecutor wrapped(Object executor) {
        return AccessibleHelp.getFieldValue(executor, f -> "e".equals(f.getName()));
    }

    @Test
    void lookups() {
        Thread current = Thread.currentThread();
        assertTrue(Arrays.asList(ThreadHelp.getAllThreads()).contains(current));
        assertSame(current, ThreadHelp.getThreadById(current.getId()));
        assertSame(current, ThreadHelp.getThreadByName(current.getName()));
        // An id and a name that no live thread has must give null rather than an exception.
        assertNull(ThreadHelp.getThreadById(0));
        assertNull(ThreadHelp.getThreadByName(" "));

        ThreadFactory factory = ThreadHelp.getThreadFactory(TPConfig.get("worker").daemon(true).priority(Thread.MIN_PRIORITY));
        Thread t = factory.newThread(() -> {
        });
        // Each factory numbers its threads from 1 as "name - n", and the next thread from the same
        // factory gets 2.
        assertEquals("worker - 1", t.getName());
        assertTrue(t.isDaemon());
        assertEquals(Thread.MIN_PRIORITY, t.getPriority());
        assertEquals("worker - 2", factory.newThread(() -> {
        }).getName());
        // The privileged type ignores the configured name, and its threads follow the "pool-"
        // naming of the JDK's privileged factory.
        assertTrue(ThreadHelp.getThreadFactory(TPConfig.get("p").tfType(TFType.PRIVILEGED)).newThread(() -> {
        }).getName().startsWith("pool-"));
    }

    @Test
    void executorsForEveryType() throws Exception {
        // The maximum of 1 is below the core size, so it is raised to 3. The queue is sized from
        // the core: 3 << 10 = 3072 free slots.
        ThreadPoolExecutor fixed = ThreadHelp.getExecutor(TPConfig.get("fixed").corePoolSize(3).maximumPoolSize(1));
        assertEquals(3, fixed.getCorePoolSize());
        assertEquals(3, fixed.getMaximumPoolSize());
        assertEquals(3 << 10, fixed.getQueue().remainingCapacity());

        ThreadPoolExecutor cached = ThreadHelp.getExecutor(TPConfig.get("cached").tpType(TPType.CACHED_THREAD_POOL).maximumPoolSize(5));
        // A cached pool keeps no core threads, takes its maximum from the config, and hands each
        // task straight to a thread through a SynchronousQueue.
        assertEquals(0, cached.getCorePoolSize());
        assertEquals(5, cached.getMaximumPoolSize());
        assertEquals(60, cached.getKeepAliveTime(TimeUnit.SECONDS));
        assertTrue(cached.getQueue() instanceof SynchronousQueue);

        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(7);
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
        ExecutorService single = ThreadHelp.getExecutor(TPConfig.get("single").tpType(TPType.SINGLE_THREAD_EXECUTOR).workQueue(queue).handler(handler));
        // the configuration is written into the wrapped pool
        assertSame(queue, wrapped(single).getQueue());
        assertSame(handler, wrapped(single).getRejectedExecutionHandler());
        assertEquals("done", single.submit(() -> "done").get());

        ExecutorService singleScheduled = ThreadHelp.getExecutor(TPConfig.get("ss").tpType(TPType.SINGLE_THREAD_SCHEDULED_EXECUTOR).maximumPoolSize(4));
        assertEquals(4, wrapped(singleScheduled).getMaximumPoolSize());
        // The single scheduled executor keeps one core thread but still takes the configured
        // maximum of 4.
        assertEquals(1, wrapped(singleScheduled).getCorePoolSize());

        ScheduledThreadPoolExecutor scheduled = ThreadHelp.getExecutor(TPConfig.get("s").tpType(TPType.SCHEDULED_THREAD_POOL)
                .corePoolSize(2).maximumPoolSize(6).keepAliveTime(9).unit(TimeUnit.SECONDS).handler(handler));
        assertEquals(2, scheduled.getCorePoolSize());
        assertEquals(6, scheduled.getMaximumPoolSize());
        assertEquals(9, scheduled.getKeepAliveTime(TimeUnit.SECONDS));
        assertSame(handler, scheduled.getRejectedExecutionHandler());
        // A scheduled task with a 1 ms delay really runs and yields its value.
        assertEquals(3, scheduled.schedule(() -> 3, 1, TimeUnit.MILLISECONDS).get());

        // shutdownNow stops every pool so their threads do not outlive the test.
        for (ExecutorService e : new ExecutorService[]{fixed, cached, single, singleScheduled, scheduled}) e.shutdownNow();
    }
}
