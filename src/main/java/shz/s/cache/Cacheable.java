/*
 * Declares caching for a method: LRU type, soft references and capacity 128 unless set, with name
 * required; SOURCE retention keeps it out of class files.
 */
package shz.s.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @template Cacheable 缓存方法
 **/
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Cacheable {
    CacheType cacheType() default CacheType.LRU;

    RefType refType() default RefType.SOFT;

    String name();

    int capacity() default 128;
}
