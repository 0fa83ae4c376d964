/*
 * Static helpers that find live threads by enumerating from the root thread group, and that build
 * thread factories and executors from a TPConfig. getExecutor fills each unset config field with a
 * default for the chosen type and writes it back into the config, then creates the executor. For
 * the single-thread and scheduled types it first creates the executor through Executors, then
 * hands a map of field names and values to ToObject.fromMap together with the target object.
 */
package shz.t;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import shz.AccessibleHelp;
import shz.R;
import shz.ToMap;
import shz.ToObject;

public final class ThreadHelp {
	
	private ThreadHelp() {
		throw new IllegalStateException();
	}
	
	/**
	 * 获取所有线程
	 * @return 线程数组
	 */
	public static Thread[] getAllThreads() {
		// The loop climbs to the topmost group, so enumerate, which recurses into subgroups, sees
		// threads below the root.
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while(root.getParent()!=null) root = root.getParent();
		// activeCount is only an estimate and enumerate fills at most the array length. When fewer
		// threads come back, the array is trimmed so it has no trailing nulls.
		Thread[] threads = new Thread[root.activeCount()];
		int count  = root.enumerate(threads);
		if(count<threads.length) return Arrays.copyOf(threads,count);
		return threads;
	}
	
	/**
	 * 根据条件获取线程
	 * @param pred 试验条件
	 * @return 线程
	 */
	public static Thread getThread(Predicate<Thread> pred) {
		// A parallel findAny returns any matching thread, not necessarily the first one, and
		// returns null when none match.
		return Arrays.stream(getAllThreads()).parallel().filter(pred).findAny().orElse(null);
	}
	
	/**
	 * 根据线程ID获取线程
	 * @param id 线程ID
	 * @return 线程
	 */
	public static Thread getThreadById(long id) {
		// Non-positive ids return null without scanning the threads.
		if(id<=0) return null;
		return getThread(t -> t.getId()==id);
	}
	
	/**
	 * 根据线程名称获取线程
	 * @param name 线程名称
	 * @return 线程
	 */
	public static Thread getThreadByName(String name){
		// Blank names return null without scanning the threads.
		if(R.isBlank(name)) return null;
		return getThread(t -> t.getName().equals(name));
	}
	
	/**
	 * 获得线程工厂
	 * @param tpConfig 线程池配置
	 * @return 线程工厂对象
	 */
	@SuppressWarnings("deprecation")
	public static ThreadFactory getThreadFactory(TPConfig tpConfig) {
		Objects.requireNonNull(tpConfig);
		// A null tfType makes this switch throw NullPointerException.
		switch (tpConfig.tfType) {
			case PRIVILEGED:return Executors.privilegedThreadFactory();
			case CUSTOM:return new ThreadFactory() {
				// The counter is per factory, so threads are named "<threadName> - 1",
				// "<threadName> - 2" and so on in creation order.
				final AtomicInteger sn = new AtomicInteger();
				public Thread newThread(Runnable r) {
					SecurityManager s = System.getSecurityManager();
					// The group comes from the security manager when one is installed; otherwise
					// it is the group of the thread calling newThread.
					ThreadGroup group = (s!=null) ? s.getThreadGroup() : 
					                                Thread.currentThread().getThreadGroup();
					Thread t = new Thread(group,r);
					t.setName(tpConfig.threadName+" - "+sn.incrementAndGet());
					t.setDaemon(tpConfig.daemon);
					t.setPriority(tpConfig.priority);
					return t;
				}
			};
			default:return Executors.defaultThreadFactory();
		}
	}
	
