/*
 * Loads properties files into Properties with blank values dropped, binds flat dotted keys onto
 * object fields, and flattens objects back into dotted field-name maps. toObject copies a
 * Properties into a String map and hands it to a new PropSetFieldStrategy. Its fromMap sets the
 * inherited keys and executor hooks before ToObject.fromMap runs, and the overridden callbacks
 * read those hooks to build nested collections, maps and objects from keys under "fieldName.".
 * fieldClassMap and fieldValueMap walk fields recursively, joining names with dots, and
 * fieldClassMap caches its result per class.
 */
package shz;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import shz.p.PRException;
import shz.p.Validator;
import shz.s.cache.MAPCache;

/**
 * Properties工具
 *
 */
public final class PropHelp {

	private PropHelp() {
		// Throwing here means the utility class cannot be instantiated, even through reflection.
		throw new IllegalStateException();
	}

	/**
	 * 配置信息
	 * 
	 * @param path
	 *            路径
	 * @return 配置信息
	 */
	public static Properties getProp(String path) {
		return getProp(IOHelp.getIsFromURL(path));
	}

	/**
	 * 配置信息
	 * 
	 * @param is
	 *            输入流
	 * @return 配置信息
	 */
	public static Properties getProp(InputStream is) {
		Objects.requireNonNull(is);
		Properties prop = new Properties();
		try {
			prop.load(is);
		} catch (IOException e) {
			throw PRException.of(e);
		} finally {
			// Closing in finally releases the stream whether load succeeds or the IOException is
			// rethrown wrapped.
			IOHelp.close(is);
		}
		// Only entries that pass R.nonBlank are copied, so a line like "a= " leaves no key "a" in
		// the result.
		Properties r = new Properties();
		Enumeration<?> en = prop.propertyNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement(), val = prop.getProperty(key);
			if (R.nonBlank(val)) {
				r.setProperty(key, val);
			}
		}
		return r;
	}

	/**
	 * 赋值策略
	 *
	 */
	public static class PropSetFieldStrategy extends ToObject.SetFieldStrategy {

		@Override
		public final Function<Field, BiFunction<Function<Field, String>, Class<?>, Collection<?>>> supCollection() {
			return field -> (name, type) -> {
				String prefix = name.apply(field);
				if (R.isBlank(prefix)) {
					return Collections.emptySet();
				}
				// Each key that starts with the prefix plus a dot triggers one executor(prefix,
				// type) call. Null results are dropped and the rest are collected into a set, so
				// keys "tags.a" and "tags.b" give two calls.
				return ToSet.<Object>collect(keys.apply(field).parallelStream().filter(Objects::nonNull)
						.filter(k -> k.startsWith(prefix + '.')).map(k -> executor.apply(prefix, type))
						.filter(Objects::nonNull));
			};
		}

		@Override
		public final Function<Field, BiFunction<Function<Field, String>, Class<?>[], Map<?, ?>>> supMap() {
			return field -> (name, types) -> {
				String prefix = name.apply(field);
				if (R.isBlank(prefix)) {
					return Collections.emptyMap();
				}
				// Both the key and the value of each entry are built by executor, from types[0]
				// and types[1].
				return ToMap.collect(keys.apply(field).parallelStream().filter(Objects::nonNull)
						.filter(k -> k.startsWith(prefix + '.')), k -> executor.apply(prefix, types[0]),
						k -> executor.apply(prefix, types[1]));
			};
		}

		@Override
		public final Function<Field, BiFunction<Function<Field, String>, Class<?>, Object>> supObject() {
			return field -> (name, type) -> {
				String prefix = name.apply(field);
				if (R.isBlank(prefix)) {
					return null;
				}
				// A nested object is built only if at least one key lies under "prefix.";
				// otherwise the result is null.
				return keys.apply(field).parallelStream().filter(Objects::nonNull).anyMatch(k -> k.startsWith(prefix + '.'))
						? executor.apply(prefix, type)
						: null;
			};
		}

		/**
		 * 从Map中获取对象
		 * 
		 * @param cls
		 *            类型
		 * @param map
		 *            Map
		 * @param <T>
		 *            类型
		 * @return 对象
		 */
		public final <T> T fromMap(Class<? extends T> cls, Map<String, String> map) {
			// keys and executor must be assigned before ToObject.fromMap runs, because the
			// callbacks above read them. executor binds nested fields to key + '.' + field name,
			// so prefix "db" with field url reads "db.url". Each call reassigns them, so an
			// instance always works from the last map it was given.
			keys = f -> map.keySet();
			executor = (k, c) -> ToObject.fromMap(c, map, f -> k + '.' + f.getName(), Function.identity(), this);
			return ToObject.fromMap(cls, map, Field::getName, Function.identity(), this);
		}

		/**
		 * 从Map中获取对象
		 * 
		 * @param t
		 *            对象
		 * @param map
		 *            Map
		 * @param <T>
		 *            类型
		 * @return 对象
		 */
		public final <T> T fromMap(T t, Map<String, String> map) {
			// This has the same setup as the Class overload, but it fills the given instance.
			keys = f -> map.keySet();
			executor = (k, c) -> ToObject.fromMap(c, map, f -> k + '.' + f.getName(), Function.identity(), this);
			return ToObject.fromMap(t, map, Field::getName, Function.identity(), this);
		}

	} // class PropSetFieldStrategy

	/**
	 * 从Prop中获取对象
	 * 
	 * @param cls
	 *            类型
	 * @param prop
	 *            Prop
	 * @param <T>
	 *            类型
	 * @return 对象
	 */
	public static <T> T toObject(Class<? extends T> cls, Properties prop) {
		// Every property name is copied through getProperty into a plain map before binding.
		Validator.requireNonAnyNull(cls, prop);
		Enumeration<?> en = prop.propertyNames();
		Map<String, String> map = new HashMap<>();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			map.put(key, prop.getProperty(key));
		}
		return new PropSetFieldStrategy().fromMap(cls, map);
	}

	/**
	 * 从Prop文件中获取对象
	 * 
	 * @param cls
	 *            类型
	 * @param path
	 *            路径
	 * @param <T>
	 *            类型
	 * @return 对象
	 */
	public static <T> T toObject(Class<? extends T> cls, String path) {
		return toObject(cls, getProp(path));
	}

	/**
	 * 字段类型Map缓存
	 */
	private static final MAPCache<Class<?>, Map<String, Class<?>>> FIELD_CLASS_MAP_CACHE = new MAPCache<>(128);

	/**
	 * 对象中的字段类型Map:字段名,字段空间
	 * 
	 * @param cls
	 *            类型
	 * @return 字段类型Map
	 */
	public static Map<String, Class<?>> fieldClassMap(Class<?> cls) {
		// A cache miss triggers one recursive scan, and the result is stored so later calls for
		// the same class reuse it.
		Map<String, Class<?>> r = FIELD_CLASS_MAP_CACHE.get(cls);
		if (r == null) {
			r = new HashMap<>();
			fieldClassMap0(r, cls, "", new HashSet<>());
			if (r.isEmpty()) {
				// Empty results are cached too, so a class with no matching fields is not scanned
				// again.
				FIELD_CLASS_MAP_CACHE.put(cls, Collections.emptyMap());
				return Collections.emptyMap();
			}
			r = ToMap.get(r.size()).put(r).build();
			FIELD_CLASS_MAP_CACHE.put(cls, r);
		}
		return r;
	}

	/**
	 * 对象中的字段类型Map
	 * 
	 * @param map
	 *            字段类型Map
	 * @param cls
	 *            类型
	 * @param prefix
	 *            前缀
	 * @param path
	 *            路径上的类型,指回其中类型的字段不再展开
	 */
	private static void fieldClassMap0(Map<String, Class<?>> map, Class<?> cls, String prefix, Set<Class<?>> path) {
		// path holds only the classes on the current recursion chain. A type that appears on
		// sibling branches still expands, but a self-reference such as a Node field inside Node is
		// skipped.
		path.add(cls);
		AccessibleHelp.fields(cls).forEach(f -> {
			if (AccessibleHelp.isCommon(f.getType())) {
				// The value stored is the class that declares the leaf field, not the field's
				// type. With A{B b;} and B{int x;}, this gives "b.x"→B if int counts as common.
				map.put(prefix + f.getName(), cls);
			} else if (!path.contains(f.getType())) {
				fieldClassMap0(map, f.getType(), prefix + f.getName() + '.', path);
			}
		});
		path.remove(cls);
	}

	/**
	 * 对象中的字段值Map:字段名,字段值
	 * 
	 * @param obj
	 *            对象
	 * @param predicate
	 *            断言
	 * @return 字段值Map
	 */
	public static Map<String, String> fieldValueMap(Object obj, Predicate<Field> predicate) {
		if (obj == null) {
			return Collections.emptyMap();
		}
		Map<String, String> map = new HashMap<>();
		fieldValueMap0(map, obj, predicate, "");
		// A non-empty result is copied through the ToMap builder before it is returned.
		return map.isEmpty() ? Collections.emptyMap() : ToMap.get(map.size()).put(map).build();
	}

	/**
	 * 对象中的字段值Map
	 * 
	 * @param map
	 *            字段值Map
	 * @param obj
	 *            对象
	 * @param predicate
	 *            断言
	 * @param prefix
	 *            前缀
	 */
	public static void fieldValueMap0(Map<String, String> map, Object obj, Predicate<Field> predicate, String prefix) {
		// A null nested object adds no keys, while a null common field maps to a null value.
		if (obj == null) {
			return;
		}
		AccessibleHelp.fields(obj.getClass()).forEach(f -> {
			// When the predicate rejects a field, that field's whole nested subtree is skipped as
			// well.
			if (predicate != null && !predicate.test(f)) {
				return;
			}
			Object val = AccessibleHelp.getField(f, obj);
			if (AccessibleHelp.isCommon(f.getType())) {
				map.put(prefix + f.getName(), val == null ? null : val.toString());
			} else {
				fieldValueMap0(map, val, predicate, prefix + f.getName() + '.');
			}
		});
	}

	/**
	 * 对象中的字段值Map:字段名,字段值
	 * 
	 * @param obj
	 *            对象
	 * @return 字段值Map
	 */
	public static Map<String, String> fieldValueMap(Object obj) {
		// A null predicate accepts every field.
		return fieldValueMap(obj, null);
	}

}
