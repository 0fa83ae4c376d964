package shz.t;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

import shz.p.Validator;

/**
 * 线程池/调度器配置类
 */
public final class TPConfig {
	/**
	 * ThreadHelp reads and writes these package-private fields directly. getExecutor overwrites
	 * unset values with resolved defaults, so a reused config keeps them.
	 */
	TPType tpType = TPType.FIXED_THREAD_POOL;
	
	/**
	 * fixedThreadPool/scheduledThreadPool:核心线程池大小 默认 -> cpu核数*2;
	 * cachedThreadPool:核心线程池大小 默认 -> 0; 
	 * 其他类型忽略此参数
	 */
	int corePoolSize = -1;
	/**
	 * 最大线程池大小
	 * fixedThreadPool/scheduledThreadPool: 默认及最小值 -> corePoolSize;
	 * cachedThreadPool/singleThreadScheduledExecutor: 默认 -> cpu核数*2;
	 */
	int maximumPoolSize;
	/**
	 * fixedThreadPool/scheduledThreadPool:线程存活时间 默认 -> 0;
	 * cachedThreadPool:线程存活时间 默认 -> 60; 
	 * 其他类型忽略此参数
	 */
	long keepAliveTime = -1;
	/**
	 * 线程存活时间的单位
	 * fixedThreadPool默认 -> TimeUnit.MILLISECONDS;
	 * cachedThreadPool默认 -> TimeUnit.SECONDS;
	 * scheduledThreadPool默认 -> TimeUnit.NANOSECONDS;
	 */
	TimeUnit unit;
	/**
	 * 工作队列 
	 * fixedThreadPool默认 -> LinkedBlockingQueue, capacity:1024*maximumPoolSize;
	 * cachedThreadPool默认 -> SynchronousQueue, capacity:0;
	 * singleThreadExecutor: 默认 -> LinkedBlockingQueue, capacity:1024
	 * singleThreadScheduledExecutor: 默认 -> DelayedWorkQueue, 不可指定
	 * scheduledThreadPool: 默认 -> DelayedWorkQueue, 不可指定
	 */
	BlockingQueue<Runnable> workQueue;
	/** 
	 * 线程工厂类型 
	 * PRIVILEGED(特权):Executors.privilegedThreadFactory()
	 * CUSTOM(自定义):public Thread newThread(Runnable r) { }
	 */
	TFType tfType = TFType.CUSTOM;
	/**
	 * 拒绝策略 默认 -> ThreadPoolExecutor.AbortPolicy
	 */
	RejectedExecutionHandler handler;
	
	/**线程名称*/
	final String threadName;
	/**是否后台线程 默认 -> false*/
	boolean daemon;
	/**优先级 默认 -> Thread.NORM_PRIORITY*/
	int priority = Thread.NORM_PRIORITY;
	
	private TPConfig(String threadName) {
		this.threadName = threadName;
	}
	
	/**
	 * threadName is checked with Validator.requireNonBlank before construction. It prefixes every
	 * thread name made by the CUSTOM factory.
	 */
	public static TPConfig get(String threadName) {
		Validator.requireNonBlank(threadName);
		return new TPConfig(threadName);
	}
	
	public TPConfig tpType(TPType tpType) {
		this.tpType = tpType;
		return this;
	}
	
	/**
	 * A negative value means use the default for the pool type, and 0 is kept as given.
	 */
	public TPConfig corePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
		return this;
	}
	
	/**
	 * A value of 0 or less means use the default. For fixed and scheduled pools, a value below
	 * corePoolSize is raised to it.
	 */
	public TPConfig maximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
		return this;
	}
	
	/**
	 * Only a negative value is replaced by the default, so 0 is kept.
	 */
	public TPConfig keepAliveTime(long keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
		return this;
	}
	
	public TPConfig unit(TimeUnit unit) {
		this.unit = unit;
		return this;
	}
	
	/**
	 * Ignored by both scheduled types.
	 */
	public TPConfig workQueue(BlockingQueue<Runnable> workQueue) {
		this.workQueue = workQueue;
		return this;
	}
	
	public TPConfig tfType(TFType tfType) {
		this.tfType = tfType;
		return this;
	}
	
	public TPConfig handler(RejectedExecutionHandler handler) {
		this.handler = handler;
		return this;
	}
	
	/**
	 * Applied only by the CUSTOM thread factory.
	 */
	public TPConfig daemon(boolean daemon) {
		this.daemon = daemon;
		return this;
	}
	
	/**
	 * Applied only by the CUSTOM factory, when each thread is created. Thread.setPriority throws
	 * IllegalArgumentException outside MIN_PRIORITY..MAX_PRIORITY.
	 */
	public TPConfig priority(int priority) {
		this.priority = priority;
		return this;
	}
}
