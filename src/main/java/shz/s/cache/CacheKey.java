/*
 * Marks a method parameter as a source of cache keys, with optional key names; SOURCE retention
 * keeps the mark out of compiled classes.
 */
package shz.s.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @template CacheKey 缓存键
 **/
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface CacheKey {
    String[] keys() default {};
}
