/*
 * Abstract hooks for a caching layer: subclasses build keys, tell selecting operations apart, read
 * cached values, and set or check markers for keys whose result was empty. Only responseIsEmpty
 * and removePossibleNull have bodies here.
 */
package shz.s.cache;

import java.util.function.Supplier;

import shz.R;
import shz.p.Response;

/**
 * @template CacheManager 缓存管理
 **/
public abstract class CacheManager {

    protected abstract String key(CacheOperate operate, String name, Supplier<String> key);

    protected abstract boolean isSelect(CacheOperate operate);

    protected abstract boolean isNull(String val);

    protected abstract <T> T get(CacheParam param);

    protected abstract boolean notMatch(String real);

    protected abstract boolean setPossibleNull(String key);

    /**
     * A Response is judged by its payload and any other object by itself, both through R.isEmpty.
     */
    protected boolean responseIsEmpty(Object response) {
        return response instanceof Response ? R.isEmpty(((Response) response).getPayload()) : R.isEmpty(response);
    }

    protected abstract void setNull(String key);

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void removePossibleNull(String key) {
    }

    protected abstract void after(CacheParam param, Object result);

    protected abstract String getNullKey(CacheParam param);

}
