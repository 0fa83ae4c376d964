package shz;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import shz.p.Message;
import shz.p.PRException;
import shz.p.Validator;
import shz.s.cache.MAPCache;
import shz.s.queue.IArrayQueue;

/**
 * Accessible & Reflect
 */
public final class AccessibleHelp {

    /**
     * Throwing also blocks reflective instantiation of this utility class.
     */
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * Resolves primitive type names directly, other names through <code>Class.forName(...)</code>
     */
    public static Class<?> forName(String className, boolean initialize, ClassLoader loader) {
        if (R.isBlank(className)) return null;
        switch (className) {
            case "boolean":
                return boolean.class;
            case "short":
                return short.class;
            case "char":
                return char.class;
            case "int":
                return int.class;
            case "long":
                return long.class;
            case "double":
                return double.class;
            case "byte":
                return byte.class;
            case "float":
                return float.class;
            default:
        }
        try {
            // With initialize set and no loader, the one-argument Class.forName is used, which
            // goes through this class's own loader. In every other case the context class loader
            // is used when loader is null.
            return initialize && loader == null
                    ? Class.forName(className)
                    : Class.forName(className, initialize, loader == null ? Thread.currentThread().getContextClassLoader() : loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> forName(String className, boolean initialize) {
        return forName(className, initialize, null);
    }

    /**
     * Shorthand. see {@link #forName(String, boolean, ClassLoader)} with initialize is <code>false</code>
     */
    public static Class<?> forName(String className) {
        // The class is loaded without running its static initializers.
        return forName(className, false, null);
    }

    /**
     * Whether or not the specified class is primitive wrap of base type
     */
    public static boolean isPrimitiveWrap(Class<?> cls) {
        if (cls == null) return false;
        // Void is not counted as a wrapper.
        return cls == Boolean.class ||
                cls == Byte.class ||
                cls == Character.class ||
                cls == Short.class ||
                cls == Integer.class ||
                cls == Long.class ||
                cls == Double.class ||
                cls == Float.class;
    }

    /**
     * Whether or not the specified class is common(such as base type, their wrap, like java.lang.String, java.lang.Number, java.util.Date, LocalDateTime etc.)
     */
    public static boolean isCommon(Class<?> cls) {
        if (cls == null) return false;
        // Also covers all implementors of CharSequence, every Number subclass, Date subclasses and
        // temporal types, besides primitives, Boolean and Character.
        return cls.isPrimitive() ||
                cls == Boolean.class ||
                cls == Character.class ||
                CharSequence.class.isAssignableFrom(cls) ||
                Number.class.isAssignableFrom(cls) ||
                TemporalAccessor.class.isAssignableFrom(cls) ||
                TemporalAdjuster.class.isAssignableFrom(cls) ||
                Date.class.isAssignableFrom(cls) ||
                Enum.class.isAssignableFrom(cls);
    }

    /**
     * Whether or not the des class can be cast by the src class
     */
    public static boolean canCast(Class<?> src, Class<?> des) {
        // A primitive matches only itself and its own wrapper, with no widening: int ↔ Integer is
        // true, int → long is false. When neither side is primitive or a wrapper, the result is
        // plain assignability.
        if (src == null || des == null) return false;
        boolean srcIsP = src.isPrimitive();
        boolean srcIsPw = !srcIsP && isPrimitiveWrap(src);
        boolean desIsP = des.isPrimitive();
        boolean desIsPw = !desIsP && isPrimitiveWrap(des);
        // XOR rejects a mix of one primitive-or-wrapper side with one reference side, such as int
        // and Object.
        if ((srcIsP | srcIsPw) ^ (desIsP | desIsPw)) return false;
        if (!(srcIsP | srcIsPw | desIsP | desIsPw)) return des.isAssignableFrom(src);
        // The suffix on each branch matches exactly the primitive name and the wrapper name of the
        // same type among the eight pairs. Example: "int" ends with "nt" and "java.lang.Integer"
        // ends with "ger".
        String desName = des.getTypeName();
        switch (src.getTypeName()) {
            case "java.lang.Boolean":
            case "boolean":
                return desName.endsWith("n");
            case "java.lang.Byte":
            case "byte":
                return desName.endsWith("te");
            case "java.lang.Character":
            case "char":
                return desName.endsWith("ter") || desName.endsWith("ar");
            case "java.lang.Short":
            case "short":
                return desName.endsWith("rt");
            case "java.lang.Integer":
            case "int":
                return desName.endsWith("ger") || desName.endsWith("nt");
            case "java.lang.Long":
            case "long":
                return desName.endsWith("g");
            case "java.lang.Double":
            case "double":
                return desName.endsWith("le");
            case "java.lang.Float":
            case "float":
                return desName.endsWith("at");
            default:
                return false;
        }
    }

    /**
     * Gets type of generification through the specific super class or super interface
     *
     * @return simply get generified Class, or {@link Object} if there is no specified generified type
     */
    public static Class<?> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
        // Resolves a type argument even when it is passed through intermediate generic classes.
        // Example: class A<T> implements Function<T, String> and class B extends A<Integer>. With
        // (B, Function, "T"), the first pass finds A's argument to be A's own variable T. The
        // search then restarts from B against A and finds Integer.
        Class<?> cur = cls;
        // Each pass finds the class in cls's hierarchy that directly extends or implements
        // superOrInterface. A null result means no such class exists, and the loop ends with
        // Object.
        while ((cur = oneTopChild(cur, superOrInterface)) != null) {
            int idx = -1;
            TypeVariable<?>[] typeParams = superOrInterface.getTypeParameters();
            for (int i = 0; i < typeParams.length; i++)
                if (typeParamName.equals(typeParams[i].getName())) {
                    idx = i;
                    break;
                }
            // A name that is not a type parameter of superOrInterface yields Object.
            if (idx < 0) return Object.class;
            Type genericSuperType = null;
            if (superOrInterface.isInterface()) {
                for (Type type : cur.getGenericInterfaces())
                    if (tryToClass(type) == superOrInterface) {
                        genericSuperType = type;
                        break;
                    }
            } else genericSuperType = cur.getGenericSuperclass();
            // A raw supertype reference, with no type arguments, gives nothing to resolve.
            if (!(genericSuperType instanceof ParameterizedType)) return Object.class;
            Type[] actualTypeParams = ((ParameterizedType) genericSuperType).getActualTypeArguments();
            Type actualTypeParam = actualTypeParams[idx];
            Class<?> result = tryToClass(actualTypeParam);
            if (result != null) return result;
            if (!(actualTypeParam instanceof TypeVariable)) return Object.class;
            // The argument is itself a type variable. The search restarts from cls, now looking
            // for that variable in the class that declares it. Variables declared by methods or
            // constructors cannot be followed.
            cur = cls;
            GenericDeclaration d;
            TypeVariable<?> v = (TypeVariable<?>) actualTypeParam;
            if (!((d = v.getGenericDeclaration()) instanceof Class<?>)) return Object.class;
            typeParamName = v.getName();
            // A declaring class that cls does not extend cannot be resolved from cls. When the
            // variable is cls's own type parameter, the next pass finds no direct child and the
            // result is Object.
            if (!(superOrInterface = (Class<?>) d).isAssignableFrom(cls)) return Object.class;
        }
        return Object.class;
    }

    /**
     * Returns the class or interface reached from c whose direct superclass or direct interface is
     * p, or null when there is none. Superclasses are climbed while they still extend p. After
     * that, cur's interfaces are checked, and the search recurses into the first interface that
     * extends p.
     */
    private static Class<?> oneTopChild(Class<?> c, Class<?> p) {
        if (c == null || c == Object.class) return null;
        Class<?> sup, cur = c;
        while (true) {
            if ((sup = cur.getSuperclass()) == p) return cur;
            if (sup != null && p.isAssignableFrom(sup)) cur = sup;
            else break;
        }
        // c is reused to hold the first interface of cur that is a subtype of p. It stays null if
        // there is none, and then the recursion returns null.
        c = null;
        for (Class<?> cls : cur.getInterfaces())
            if (cls == p) return cur;
            else if (c == null && p.isAssignableFrom(cls)) c = cls;
        return oneTopChild(c, p);
    }

    /**
     * Reduces a Type to a raw Class where that is possible. List<String> gives List.class and
     * List<String>[] gives List[].class. A bare type variable, a T[] or a wildcard gives null.
     */
    private static Class<?> tryToClass(Type type) {
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        if (type instanceof Class<?>) return (Class<?>) type;
        else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (componentType instanceof ParameterizedType) componentType = ((ParameterizedType) componentType).getRawType();
            if (componentType instanceof Class<?>)
                return Array.newInstance((Class<?>) componentType, 0).getClass();
        }
        return null;
    }

    /**
     * Gets ACTUAL {@link Type} of the field
     *
     * @return If there is no ACTUAL type of the ParameterizedType, returns an empty Type
     */
    public static Type[] getTypes(Field field) {
        // Example: Map<String, List<Integer>> gives [String, List<Integer>]. A raw or non-generic
        // field gives an empty array.
        Type genericType = field.getGenericType();
        if (genericType instanceof ParameterizedType)
            return ((ParameterizedType) genericType).getActualTypeArguments();
        return R.empty(Type[].class);
    }

    /**
     * Gets ACTUAL {@link Type} of the class through super class
     *
     * @return If the superclass is not a ParameterizedType or there is no ACTUAL type of the ParameterizedType, returns an empty Type
     */
    public static Type[] getTypes(Class<?> cls) {
        // Only the direct superclass is read; generic interfaces are ignored.
        Type genericSuperclass = cls.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType)
            return ((ParameterizedType) genericSuperclass).getActualTypeArguments();
        return R.empty(Type[].class);
    }

