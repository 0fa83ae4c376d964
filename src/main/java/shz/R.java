package shz;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks shared by the library; {@link shz.p.Validator} extends it.
 */
public class R {

    protected R() {
    }

    /**
     * Null, or an empty CharSequence, Collection, Map or array of any component type
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean nonEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Empty, or a CharSequence of only white space
     */
    public static boolean isBlank(Object obj) {
        if (isEmpty(obj)) return true;
        if (!(obj instanceof CharSequence)) return false;
        return ((CharSequence) obj).chars().allMatch(Character::isWhitespace);
    }

    public static boolean nonBlank(Object obj) {
        return !isBlank(obj);
    }

    /**
     * A zero-length array of the given array class, such as <code>empty(byte[].class)</code>
     */
    @SuppressWarnings("unchecked")
    public static <T> T empty(Class<T> arrayClass) {
        return (T) Array.newInstance(arrayClass.getComponentType(), 0);
    }
}