	/**
	 * 获得配置代理的线程池对象
	 * @param <T> 线程池类型
	 * @param conf 线程池配置
	 * @return 线程池对象
	 */
	public static <T extends Executor> T getExecutor(TPConfig conf){
		Objects.requireNonNull(conf);
		T executor = null;
		// The resolved defaults are written back into conf, so reusing the same config later keeps
		// them.
		switch (conf.tpType) {
			case FIXED_THREAD_POOL:
				// On 4 processors, a corePoolSize of -1 becomes 8, and a maximumPoolSize of 0 or
				// below 8 also becomes 8.
				conf.corePoolSize = conf.corePoolSize<0 ? Runtime.getRuntime().availableProcessors()<<1 : conf.corePoolSize;
				conf.maximumPoolSize = conf.maximumPoolSize<=0 || conf.maximumPoolSize<conf.corePoolSize ? 
						               conf.corePoolSize : conf.maximumPoolSize;
				conf.keepAliveTime = Math.max(conf.keepAliveTime, 0);
				conf.unit = conf.unit==null ? TimeUnit.MILLISECONDS : conf.unit;
				// The default queue is bounded at maximumPoolSize*1024 tasks, so 8 threads give
				// 8192. Once it is full and all maximum threads are busy, the handler rejects
				// further tasks.
				conf.workQueue = conf.workQueue==null ? new LinkedBlockingQueue<>(conf.maximumPoolSize<<10) : conf.workQueue;
				conf.handler = conf.handler==null ? new ThreadPoolExecutor.AbortPolicy() : conf.handler;
				executor = (T) new ThreadPoolExecutor(conf.corePoolSize,
						                              conf.maximumPoolSize,
						                              conf.keepAliveTime,
						                              conf.unit,
						                              conf.workQueue,
						                              getThreadFactory(conf),
						                              conf.handler);
				break;
			case SINGLE_THREAD_EXECUTOR:
				// This queue is not passed to newSingleThreadExecutor; it reaches the pool only
				// through the map below.
				conf.workQueue = conf.workQueue==null ? new LinkedBlockingQueue<>(1<<10) : conf.workQueue;
				executor = (T) Executors.newSingleThreadExecutor(getThreadFactory(conf));
				Map<String, Object> ste = ToMap.get(2).put("workQueue", conf.workQueue).build();
				// The handler is put in the map only when set; otherwise the pool keeps its own
				// rejection handler.
				if(conf.handler!=null) ste.put("handler", conf.handler);
				// 将配置写入被包装的线程池(字段"e")
				ToObject.fromMap(AccessibleHelp.getFieldValue(executor, f -> "e".equals(f.getName())), ste);
				break;
			case CACHED_THREAD_POOL:
				// A negative core size is clamped to 0. The maximum defaults to twice the
				// processor count and is raised to the core size if smaller. The -1 keepAliveTime
				// sentinel becomes 60 seconds.
				conf.corePoolSize = Math.max(conf.corePoolSize, 0);
				conf.maximumPoolSize = conf.maximumPoolSize<=0 ? Runtime.getRuntime().availableProcessors()<<1 : Math.max(conf.maximumPoolSize, conf.corePoolSize);
				conf.keepAliveTime = conf.keepAliveTime<0 ? 60 : conf.keepAliveTime;
				conf.unit = conf.unit==null ? TimeUnit.SECONDS : conf.unit;
				// A SynchronousQueue holds no tasks, so each submission needs an idle thread or a
				// new one up to maximumPoolSize; past that, the handler rejects it.
				conf.workQueue = conf.workQueue==null ? new SynchronousQueue<>() : conf.workQueue;
				conf.handler = conf.handler==null ? new ThreadPoolExecutor.AbortPolicy() : conf.handler;
				executor = (T) new ThreadPoolExecutor(conf.corePoolSize,
						                              conf.maximumPoolSize,
						                              conf.keepAliveTime,
						                              conf.unit,
						                              conf.workQueue,
						                              getThreadFactory(conf),
						                              conf.handler);
				break;
			case SINGLE_THREAD_SCHEDULED_EXECUTOR:
				// Only maximumPoolSize and handler are used for this type; corePoolSize,
				// keepAliveTime, unit and workQueue are ignored.
				conf.maximumPoolSize = conf.maximumPoolSize<=0 ? Runtime.getRuntime().availableProcessors()<<1 : conf.maximumPoolSize;
				executor = (T) Executors.newSingleThreadScheduledExecutor(getThreadFactory(conf));
				Map<String, Object> stse = ToMap.get(2).put("maximumPoolSize", conf.maximumPoolSize).build();
				if(conf.handler!=null) stse.put("handler", conf.handler);
				ToObject.fromMap(AccessibleHelp.getFieldValue(executor, f -> "e".equals(f.getName())), stse);
				break;
			case SCHEDULED_THREAD_POOL:
				// Same core and maximum defaulting as the fixed pool.
				conf.corePoolSize = conf.corePoolSize<0 ? Runtime.getRuntime().availableProcessors()<<1 : conf.corePoolSize;
				conf.maximumPoolSize = conf.maximumPoolSize<=0 || conf.maximumPoolSize<conf.corePoolSize ? 
	                                   conf.corePoolSize : conf.maximumPoolSize;
	            conf.keepAliveTime = Math.max(conf.keepAliveTime, 0);
				// workQueue is ignored for this type. keepAliveTime and unit only matter for
				// threads above corePoolSize; the pool keeps keepAliveTime in nanoseconds.
				conf.unit = conf.unit==null ? TimeUnit.NANOSECONDS : conf.unit;
				executor = (T) Executors.newScheduledThreadPool(conf.corePoolSize, getThreadFactory(conf));
				Map<String, Object> stp = ToMap.get(4).put("maximumPoolSize", conf.maximumPoolSize)
						                              .put("keepAliveTime", conf.unit.toNanos(conf.keepAliveTime))
						                              .build();
				if(conf.handler!=null) stp.put("handler", conf.handler);
				// Unlike the single-thread cases, the map targets the executor itself rather than
				// its field "e".
				ToObject.fromMap(executor, stp);
				break;
			default:break;
		}
		// The cast to T is unchecked, so a caller expecting a type this branch did not build gets
		// a ClassCastException at its own assignment.
		return executor;
	}
}