    public static Class<?> typeToClass(Type type) {
        /* Supports the ParameterizedType */
        Class<?> c;
        // A type variable declared by a method or constructor gives Object. Any other type is
        // resolved by its type name, which gives null when no class has that name.
        if ((c = tryToClass(type)) != null) return c;
        if (type instanceof TypeVariable<?>) {
            TypeVariable<?> v = (TypeVariable<?>) type;
            if (!(v.getGenericDeclaration() instanceof Class<?>)) return Object.class;
        }
        // WildcardType etc.
        return forName(type.getTypeName());
    }

    public static Class<?>[] typeToClass(Type[] types, int... indexes) {
        Objects.requireNonNull(types);
        // More indexes than types, or any index outside the types, is rejected. Example: the types
        // of Map<String, Integer> with index 1 give [Integer.class].
        Validator.requireNon(types.length < indexes.length);
        Type[] result = new Type[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            Validator.requireNon(indexes[i] < 0 || indexes[i] >= types.length);
            result[i] = types[indexes[i]];
        }
        return Arrays.stream(result).map(AccessibleHelp::typeToClass).toArray(Class[]::new);
    }

    /**
     * Field.set needs setAccessible for final fields even when they are public. Public fields in
     * public classes are left alone, and so is a member that its module does not open.
     */
    public static Field accessibleField(Field field) {
        Objects.requireNonNull(field);
        if (field.isAccessible()) return field;
        if ((field.getModifiers() & Modifier.PUBLIC) == 0
                || (field.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
                || (field.getModifiers() & Modifier.FINAL) != 0
        )
            field.trySetAccessible();
        return field;
    }

    public static <T> Constructor<T> accessibleConstructor(Constructor<T> constructor) {
        Objects.requireNonNull(constructor);
        if (constructor.isAccessible()) return constructor;
        if ((constructor.getModifiers() & Modifier.PUBLIC) == 0
                || (constructor.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
        )
            constructor.trySetAccessible();
        return constructor;
    }

    public static Method accessibleMethod(Method method) {
        Objects.requireNonNull(method);
        if (method.isAccessible()) return method;
        if ((method.getModifiers() & Modifier.PUBLIC) == 0
                || (method.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
        )
            method.trySetAccessible();
        return method;
    }

    /* *****************************************************************************************************************
     *
     * Fields
     *
     * ****************************************************************************************************************/

    private static final MAPCache<Class<?>, List<Field>> FIELD_CACHE = new MAPCache<>(128);

    /**
     * Gets the declared fields of the specific class and its superclasses (up to, not including, {@link Object}).
     * <p>
     * Non-public fields, fields of non-public classes and final fields are set to accessible <br>
     * <p>
     * <u>Optimization</u>: the collected fields are cached per class<br>
     *
     * @param cls       the specific class
     * @param predicate must not be null
     * @param limit     the limited number of fields
     * @return the collection of fields, an empty collection if the specific class is an array class or a primitive type
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate, int limit) {
        // The cache keeps the full, unfiltered list per class: the fields of cls first, then those
        // of each superclass up to Object. predicate and limit are applied on every call, and a
        // limit of 0 or less means no limit. Fields become accessible once, when they are first
        // collected.
        Validator.requireNonAnyNull(cls, predicate);
        List<Field> fields = FIELD_CACHE.get(cls);
        if (fields == null) {
            fields = new LinkedList<>();
            Class<?> cur = cls;
            do {
                Arrays.stream(cur.getDeclaredFields())
                        .map(AccessibleHelp::accessibleField)
                        .forEach(fields::add);
                cur = cur.getSuperclass();
            } while (cur != null && cur != Object.class);
            if (fields.isEmpty()) {
                FIELD_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            }
            // The cached copy is built once and later calls only stream it.
            FIELD_CACHE.put(cls, new ArrayList<>(fields));
        }
        if (fields.isEmpty()) return Collections.emptyList();
        Stream<Field> stream = fields.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * see {@link #fields(Class, Predicate, int)} which <code>limit</code> is <code>0</code>
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
        return fields(cls, predicate, 0);
    }

    /**
     * Shorthand. see {@link #fields(Class, Predicate, int)} which <code>predicate</code> excludes static fields and <code>limit</code> is <code>0</code> <br>
     * <u>Optimization</u>: the field must not be static <br>
     *
     */
    public static List<Field> fields(Class<?> cls) {
        // Static fields are filtered out here, not in the cache, so the cached list still holds
        // them.
        return fields(cls, f -> (f.getModifiers() & Modifier.STATIC) == 0, 0);
    }

    private static final MAPCache<Class<?>, List<String>> FIELD_NAME_CACHE = new MAPCache<>(128);

    /**
     * Gets the non-static field names of the specific class. see {@link #fields(Class)} <br>
     * <u>Optimization</u>: the collected names are cached per class<br>
     *
     * @param cls       the specific class
     * @param predicate the predicate to determine the return type of field names
     * @param limit     the limited number of field names
     * @return the collection of field names, an empty collection if the specific class is an array or a primitive type
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate, int limit) {
        // The names cache is keyed by class only and is built from non-static fields. predicate
        // filters the names on every call.
        Validator.requireNonAnyNull(cls, predicate);
        List<String> fieldNames = FIELD_NAME_CACHE.get(cls);
        if (fieldNames == null) {
            List<Field> fields = fields(cls);
            if (fields.isEmpty()) {
                FIELD_NAME_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            }
            fieldNames = ToList.explicitCollect(fields.stream().map(Field::getName), fields.size());
            FIELD_NAME_CACHE.put(cls, fieldNames);
        }
        if (fieldNames.isEmpty()) return Collections.emptyList();
        Stream<String> stream = fieldNames.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * see {@link #fieldNames(Class, Predicate, int)} which <code>limit</code> is <code>0</code>
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate) {
        return fieldNames(cls, predicate, 0);
    }

    /**
     * Shorthand. see {@link #fieldNames(Class, Predicate, int)} which <code>predicate</code> is no test and <code>limit</code> is <code>0</code>
     */
    public static List<String> fieldNames(Class<?> cls) {
        return fieldNames(cls, f -> true, 0);
    }

    /* *****************************************************************************************************************
     *
     * Constructors
     *
     * ****************************************************************************************************************/

    private static final MAPCache<Class<?>, List<Constructor<?>>> CONSTRUCTOR_CACHE = new MAPCache<>(128);

    /**
     * The list holds the constructors that cls declares, and is cached unfiltered per class.
     */
    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate, int limit) {
        Validator.requireNonAnyNull(cls, predicate);
        List<Constructor<?>> constructors = CONSTRUCTOR_CACHE.get(cls);
        if (constructors == null) {
            constructors = new LinkedList<>();
            Arrays.stream(cls.getDeclaredConstructors())
                    .map(AccessibleHelp::accessibleConstructor)
                    .forEach(constructors::add);
            if (constructors.isEmpty()) {
                CONSTRUCTOR_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            }
            CONSTRUCTOR_CACHE.put(cls, new ArrayList<>(constructors));
        }
        if (constructors.isEmpty()) return Collections.emptyList();
        Stream<Constructor<?>> stream = constructors.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate) {
        return constructors(cls, predicate, 0);
    }

    public static List<Constructor<?>> constructors(Class<?> cls) {
        return constructors(cls, f -> true, 0);
    }

    /* *****************************************************************************************************************
     *
     * Methods
     *
     * ****************************************************************************************************************/

    private static final MAPCache<Class<?>, List<Method>> METHOD_CACHE = new MAPCache<>(128);

    /**
     * The list holds the methods of cls first, then those of its superclasses, and is cached
     * unfiltered per class. Overridden methods appear once for each declaring class.
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate, int limit) {
        Validator.requireNonAnyNull(cls, predicate);
        List<Method> methods = METHOD_CACHE.get(cls);
        if (methods == null) {
            methods = new LinkedList<>();
            Class<?> cur = cls;
            do {
                Arrays.stream(cur.getDeclaredMethods())
                        .map(AccessibleHelp::accessibleMethod)
                        .forEach(methods::add);
                cur = cur.getSuperclass();
            } while (cur != null && cur != Object.class);
            if (methods.isEmpty()) {
                METHOD_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            }
            METHOD_CACHE.put(cls, new ArrayList<>(methods));
        }
        if (methods.isEmpty()) return Collections.emptyList();
        Stream<Method> stream = methods.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate) {
        return methods(cls, predicate, 0);
    }

    /**
     * Shorthand. see {@link #methods(Class, Predicate, int)} which <code>predicate</code> excludes static methods and <code>limit</code> is <code>0</code> <br>
     * <u>Optimization</u>: the method must not be static <br>
     *
     */
    public static List<Method> methods(Class<?> cls) {
        return methods(cls, f -> !Modifier.isStatic(f.getModifiers()), 0);
    }

    public static Method getMethod(Class<?> cls, String methodName) {
        // Uses limit 1 over a list that begins with cls's own methods, so the nearest declaration
        // in the superclass chain wins. Static methods are included. Default methods of interfaces
        // are not, because only the superclass chain is walked.
        List<Method> methods = methods(cls, m -> m.getName().equals(methodName) && m.getParameterCount() == 0, 1);
        Validator.requireNon(methods.isEmpty(), Message.NoSuchMethodException);
        return methods.get(0);
    }

    /**
     * the overloaded method returns the right result by type, if ptype is not the class of parameter of the overload methods, it returns the method with the most specific parameter type
     *
     * @param cls        the specific class
     * @param methodName method name
     * @param ptype      parameter type
     * @return right result by type of ambiguous matching
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype) {
        // Candidates are methods named methodName that take one parameter accepting ptype, from
        // cls and its superclasses. An override and the superclass method it overrides both match.
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] ptypes = m.getParameterTypes();
            return ptypes.length == 1 && ptypes[0].isAssignableFrom(ptype);
        }, 0);
        Validator.requireNon(methods.isEmpty(), Message.NoSuchMethodException);
        if (methods.size() == 1) return methods.get(0);
        // Walks the candidates and keeps the narrowest parameter type, stopping as soon as it
        // equals ptype. Example: candidates taking Object, Number and Integer with ptype Integer;
        // idx moves 0 → 1 → 2. The order comes from methods, which lists cls's own methods before
        // those of its superclasses.
        Class<?>[] pa = methods.stream().map(m -> m.getParameterTypes()[0]).toArray(Class<?>[]::new);
        int idx = 0;
        for (int i = 1; i < pa.length && pa[idx] != ptype; i++)
            if (pa[idx].isAssignableFrom(pa[i]))
                idx = i;
        return methods.get(idx);
    }

    /**
     * the overloaded method returns the right result by type, if ptypes are not the classes of parameters of the overload methods, it returns the method with the most specific parameter types
     *
     * @param cls        the specific class
     * @param methodName method name
     * @param ptype1     the first parameter type
     * @param ptype2     the second parameter type
     * @return right result by type of ambiguous matching
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype1, Class<?> ptype2) {
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] ptypes = m.getParameterTypes();
            return ptypes.length == 2
                    && ptypes[0].isAssignableFrom(ptype1)
                    && ptypes[1].isAssignableFrom(ptype2);
        }, 0);
        Validator.requireNon(methods.isEmpty(), Message.NoSuchMethodException);
        if (methods.size() == 1) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        return methods.get(match(psa, ptype1, ptype2));
    }

    /**
     * Picks the most specific overload among candidates that all accept ptypes. Each parameter
     * position before the last narrows the set. Candidates whose type at position j equals
     * ptypes[j] exactly survive. If none does, the candidates whose type at j is the narrowest one
     * found along a subtype chain survive instead. The last position is decided by an exact match,
     * otherwise by the narrowest type. Example: candidates (Object, Number) and (Object, Integer)
     * with ptypes (String, Integer). At j = 0 neither is exact and both keep Object. At the last
     * position, index 1 matches Integer exactly and is returned.
     */
    private static int match(Class<?>[][] psa, Class<?>... ptypes) {
        int mlen = psa.length;
        int j = 0;
        // ia holds the candidate indexes still in play. Each pass rebuilds it by polling exactly
        // mlen entries and offering the survivors back to its tail.
        IArrayQueue ia = IArrayQueue.of(mlen);
        for (int i = 0; i < mlen; i++)
            ia.offer(i);
        for (; j < ptypes.length - 1; j++) {
            IArrayQueue nia = IArrayQueue.of(mlen);
            // The loop polls exactly mlen times, so survivors offered back to ia during this pass
            // are not read again in the same pass. Non-exact candidates go to nia and are only
            // looked at if no exact match exists at this position.
            for (int i, k = 0; k < mlen; k++)
                if (psa[i = ia.poll()][j] == ptypes[j]) ia.offer(i);
                else nia.offer(i);
            mlen = ia.size();
            if (mlen == 1) return ia.poll();
            if (mlen == 0) {
                int nmlen = nia.size();
                // The walk starts from the head's type. The head is rotated to the tail so that it
                // stays in nia.
                Class<?> cls = psa[nia.head()][j];
                nia.offer(nia.poll());
                // A candidate is kept only if its type at j is a subtype of the narrowest type
                // seen so far, and that narrower type then becomes the reference. All other
                // candidates are dropped from nia.
                for (int i, k = 1; k < nmlen; k++)
                    if (cls.isAssignableFrom(psa[i = nia.poll()][j])) {
                        nia.offer(i);
                        cls = psa[i][j];
                    }
                if (nia.size() == 1) return nia.poll();
                // More than one candidate can still be in nia here. Only those whose type at j
                // equals the final narrowest type move on to the next position.
                while (!nia.isEmpty()) {
                    int i = nia.poll();
                    if (psa[i][j] == cls) ia.offer(i);
                }
                mlen = ia.size();
                if (mlen == 1) return ia.poll();
            }
        }
        // j is now the last position. An exact match there wins at once; otherwise the candidate
        // with the narrowest type at j is kept while draining the rest.
        int i, idx = ia.poll();
        if (psa[idx][j] == ptypes[j]) return idx;
        while (!ia.isEmpty())
            if (psa[i = ia.poll()][j] == ptypes[j]) return i;
            else if (psa[idx][j].isAssignableFrom(psa[i][j])) idx = i;
        return idx;
    }

    /**
     * the overloaded method returns the right result by type, if ptypes are not the classes of each parameter of the overload methods, it returns the method with the most specific parameter types
     *
     * @param cls        the specific class
     * @param methodName method name
     * @param ptypes     parameter types
     * @return right result by type of ambiguous matching
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?>... ptypes) {
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] types = m.getParameterTypes();
            if (types.length != ptypes.length) return false;
            for (int i = 0; i < types.length; i++)
                if (!types[i].isAssignableFrom(ptypes[i]))
                    return false;
            return true;
        }, 0);
        Validator.requireNon(methods.isEmpty(), Message.NoSuchMethodException);
        // With no parameter types the first one, cls's own or the nearest superclass's, is taken.
        if (methods.size() == 1 || ptypes.length == 0) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        return methods.get(match(psa, ptypes));
    }

    /* *****************************************************************************************************************
     *
     * ClassLoader
     *
     * ****************************************************************************************************************/

    /**
     * Custom class loader to load class
     */
    public static final class CustomClassLoader extends ClassLoader {
        // Supplies the class bytes by class name; called with null when loading by a blank name
        private final Function<String, byte[]> classByteFunc;

        /**
         * The parent is this class's own loader, and ClassLoader delegates to the parent first.
         * classByteFunc is therefore only asked for classes the parent cannot find.
         */
        public CustomClassLoader(Function<String, byte[]> classByteFunc) {
            super(CustomClassLoader.class.getClassLoader());
            this.classByteFunc = classByteFunc;
        }

        public CustomClassLoader() {
            this(null);
        }

        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            // A blank name defines the class from the bytes classByteFunc returns for null. The
            // class name is then taken from those bytes.
            if (R.nonBlank(name)) return super.loadClass(name, true);
            return classByteFunc == null ? null : loadClass(classByteFunc.apply(null));
        }

        /**
         * Empty or null bytes are rejected. A null name lets the bytes decide the class name.
         */
        public Class<?> loadClass(byte[] bytes) {
            Validator.requireNon(R.isEmpty(bytes), Message.ClassNotFoundException);
            return defineClass(null, bytes, 0, bytes.length);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] bytes;
            if (classByteFunc != null && R.nonEmpty(bytes = classByteFunc.apply(name)))
                return defineClass(name, bytes, 0, bytes.length);
            // The default ClassLoader.findClass throws ClassNotFoundException.
            return super.findClass(name);
        }
    }

