/*
 * Marker type for cache operations; it declares no members.
 */
package shz.s.cache;

public interface CacheOperate {
}
