package shz;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import shz.p.Message;
import shz.p.PRException;

/**
 * Maps key/value maps onto the fields of objects
 */
public final class ToObject {

    private ToObject() {
        throw new IllegalStateException();
    }

    /**
     * Supplies the values of the fields that are not of a common type
     */
    public abstract static class SetFieldStrategy {
        /**
         * field → the candidate keys of its value
         */
        protected Function<Field, Collection<String>> keys;
        /**
         * (prefix, class) → the nested value built from the keys under prefix
         */
        protected BiFunction<String, Class<?>, Object> executor;

        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>, Collection<?>>> supCollection();

        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>[], Map<?, ?>>> supMap();

        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>, Object>> supObject();
    }

    /**
     * A new instance of cls filled by {@link #fromMap(Object, Map, Function, Function, SetFieldStrategy)}, or null
     * when cls cannot be instantiated
     */
    public static <T, V> T fromMap(Class<? extends T> cls, Map<String, ? extends V> map, Function<Field, String> name,
                                   Function<? super V, ?> value, SetFieldStrategy strategy) {
        T t = AccessibleHelp.newObject(cls);
        return t == null ? null : fromMap(t, map, name, value, strategy);
    }

    /**
     * Each non-static field of a common type takes value(map.get(name(field))) converted to the
     * field's type; a Collection, Map or other field takes what the strategy supplies. A missing
     * key or a null value leaves the field as it is.
     */
    public static <T, V> T fromMap(T t, Map<String, ? extends V> map, Function<Field, String> name,
                                   Function<? super V, ?> value, SetFieldStrategy strategy) {
        for (Field f : AccessibleHelp.fields(t.getClass())) {
            Class<?> type = f.getType();
            Object v;
            if (AccessibleHelp.isCommon(type)) {
                String key = name.apply(f);
                if (!map.containsKey(key) || (v = value.apply(map.get(key))) == null) continue;
                v = AccessibleHelp.canCast(v.getClass(), type) ? v : parse(v.toString(), type);
            } else if (strategy == null) continue;
            else if (Collection.class.isAssignableFrom(type)) {
                Type[] types = AccessibleHelp.getTypes(f);
                v = strategy.supCollection().apply(f).apply(name, types.length == 1 ? AccessibleHelp.typeToClass(types[0]) : Object.class);
            } else if (Map.class.isAssignableFrom(type)) {
                Type[] types = AccessibleHelp.getTypes(f);
                v = strategy.supMap().apply(f).apply(name, types.length == 2 ? AccessibleHelp.typeToClass(types, 0, 1) : new Class<?>[]{Object.class, Object.class});
            } else v = strategy.supObject().apply(f).apply(name, type);
            if (v != null && AccessibleHelp.canCast(v.getClass(), type)) AccessibleHelp.setField(f, t, v);
        }
        return t;
    }

    /**
     * Sets each field of t whose name is a key of map to its value, as it is
     */
    public static <T> T fromMap(T t, Map<String, ?> map) {
        for (Field f : AccessibleHelp.fields(t.getClass()))
            if (map.containsKey(f.getName())) AccessibleHelp.setField(f, t, map.get(f.getName()));
        return t;
    }

    /**
     * Turns a string into a common type; a blank string gives null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T parse(String s, Class<T> cls) {
        if (R.isBlank(s)) return null;
        Object v;
        if (cls == String.class || cls == CharSequence.class) v = s;
        else if (cls == int.class || cls == Integer.class) v = Integer.valueOf(s.trim());
        else if (cls == long.class || cls == Long.class) v = Long.valueOf(s.trim());
        else if (cls == double.class || cls == Double.class) v = Double.valueOf(s.trim());
        else if (cls == float.class || cls == Float.class) v = Float.valueOf(s.trim());
        else if (cls == short.class || cls == Short.class) v = Short.valueOf(s.trim());
        else if (cls == byte.class || cls == Byte.class) v = Byte.valueOf(s.trim());
        else if (cls == boolean.class || cls == Boolean.class) v = Boolean.valueOf(s.trim());
        else if (cls == char.class || cls == Character.class) v = s.charAt(0);
        else if (cls == BigDecimal.class) v = new BigDecimal(s.trim());
        else if (cls == BigInteger.class) v = new BigInteger(s.trim());
        else if (cls == LocalDateTime.class) v = TimeHelp.parse(s);
        else if (cls == LocalDate.class) v = TimeHelp.parse(s).toLocalDate();
        else if (cls == Instant.class) v = TimeHelp.parse(s).atZone(TimeHelp.ZONE_ID).toInstant();
        else if (cls == Date.class) v = Date.from(TimeHelp.parse(s).atZone(TimeHelp.ZONE_ID).toInstant());
        else if (cls.isEnum()) v = Enum.valueOf((Class) cls, s.trim());
        else throw PRException.of(Message.UnsupportedOperationException);
        return (T) v;
    }
}
