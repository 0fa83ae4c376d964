/*
 * Cache parameter for Redis that carries an operation, a key, an expiry amount with its unit,
 * cache-item regexes and a hash key. All fields are set once in the constructor and exposed
 * through plain accessors. operate() narrows the inherited operation to RedisCacheOperate.
 */
package shz.s.cache.redis;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import shz.s.cache.CacheParam;

public class RedisCacheParam extends CacheParam {

  /**
   * 有效时间。
   */
  protected final long time;
  /**
   * 时间单位。
   */
  protected final TimeUnit unit;
  /**
   * 缓存项正则表达式。
   */
  protected final String[] regexes;
  /**
   * hash key mapping。
   */
  protected final String hashKey;

  public RedisCacheParam(final RedisCacheOperate operate, final String key, final long time, final TimeUnit unit, final String[] regexes, final String hashKey) {
    super(operate, key);
    this.time = time;
    this.unit = unit;
    this.regexes = regexes;
    this.hashKey = hashKey;
  }

  @Override
  public RedisCacheOperate operate() {
    // The constructor only hands a RedisCacheOperate to the superclass, so for objects built there
    // this cast holds.
    return (RedisCacheOperate) operate;
  }

  public long time() {
    return time;
  }

  public TimeUnit unit() {
    return unit;
  }

  /**
   * Returns the stored array itself, so callers share it and can change its contents.
   */
  public String[] regexes() {
    return regexes;
  }

  public String hashKey() {
    return hashKey;
  }

  @Override
  public String toString() {
    // The operation and key held by the superclass are left out of this text.
    return "RedisCacheParam{" +
        "time=" + time +
        ", unit=" + unit +
        ", regexes=" + Arrays.toString(regexes) +
        ", hashKey='" + hashKey + '\'' +
        '}';
  }
}
