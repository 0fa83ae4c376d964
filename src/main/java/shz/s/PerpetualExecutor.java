package shz.s;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * 使用模板方法 固定的更新流程 使用策略模式 定制化流程
 * @param <T> 执行目标类型
 */
public class PerpetualExecutor<T> {

    private final Consumer<T> consumer;//执行策略
    private final Supplier<AtomicLong> more;//执行策略 - 是否有更多可能
    private final Predicate<T> consumerStrategy;//执行策略 - 更多可能判断策略
    private final Predicate<T> stopStrategy;//停止策略
    private final Function<T, Long> sleepStrategy;//运行策略 - 运行过程休眠 - 执行间隔
    private final Function<T, Long> delayStrategy;//运行策略 - 运行周期休眠 - 消耗完全部消息半休眠
    private final Consumer<Throwable> logger;//异常策略
    private final Executor executor;
    private final Lock lock;
    private final Condition finish;
    private final Condition sleep;
    private final Condition delay;
    /**
     * Starts true so the first execute submits the loop; execute submits only while stopped, and
     * clears it as it submits, so one loop runs at a time.
     */
    private volatile boolean stop = true;
    private volatile boolean wait;

    /**
     *
     * @param consumer 执行策略
     * @param consumerStrategy 执行策略 - 是否消费
     * @param more 执行策略 - 待处理计数 大于0 则执行
     * @param stopStrategy 停止策略 为null 则永不停止
     * @param sleepStrategy 运行策略 - 运行过程休眠 - 执行间隔 为null 则为5000ms
     * @param delayStrategy 运行策略 - 运行周期休眠 - 消耗完全部消息半休眠 为null 则500ms
     * @param logger 异常策略 为null 则打印异常栈
     * @param executor 执行器 为null 则使用ForkJoinPool
     * @see #execute(Object)
     * @see #awaken(Object)
     */
    public PerpetualExecutor(Consumer<T> consumer,
                             Predicate<T> consumerStrategy,
                             Supplier<AtomicLong> more,
                             Predicate<T> stopStrategy,
                             Function<T, Long> sleepStrategy,
                             Function<T, Long> delayStrategy,
                             Consumer<Throwable> logger,
                             Executor executor) {
        if(consumer == null || consumerStrategy == null || more == null) throw new NullPointerException();
        this.consumer = consumer;
        this.consumerStrategy = consumerStrategy;
        this.more = more;
        this.stopStrategy = stopStrategy == null ? t -> false : stopStrategy;
        this.sleepStrategy = sleepStrategy == null ? t -> 5000L : sleepStrategy;
        this.delayStrategy = delayStrategy == null ? t -> 500L : delayStrategy;
        this.logger = logger == null ? Throwable::printStackTrace : logger;
        this.executor = executor == null ? ForkJoinPool.commonPool() : executor;
        lock = new ReentrantLock();
        finish = lock.newCondition();
        sleep = lock.newCondition();
        delay = lock.newCondition();
    }

    public static <T> PerpetualExecutor<T> of(Consumer<T> consumer,
                                              Predicate<T> consumerStrategy,
                                              Supplier<AtomicLong> more) {
        return new PerpetualExecutor<>(consumer, consumerStrategy, more, null, null, null, null, null);
    }

    private void run(final T t) {
        while(!stop) {
            lock.lock();
            try {
                // Nothing here decrements the counter from more. The consumer must do so, or the
                // loop keeps consuming while the count stays positive.
                while(!stop && (more.get().longValue() > 0L || consumerStrategy.test(t))) {
                    consumer.accept(t);
                    try {
                        // await releases the lock between items, which lets awaken() signal sleep
                        // and cut the interval short.
                        sleep.await(sleepStrategy.apply(t), TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        logger.accept(e);
                    }
                }
                // The stop strategy is consulted only after nothing is left to consume.
                if(!stop) stop = stopStrategy.test(t);
                try {
                    // wait tells awaken() to signal finish instead of sleep. It is set before stop
                    // is read, so a stop() that this read misses sees wait and signals once the
                    // loop has parked. finish.await has no timeout, so the loop idles here until
                    // awaken or stop, then waits the delay before the next round.
                    wait = true;
                    if(!stop) {
                        finish.await();
                        delay.await(delayStrategy.apply(t), TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                    logger.accept(e);
                } finally {
                    wait = false;
                }
            } finally {
                lock.unlock();
            }
        }
        stop();
    }

    public final synchronized void execute(final T t) {
        if(executor != null && stop) {
            stop = false;
            executor.execute(() -> run(t));
        }
    }

    private void awaken() {
        try {
            lock.lock();
            if(wait)
                finish.signal();//移交执行权
            else sleep.signal();//提前唤醒 
        } finally {
            lock.unlock();
        }
    }

    public final void awaken(final T t) {
        // Incremented before execute so a freshly started loop sees a positive count.
        more.get().incrementAndGet();//加计数
        execute(t);//确保开始
        awaken();
    }

    public final boolean isStop() {
        return stop;
    }

    public synchronized void stop() {
        if(!stop) {
            stop = true;
            // Wakes a parked loop so it can see stop and leave.
            if(wait) awaken();
        }
    }

}