    /**
     * Custom classloader
     *
     * @param classIs function to load input stream of the class(such as local file, jar file and multi-level directory jar file etc.)
     * @return classloader
     */
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs) {
        Objects.requireNonNull(classIs);
        return new CustomClassLoader(t -> IOHelp.read(classIs.apply(t)));
    }

    /**
     * <code> getClassLoader(classIs)</code> with the class bytes passed through <code>modifier</code>
     */
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs, Function<byte[], byte[]> modifier) {
        Objects.requireNonNull(classIs);
        return new CustomClassLoader(t -> modifier.apply(IOHelp.read(classIs.apply(t))));
    }

    /**
     * <code> getClassLoader(classIs)</code> with the class bytes passed through <code>modifiers</code> in order
     */
    @SafeVarargs
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs, Function<byte[], byte[]>... modifiers) {
        Objects.requireNonNull(classIs);
        // The modifier chain is built again on every class lookup, applying modifiers[0] first. At
        // least one modifier is needed.
        return new CustomClassLoader(t -> {
            Function<byte[], byte[]> modifier = modifiers[0];
            for (int i = 1; i < modifiers.length; i++)
                modifier = modifier.andThen(modifiers[i]);
            return modifier.apply(IOHelp.read(classIs.apply(t)));
        });
    }

    /**
     * Custom classloader that defined within the classloader
     *
     * @param classpath the classpath of local multi-level directory
     * @return classloader
     */
    public static ClassLoader getClassLoader(String classpath) {
        return getClassLoader(t -> getLocalClassIs(classpath, t));
    }

    /**
     * Converts "a.b.C" into the relative path "a/b/C.class". With a blank classpath, the path is
     * resolved against the context class loader's root resource. If opening the file fails in any
     * way, the path is tried as a URL. Returns null when both fail.
     */
    public static InputStream getLocalClassIs(String classpath, String name) {
        Validator.requireNonBlank(name);
        String path = name.replace('.', '/') + ".class";
        try {
            return IOHelp.getBis(R.isBlank(classpath) ?
                    new File(FileHelp.urlToFile(Thread.currentThread().getContextClassLoader().getResource("")), path) :
                    new File(classpath, path)
            );
        } catch (Throwable t) {
            try {
                return IOHelp.getIsFromURL(path);
            } catch (Throwable cause) {
                return null;
            }
        }
    }

    /**
     * Custom classloader that defined within the classloader
     *
     * @param classpath the classpath of local multi-level directory
     * @param modifier  function apply to the bytes of class
     * @return classloader
     */
    public static ClassLoader getClassLoader(String classpath, Function<byte[], byte[]> modifier) {
        return getClassLoader(t -> getLocalClassIs(classpath, t), modifier);
    }

    /**
     * Custom classloader that defined within the classloader
     *
     * @param classpath the classpath of local multi-level directory
     * @param modifiers functions apply to the bytes of class
     * @return classloader
     */
    @SafeVarargs
    public static ClassLoader getClassLoader(String classpath, Function<byte[], byte[]>... modifiers) {
        return getClassLoader(t -> getLocalClassIs(classpath, t), modifiers);
    }

    /* *****************************************************************************************************************
     *
     * Classes
     *
     * ****************************************************************************************************************/

    public static <T> List<Class<? super T>> getSuperClasses(Class<T> cls) {
        // Nearest superclass first, with Object excluded. Interfaces, primitives and Object give
        // an empty list.
        Objects.requireNonNull(cls);
        List<Class<? super T>> result = new LinkedList<>();
        Class<? super T> cur = cls.getSuperclass();
        while (cur != null && cur != Object.class) {
            result.add(cur);
            cur = cur.getSuperclass();
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * Breadth-first over member classes at every nesting level: all direct members come before any
     * of their own members.
     */
    public static List<Class<?>> getInnerClasses(Class<?> cls) {
        Objects.requireNonNull(cls);
        List<Class<?>> result = new LinkedList<>();
        Queue<Class<?>[]> queue = new LinkedList<>();
        queue.offer(cls.getDeclaredClasses());
        while (queue.size() > 0) for (Class<?> c : queue.poll()) {
            result.add(c);
            queue.offer(c.getDeclaredClasses());
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * Gets all the satisfied class files from the given package in the classpath
     *
     * <br><u>Optimization</u>: specifying the scanned package where possible, and specifying the limit on the number of results <br>
     *
     * @param predicate   must not be null
     * @param limit       the limited number of classes
     * @param packageName package name
     * @return the collection of target class files
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit, String packageName) {
        // Looks up every classpath root that contains packagePath, through the context class
        // loader. An empty packageName scans every root. A limit of 0 or less means no limit.
        Validator.requireNonAnyNull(predicate, packageName);
        String packagePath = packageName.replace('.', '/');
        Enumeration<URL> resources;
        try {
            resources = Thread.currentThread().getContextClassLoader().getResources(packagePath); // enumerate all resources
        } catch (IOException e) {
            return Collections.emptyList();
        }
        // The trailing '.' lets scanned simple names be appended directly, as in "a.b." + "C".
        packageName = "".equals(packageName) ? "" : packageName + '.';
        List<Class<?>> result = new LinkedList<>();
        // Runs until the resources are used up or the limit is reached. The limit is checked again
        // after each resource.
        do if (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) try {
                // The URL path is percent-encoded, so it is decoded before being used as a file
                // path.
                getClassesFromFile(predicate, limit, packageName, new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8.name())), result); // grab classes from the directory
            } catch (UnsupportedEncodingException ignore) {
            }
            else if ("jar".equals(protocol)) try {
                getClassesFromJarFile(predicate, limit, packageName, ((JarURLConnection) url.openConnection()).getJarFile(), packagePath, result); // grab classes from the jar
            } catch (IOException ignore) {
            }
            if (limit > 0 && result.size() >= limit) break;
        } else break;
        while (true); // enumerate all resources
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * Recurses into subdirectories and extends packageName with each directory name. Classes are
     * loaded without running their static initializers. A class that fails to load, or that makes
     * the predicate throw, is skipped.
     */
    private static void getClassesFromFile(Predicate<Class<?>> predicate, int limit, String packageName, File file, List<Class<?>> result) {
        File[] files = file.listFiles(child -> child.isDirectory() || child.getName().endsWith(".class"));
        if (R.isEmpty(files)) return;
        for (File f : files) if (limit > 0 && result.size() >= limit) return;
        else if (f.isDirectory())
            getClassesFromFile(predicate, limit, packageName + f.getName() + '.', f, result);
        else try {
            // Strips the 6-character ".class" suffix: "Foo.class" becomes "Foo".
            Class<?> cls = forName(packageName + f.getName().substring(0, f.getName().length() - 6));
            if (predicate.test(cls)) {
                result.add(cls);
                if (limit > 0 && result.size() >= limit) return;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Scans every entry of the jar, keeping class entries under the folder packagePath. An empty
     * packagePath matches every entry.
     */
    private static void getClassesFromJarFile(Predicate<Class<?>> predicate, int limit, String packageName, JarFile jarFile, String packagePath, List<Class<?>> result) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            // Some jar entries carry a leading '/', which would otherwise fail the prefix test.
            name = name.charAt(0) == '/' ? name.substring(1) : name;
            if (!packagePath.isEmpty() && !name.startsWith(packagePath + '/')) continue;              // to filter(start with package path) then match class pattern
            int last = name.lastIndexOf('/');
            // The package name is taken from the entry's own directory. Example: "a/b/C.class"
            // gives "a.b.", which has the same length as "a/b/". The substring below therefore
            // yields the simple name "C".
            packageName = last != -1 ? name.substring(0, last).replace('/', '.') + '.' : "";    // package name of the entry within the jar file
            if (!name.endsWith(".class") || entry.isDirectory()) continue;      // to collect the class file
            try {
                // The 6 characters cut from the end are ".class".
                Class<?> cls = forName(packageName + name.substring(packageName.length(), name.length() - 6));
                if (!predicate.test(cls)) continue;
                result.add(cls);
                if (limit > 0 && result.size() >= limit) break;
            } catch (Throwable ignore) {
            }
        }
    }

    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit) {
        return getClasses(predicate, limit, "");
    }

    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, String packageName) {
        return getClasses(predicate, 0, packageName);
    }

    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate) {
        return getClasses(predicate, 0, "");
    }

    /**
     * Gets a collection of target classes from multiple specified package names
     *
     * <br><u>Optimization</u>: specifying the scanned package where possible, and specifying the limit on the number of results <br>
     * see {@link #getClasses(Predicate, int, String)}
     *
     * @param predicate    must not be null
     * @param limit        the limited number of classes
     * @param packageNames multiple specified package names
     * @return the collection of satisfied classes
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit, String... packageNames) {
        // Blank package names are skipped, so this form never scans the whole classpath. Each
        // package receives what is left of the limit. Example: with limit 10 and 4 classes found
        // so far, the next package gets 6.
        Objects.requireNonNull(predicate);
        List<Class<?>> result = new LinkedList<>();
        for (String name : packageNames)
            if (!R.isBlank(name))
                if (limit > 0)
                    if (result.size() >= limit) break;
                    else result.addAll(getClasses(predicate, limit - result.size(), name));
                else result.addAll(getClasses(predicate, limit, name));
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, String... packageNames) {
        return getClasses(predicate, 0, packageNames);
    }

    /**
     * Gets a collection of target implementation SubClasses under a given package name in classpath
     *
     * @param cls         must not be null, the superclass or interface of the current class
     * @param predicate   must not be null
     * @param limit       the limited number of classes
     * @param packageName package name
     * @return the collection of target class files
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit, String packageName) {
        // Only concrete classes are kept. This includes cls itself when it is concrete and in the
        // scanned package.
        Validator.requireNonAnyNull(cls, predicate, packageName);
        return AccessibleHelp.getClasses(c ->
                !Modifier.isAbstract(c.getModifiers())
                        && !Modifier.isInterface(c.getModifiers())
                        && cls.isAssignableFrom(c)
                        && predicate.test(c), limit, packageName
        );
    }

    /**
     * see {@link #getChildClasses(Class, Predicate, int, String)} which <code>packageName</code> is an empty string.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit) {
        return getChildClasses(cls, predicate, limit, "");
    }

    /**
     * see {@link #getChildClasses(Class, Predicate, int, String)} which <code>limit</code> is <code>0</code>.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, String packageName) {
        return getChildClasses(cls, predicate, 0, packageName);
    }

    /**
     * see {@link #getChildClasses(Class, Predicate, int, String)} which <code>limit</code> is <code>0</code> and <code>packageName</code> is an empty string.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate) {
        return getChildClasses(cls, predicate, 0, "");
    }

    /**
     * Gets a collection of target classes from multiple specified package names
     *
     * see {@link #getChildClasses(Class, Predicate, int, String)}
     *
     * @param cls          must not be null
     * @param predicate    must not be null
     * @param limit        the limited number of classes
     * @param packageNames multiple specified package names
     * @return the collection of satisfied classes
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit, String... packageNames) {
        Validator.requireNonAnyNull(cls, predicate);
        return AccessibleHelp.getClasses(c ->
                !Modifier.isAbstract(c.getModifiers())
                        && !Modifier.isInterface(c.getModifiers())
                        && cls.isAssignableFrom(c)
                        && predicate.test(c), limit, packageNames
        );
    }

    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, String... packageNames) {
        return getChildClasses(cls, predicate, 0, packageNames);
    }

    /**
     * see {@link #getChildClasses(Class, Predicate, int, String)} which <code>predicate</code> is no test.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, int limit, String packageName) {
        return getChildClasses(cls, c -> true, limit, packageName);
    }

    /**
     * see {@link #getChildClasses(Class, int, String)} which <code>packageName</code> is an empty string.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, int limit) {
        return getChildClasses(cls, limit, "");
    }

    /**
     * see {@link #getChildClasses(Class, int, String)} which <code>limit</code> is <code>0</code>.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, String packageName) {
        return getChildClasses(cls, 0, packageName);
    }

    /**
     * see {@link #getChildClasses(Class, int, String)} which <code>limit</code> is <code>0</code> and <code>packageName</code> is an empty string.
     */
    public static List<Class<?>> getChildClasses(Class<?> cls) {
        return getChildClasses(cls, 0, "");
    }

    /**
     * Gets the new object through the most simple way
     *
     * @param cls the class instances to instantiate
     * @param <T> the type param of class
     * @return the new object, returns null if the specified class is abstract or interface type and no any implementation {@link #getChildClasses(Class)}
     * @see Constructor#newInstance(Object...)
     */
    public static <T> T newObject(Class<? extends T> cls) {
        // An abstract class or interface is replaced by the first concrete subtype found by
        // scanning the whole classpath. Returns null when no zero-argument constructor is found or
        // when construction fails.
        Objects.requireNonNull(cls);
        // Primitive classes report the abstract modifier too, so they are let through here.
        if (!cls.isPrimitive() && (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))) {
            List<Class<?>> childClasses = getChildClasses(cls, 1);
            if (childClasses.isEmpty()) return null;
            cls = (Class<? extends T>) childClasses.get(0);
        }
        if (cls.isPrimitive()) {
            if (cls == boolean.class) return (T) Boolean.FALSE;
            if (cls == byte.class) return (T) (Byte) (byte) 0;
            if (cls == char.class) return (T) (Character) (char) 0;
            if (cls == short.class) return (T) (Short) (short) 0;
            if (cls == int.class) return (T) (Integer) 0;
            if (cls == long.class) return (T) (Long) 0L;
            if (cls == double.class) return (T) (Double) 0d;
            if (cls == float.class) return (T) (Float) 0f;
            throw PRException.impossible();
        }
        List<Constructor<?>> constructors = constructors(cls, c -> c.getParameterCount() == 0, 1);
        if (constructors.isEmpty()) return null;
        try {
            return (T) constructors.get(0).newInstance();
        } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Gets the new object through the simple parameterized constructor, it tries to call each constructor of the target abstract class or interface class if implements
     *
     * @param cls     the class instances to instantiate
     * @param initarg objects of initialization parameter
     * @param <T>     the type param of class
     * @return the new object, returns null if do not have implementation child classes
     */
    public static <T> T newObject(Class<? extends T> cls, Object initarg) {
        Objects.requireNonNull(cls);
        if (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))
            return getChildClasses(cls).parallelStream().map(c -> (T) newObject(c, initarg)).filter(Objects::nonNull).findFirst().orElse(null);
        // Each one-parameter constructor is tried in list order until one succeeds.
        for (Constructor<?> constructor : constructors(cls, c -> c.getParameterCount() == 1))
            try {
                return (T) constructor.newInstance(initarg);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore) {
            }
        return null;
    }

    /**
     * Gets the new object through the simple parameterized constructor, it tries to call each constructor of the target abstract class or interface class if implements
     *
     * @param cls      the class instances to instantiate
     * @param initargs objects of initialization parameter
     * @param <T>      the type param of class
     * @return the new object, returns null if do not have implementation child classes
     */
    public static <T> T newObject(Class<? extends T> cls, Object... initargs) {
        Objects.requireNonNull(cls);
        if (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))
            return getChildClasses(cls).parallelStream().map(c -> (T) newObject(c, initargs)).filter(Objects::nonNull).findAny().orElse(null);
        for (Constructor<?> constructor : constructors(cls, c -> c.getParameterCount() == initargs.length))
            try {
                return (T) constructor.newInstance(initargs);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore) {
            }
        return null;
    }

    public static <T> T newObject(String className, ClassLoader classLoader) {
        try {
            // Without a loader the class is loaded and initialized. Any Throwable, including a
            // missing class, gives null.
            return (T) newObject(classLoader == null ? forName(className, true) : classLoader.loadClass(className));
        } catch (Throwable t) {
            return null;
        }
    }

    public static <T> T newObject(String className, ClassLoader classLoader, Object initarg) {
        try {
            return (T) newObject(classLoader == null ? forName(className, true) : classLoader.loadClass(className), initarg);
        } catch (Throwable t) {
            return null;
        }
    }

    public static <T> T newObject(String className, ClassLoader classLoader, Object... initargs) {
        try {
            return (T) newObject(classLoader == null ? forName(className, true) : classLoader.loadClass(className), initargs);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Each call creates a new CustomClassLoader. Classes visible to its parent come from the
     * parent; only the others are defined from classpath.
     */
    public static <T> T newObject(String className, String classpath) {
        return newObject(className, getClassLoader(classpath));
    }

    public static <T> T newObject(String className, String classpath, Object initarg) {
        return newObject(className, getClassLoader(classpath), initarg);
    }

    public static <T> T newObject(String className, String classpath, Object... initargs) {
        return newObject(className, getClassLoader(classpath), initargs);
    }

    /**
     * Shallow clone: copies the non-static field values into a new instance of the same class
     */
    public static <T> T cloneObject(T t) {
        // Shallow copy: field values are shared, not duplicated. Needs a zero-argument
        // constructor, otherwise newObject returns null and requireNonNull throws. Final fields
        // and superclass fields are copied as well.
        Objects.requireNonNull(t);
        T obj;
        Class<T> cls = (Class<T>) t.getClass();
        Objects.requireNonNull(obj = newObject(cls));
        fields(cls).parallelStream().forEach(f -> setField(f, obj, getField(f, t)));
        return obj;
    }

    /**
     * see {@link Field#get(Object)}
     */
    public static <T> T getField(Field field, Object obj) {
        // Null means either a null value or an IllegalAccessException. Other exceptions from
        // Field.get propagate.
        try {
            return (T) field.get(obj);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * see {@link Field#set(Object, Object)}
     */
    public static void setField(Field field, Object obj, Object val) {
        // IllegalAccessException is ignored. Other exceptions from Field.set propagate.
        try {
            field.set(obj, val);
        } catch (IllegalAccessException ignore) {
        }
    }

    /* *****************************************************************************************************************
     *
     * Enum
     *
     * ****************************************************************************************************************/

    private static final MAPCache<Class<?>, List<?>> ENUM_CACHE = new MAPCache<>(128);

    /**
     * Obtains the enumeration set of the enum class
     *
     * @param cls the class of enum, must be an Enum class
     * @param <T> the type param of enum
     * @return the enum set, or an empty collection if the enum constants cannot be obtained
     */
    public static <T extends Enum<T>> List<T> enumSet(Class<?> cls) {
        // Enum.class itself and the classes of constants with bodies pass the check, but
        // EnumSet.allOf rejects them, so they get a cached empty list. The list follows ordinal
        // order.
        Objects.requireNonNull(cls);
        Validator.requireNon(!Enum.class.isAssignableFrom(cls));
        List<T> result = (List<T>) ENUM_CACHE.get(cls);
        if (result != null) return result;
        EnumSet<T> enumSet = null;
        try {
            enumSet = EnumSet.allOf((Class<T>) cls);
        } catch (Throwable ignore) {
        }
        if (enumSet == null) {
            ENUM_CACHE.put(cls, Collections.emptyList());
            return Collections.emptyList();
        }
        result = ToList.collectArray(enumSet.stream());
        ENUM_CACHE.put(cls, result);
        return result;
    }

    /**
     * Shares ENUM_CACHE with enumSet. For an interface, the cached list joins the constants of
     * every enum implementing it found on the classpath; other implementations are skipped.
     */
    public static <S> List<S> enumSets(Class<S> cls) {
        Objects.requireNonNull(cls);
        List<S> result = (List<S>) ENUM_CACHE.get(cls);
        if (result != null) return result;
        if (!Modifier.isInterface(cls.getModifiers())) return (List<S>) enumSet(cls);
        result = ToList.collectArray(getClasses(c -> c.isEnum() && cls.isAssignableFrom(c), 0)
                .parallelStream()
                .map(AccessibleHelp::enumSet)
                .flatMap(Collection::stream)
                .map(t -> (S) t));
        ENUM_CACHE.put(cls, result);
        return result;
    }

    /* *****************************************************************************************************************
     *
     * Functions
     *
     * ****************************************************************************************************************/

    /**
     * Simply invoking the specifying method through reflected, rarely modified the visible scope of the method, same as the {@link #invoke(Object, String, String, Class)}
     *
     * @throws PRException has a matching method, but it cannot be invoked through reflect
     */
    public static <T, U> U invoke(T receiver, String methodName) {
        // Zero-argument method, nearest declaration first; see getMethod(Class, String). Failures
        // of the call are wrapped in PRException.
        Objects.requireNonNull(receiver);
        Validator.requireNonBlank(methodName);
        try {
            Method method = getMethod(receiver.getClass(), methodName);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver);
                return null;
            }
            return (U) method.invoke(receiver);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Simply invoking the specifying method which has an assignable parameter through reflected
     *
     * @throws PRException has a matching method, but it cannot be invoked through reflect
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> ptype, Object arg) {
        Validator.requireNonAnyNull(receiver, ptype);
        Validator.requireNonBlank(methodName);
        try {
            Method method = getMethod(receiver.getClass(), methodName, ptype);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver, arg);
                return null;
            }
            return (U) method.invoke(receiver, arg);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Simply invoking the specifying method which has assignable parameters through reflected, it can simply match the type of method's parameter, prone to cast error problems
     *
     * @throws PRException has a matching method, but it cannot be invoked through reflect
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?>[] ptypes, Object[] args) {
        // ptypes selects the overload through the same matching as getMethod; args are passed as
        // given.
        Validator.requireNonAnyNull(receiver, ptypes, args);
        Validator.requireNonBlank(methodName);
        Validator.requireNon(ptypes.length != args.length);
        try {
            Method method = getMethod(receiver.getClass(), methodName, ptypes);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver, args);
                return null;
            }
            return (U) method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName) {
        return invoke(newObject(name, classLoader), methodName);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName, ptype, arg);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName, ptypes, args);
    }

    /**
     * Simply invoking the specifying method through reflected, it first tries to build the MethodHandle, if invoking it fails, then it calls {@link #invoke(Object, String)}<br>
     * <u>Optimization</u>: build the MethodHandle (only static when <code>limit</code> is <code>"static"</code>, otherwise virtual then static), using invokeWithArguments to invoke the method<br>
     * <p>
     * if <code>rtype</code> is <code>null</code> or <code>void</code> then will return <code>null</code>
     *
     * @see MethodHandle#invokeWithArguments(Object...)
     */
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype) {
        // Builds a MethodHandle first and falls back to reflection only when the call itself
        // throws. A failed lookup is not retried: it propagates as a PRException.
        Objects.requireNonNull(receiver);
        Validator.requireNonBlank(methodName);
        // The lookup is made with this class's access rights. findVirtual and findStatic need the
        // exact method type, so rtype must be the declared return type. A rtype of null stands for
        // void.
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(),
                receiver, methodName,
                MethodType.methodType(rtype == null ? void.class : rtype));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments();
                return null;
            }
            return (U) methodHandle.invokeWithArguments();
        } catch (Throwable t) {
            return invoke(receiver, methodName);
        }
    }

    private static <T> MethodHandle getMethodHandle(String limit, MethodHandles.Lookup lookup, T receiver, String name, MethodType type) {
        try {
            // Only the exact string "static" restricts the lookup to static methods, so null and
            // "" behave the same.
            if ("static".equals(limit)) return lookup.findStatic(receiver.getClass(), name, type);
            try {
                // Binding the receiver leaves a handle that takes only the declared parameters.
                return lookup.findVirtual(receiver.getClass(), name, type).bindTo(receiver);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                Validator.requireNon(e instanceof NoSuchMethodException, Message.NoSuchMethodException);
                return lookup.findStatic(receiver.getClass(), name, type);
            }
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * see {@link #invoke(Object, String, String, Class)} which <code>limit</code> is <code>""</code>
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype) {
        return invoke(receiver, methodName, "", rtype);
    }

    /**
     * Simply invoking the specifying method which has an assignable parameter through reflected, it first tries to build the MethodHandle, if invoking it fails, then it calls {@link #invoke(Object, String, Class, Object)}<br>
     * <u>Optimization</u>: build the MethodHandle (only static when <code>limit</code> is <code>"static"</code>, otherwise virtual then static), using invokeWithArguments to invoke the method<br>
     * <p>
     *
     * @see #invoke(Object, String, String, Class)
     */
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype, Class<?> ptype, Object arg) {
        Validator.requireNonAnyNull(receiver, ptype);
        Validator.requireNonBlank(methodName);
        // The method type is (ptype) → rtype. ptype must equal the declared parameter type, not
        // just be assignable to it as in the reflective fallback.
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(),
                receiver, methodName,
                MethodType.methodType(rtype == null ? void.class : rtype, ptype));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments(arg);
                return null;
            }
            return (U) methodHandle.invokeWithArguments(arg);
        } catch (Throwable t) {
            return invoke(receiver, methodName, ptype, arg);
        }
    }

    /**
     * see {@link #invoke(Object, String, String, Class, Class, Object)} which <code>limit</code> is <code>null</code>
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype, Class<?> ptype, Object arg) {
        return invoke(receiver, methodName, null, rtype, ptype, arg);
    }

    /**
     * Simply invoking the specifying method which has assignable parameters, it first tries to build the MethodHandle, if invoking it fails, then it calls {@link #invoke(Object, String, Class[], Object[])}
     *
     * @throws PRException has a matching method, but it cannot be invoked through reflect
     */
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        Validator.requireNonAnyNull(receiver, ptypes, args);
        Validator.requireNonBlank(methodName);
        Validator.requireNon(ptypes.length != args.length);
        MethodHandle methodHandle = getMethodHandle(limit, MethodHandles.lookup(),
                receiver, methodName,
                MethodType.methodType(rtype == null ? void.class : rtype, ptypes));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments(args);
                return null;
            }
            return (U) methodHandle.invokeWithArguments(args);
        } catch (Throwable t) {
            return invoke(receiver, methodName, ptypes, args);
        }
    }

    /**
     * see {@link #invoke(Object, String, String, Class, Class[], Object[])} which <code>limit</code> is <code>null</code>
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        return invoke(receiver, methodName, null, rtype, ptypes, args);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit, Class<?> rtype) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?> rtype) {
        return invoke(newObject(name, classLoader), methodName, "", rtype);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit, Class<?> rtype, Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype, ptype, arg);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?> rtype, Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName, null, rtype, ptype, arg);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype, ptypes, args);
    }

    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName, null, rtype, ptypes, args);
    }

    /**
     * A null element or a null annotation type counts as not present, so nonAnnotationPresent is
     * true for them.
     */
    public static boolean isAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c) {
        return a != null && c != null && a.isAnnotationPresent(c);
    }

    public static boolean nonAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c) {
        return !isAnnotationPresent(a, c);
    }

    public static boolean isAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c1, Class<? extends Annotation> c2) {
        return isAnnotationPresent(a, c1) || isAnnotationPresent(a, c2);
    }

    public static boolean nonAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c1, Class<? extends Annotation> c2) {
        return !isAnyAnnotationPresent(a, c1, c2);
    }

    public static boolean isAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        // With no annotation types given, anyMatch is false.
        return Arrays.stream(cs).parallel().anyMatch(c -> isAnnotationPresent(a, c));
    }

    public static boolean nonAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        return !isAnyAnnotationPresent(a, cs);
    }

    public static boolean isAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c1, Class<? extends Annotation> c2) {
        return isAnnotationPresent(a, c1) && isAnnotationPresent(a, c2);
    }

    public static boolean nonAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c1, Class<? extends Annotation> c2) {
        return !isAllAnnotationPresent(a, c1, c2);
    }

    public static boolean isAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        // With no annotation types given, allMatch is true.
        return Arrays.stream(cs).parallel().allMatch(c -> isAnnotationPresent(a, c));
    }

    public static boolean nonAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        return !isAllAnnotationPresent(a, cs);
    }

    /**
     * Get the value of the field with the object
     *
     * @param obj       the target object
     * @param predicate filter the target field
     * @return the target field name and the value of the field and it's name on the object, or a empty map if object is null or there have not the field or the specified class is primitive
     */
    public static Map<String, Object> getFieldValues(Object obj, Predicate<Field> predicate) {
        List<Field> fields;
        // predicate sees static fields too. Values are keyed by field name, and a null obj gives
        // an empty map.
        if (obj != null && (fields = fields(obj.getClass(), predicate)).size() != 0)
            return ToMap.collect(fields.parallelStream(), Field::getName, f -> getField(f, obj));
        return Collections.emptyMap();
    }

    /**
     * Get the value of the first matched field with the object
     *
     * @param obj       the target object
     * @param predicate filter the target field
     * @return the target field value of the object, or null if there's no target field, object is null or has not the field or the specified class is primitive
     */
    public static <T> T getFieldValue(Object obj, Predicate<Field> predicate) {
        List<Field> fields;
        // The first in fields order: the fields of obj's class before those of its superclasses.
        if (obj == null || (fields = fields(obj.getClass(), predicate, 1)).isEmpty()) return null;
        return getField(fields.get(0), obj);
    }

    /**
     * Get the value of the first filtered field(which is filtered by annotation) through object
     *
     * @param obj       the target object
     * @param cls       the target annotation Class
     * @param predicate filter the target annotation by type of annotation
     * @return the value of the first matched field, or null if the object is null or not have matched field or the specified class is primitive
     */
    public static <T, A extends Annotation> T getFieldValueByAnnotation(Object obj, Class<A> cls, Predicate<A> predicate) {
        // A null predicate only checks that the annotation is present.
        return getFieldValue(obj, f -> isAnnotationPresent(f, cls) && (predicate == null || predicate.test(f.getAnnotation(cls))));
    }

    /**
     * see {@link #getFieldValueByAnnotation(Object, Class, Predicate)} with no predicate
     */
    public static <T, A extends Annotation> T getFieldValueByAnnotation(Object obj, Class<A> cls) {
        return getFieldValue(obj, f -> isAnnotationPresent(f, cls));
    }

    /**
     * Assign value to the filtered field through object
     * <p>if value is not assignable to the filtered field, then reflect will not perform assignment</p>
     *
     * @param obj       the target object
     * @param predicate filter the target field
     */
    public static void setFieldValue(Object obj, Predicate<Field> predicate, Object value) {
        List<Field> fields;
        // Every matching field is set, static ones included, in parallel.
        if (obj == null || R.isEmpty(fields = fields(obj.getClass(), predicate)))
            return;
        fields.parallelStream().forEach(f -> setField(f, obj, value));
    }

    /**
     * Assign value to the filtered field through object
     *
     * @param obj       the target object
     * @param cls       the target annotation Class
     * @param predicate filter the target annotation by type of annotation
     */
    public static <A extends Annotation> void setFieldValueByAnnotation(Object obj, Class<A> cls, Predicate<A> predicate, Object value) {
        setFieldValue(obj, f -> isAnnotationPresent(f, cls) && (predicate == null || predicate.test(f.getAnnotation(cls))), value);
    }

    /**
     * see {@link #setFieldValueByAnnotation(Object, Class, Predicate, Object)} with no predicate
     */
    public static <A extends Annotation> void setFieldValueByAnnotation(Object obj, Class<A> cls, Object value) {
        setFieldValue(obj, f -> isAnnotationPresent(f, cls), value);
    }
}
