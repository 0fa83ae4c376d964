/*
 * Hands one response from a reach call to one waitFor caller through a single-count latch. state
 * is 0 when fresh, 1 while a waiter is waiting, and 2 once a response has been set or the wait has
 * timed out. The first move to 2 decides the outcome.
 */
package shz.s;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class SyncRequest<T> {

    private volatile T response;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicInteger state = new AtomicInteger();

    private SyncRequest() {}

    public static <T> SyncRequest<T> of() {
        return new SyncRequest<>();
    }

    /**
     * @param timeout 等待时间
     * @param unit 单位
     * @throws java.util.concurrent.TimeoutException 未收到
     * @return 响应 或 异常
     */
    public T waitFor(final long timeout, final TimeUnit unit) throws TimeoutException {
        // A wait that starts after reach finds state 2 and returns the stored response.
        state.compareAndSet(0, 1);
        boolean interrupted = false;
        try {
            // Zero or a negative timeout waits with no limit.
            if (timeout <= 0) {
                latch.await();
            } else {
                latch.await(timeout, unit);
            }
        } catch (InterruptedException e) {
            // If an interrupt comes while state is still 1, no response is on its way, so the wait
            // fails.
            if(state.get() == 1) {
                throw new RuntimeException(e);
            }
            interrupted = true;
        }
        // Winning 1→2 means no reach came in time, and any later reach returns false.
        if(state.compareAndSet(1, 2)) {
            throw new TimeoutException();
        }
        // reach sets state before countDown, so the response may still be on its way; the loop
        // waits for the latch to open.
        do {
            if(latch.getCount() == 0) break;
            try {
                latch.await(500, TimeUnit.MICROSECONDS);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        } while (true);
        // An interrupt met while the response was delivered is kept for the caller.
        if(interrupted) Thread.currentThread().interrupt();
        return response;
    }

    /**
     * @param response 处理结果
     * @return true表示处理成功
     */
    public boolean reach(T response) {
        // Only the first caller to reach 2 stores a response. This stays true even after a
        // timeout.
        if(state.compareAndSet(0, 2) || state.compareAndSet(1, 2)) {
            this.response = response;
            latch.countDown();
            return true;
        } else return false;
    }

}
