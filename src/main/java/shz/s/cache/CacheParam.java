/*
 * Pairs a cache operation with its key for subclasses to extend; both fields are set once in the
 * constructor and read through accessors.
 */
package shz.s.cache;

public abstract class CacheParam {

    protected final CacheOperate operate;
    protected final String key;

    protected CacheParam(CacheOperate operate, String key) {
        this.operate = operate;
        this.key = key;
    }

    public CacheOperate operate() {
        return operate;
    }

    public String key() {
        return key;
    }

    @Override public String toString() {
        return "CacheParam{" +
                "operate=" + operate +
                ", key='" + key + '\'' +
                '}';
    }
}
