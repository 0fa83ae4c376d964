/*
 * Selects which executor kind, with which defaults, ThreadHelp.getExecutor builds.
 */
package shz.t;

public enum TPType {
	
	FIXED_THREAD_POOL,
	SINGLE_THREAD_EXECUTOR,
	CACHED_THREAD_POOL,
	SINGLE_THREAD_SCHEDULED_EXECUTOR,
	SCHEDULED_THREAD_POOL;
}
