package shz.s.cache;

/**
 * @template CacheType 缓存类型
 **/
public enum CacheType {
    /**
     * The names match MAPCache, LRUCache and LFUCache; Cacheable defaults to LRU.
     */
    MAP, LRU, LFU
}
