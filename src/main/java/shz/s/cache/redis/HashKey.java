/*
 * Source-retained parameter annotation that names the hash sub-keys mapping a cached item; it is
 * gone after compilation.
 */
package shz.s.cache.redis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface HashKey {

  /**
   * Hash key mapping cache item。
   */
  String[] keys() default {};
}
