/*
 * Source-retained method annotation that describes a Redis cache operation: the key, the expiry
 * (by default 24*60*60*1000 = 86,400,000 milliseconds, one day), cache-item regexes and a timeout
 * defaulting to 2000.
 */
package shz.s.cache.redis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Not written to class files, so only source-level tools can read it.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface RedisCacheable {

  /**
   * 缓存操作类型。
   */
  RedisCacheOperate operate();

  /**
   * 缓存的键。
   */
  String key() default "";

  /**
   * 有效时间。
   */
  long time() default 24 * 60 * 60 * 1000;

  /**
   * 时间单位。
   */
  TimeUnit unit() default TimeUnit.MILLISECONDS;

  /**
   * 缓存项正则表达式。
   */
  String[] regexes() default {};

  /**
   * 超时时间。
   */
  long timeout() default 2000;
}
