/*
 * Adapts the generic cache manager to Redis. For each supported operation it says where the cache
 * key comes from and whether the operation reads or writes, and it builds the null-marker key from
 * the base key and the hash key. Only GET, DEL, HDEL, HGET, LRANGE and SMEMBERS are handled; every
 * other operation throws an unsupported-operation exception.
 */
package shz.s.cache.redis;

import java.util.function.Supplier;

import shz.p.Message;
import shz.p.PRException;
import shz.s.cache.CacheManager;
import shz.s.cache.CacheOperate;
import shz.s.cache.CacheParam;

/**
 * <p>使用redis实现缓存。</p>
 */
public abstract class RedisCache extends CacheManager {

  @Override
  protected String key(final CacheOperate operate, final String key, final Supplier<String> supplier) {
    // Only GET takes its key from the supplier, which is called lazily here; the other five use
    // the given key unchanged.
    switch ((RedisCacheOperate) operate) {
      case GET:
        return supplier.get();
      case DEL:
      case HDEL:
      case HGET:
      case LRANGE:
      case SMEMBERS:
        return key;
      default:
        throw PRException.of(Message.UnsupportedOperationException);
    }
  }

  /**
   * DEL and HDEL count as non-select (write) operations; the four lookups count as select.
   */
  @Override
  protected boolean isSelect(final CacheOperate operate) {
    switch ((RedisCacheOperate) operate) {
      case DEL:
      case HDEL:
        return false;
      case GET:
      case HGET:
      case LRANGE:
      case SMEMBERS:
        return true;
      default:
        throw PRException.of(Message.UnsupportedOperationException);
    }
  }

  @Override
  protected final String getNullKey(final CacheParam param) {
    // The cast fails unless param is a RedisCacheParam; key "user" with hash key "42" gives
    // "user:42", and a null hash key gives "user:null".
    return param.key() + ":" + ((RedisCacheParam) param).hashKey;
  }
}
