package shz.p;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 有效性判断注解，用于字段或参数
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Valid {

    /**
     * 校验方法名
     */
    String[] funcs() default {};

    /**
     * 校验正则表达式
     */
    String[] regexes() default {};

    /**
     * 校验消息
     */
    String[] messages() default {};

    /**
     * 强力匹配
     */
    String[] requires() default {};

    /**
     * 普通匹配
     */
    String[] includes() default {};

    /**
     * 排除匹配
     */
    String[] excludes() default {};

}
