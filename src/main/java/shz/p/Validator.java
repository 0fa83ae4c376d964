/*
 * Validates single values and annotated object graphs, and offers static null, empty and blank
 * guards. valid() dispatches on the argument's type, and each branch first runs the ValidParam's
 * regexes and functions on the whole value through valid0. It then descends into elements, map
 * entries or @Valid fields, building dotted names such as "order.items", and stops at the first
 * failing Message. A named rule is looked up first in this instance's FUNC map, filled by the put*
 * methods, and otherwise among the built-in keys handled by matches0. Per-class field lists are
 * cached in a static map that all instances share.
 */
package shz.p;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import shz.AccessibleHelp;
import shz.R;
import shz.RegexHelp;
import shz.ToMap;
import shz.ToSet;
import shz.s.cache.MAPCache;

public class Validator extends R {

    /**
     * The fixed-arity overloads short-circuit left to right, so later arguments are not inspected
     * once one is empty.
     */
    public static boolean isAnyEmpty(Object obj1, Object obj2) {
        return isEmpty(obj1) || isEmpty(obj2);
    }

    public static boolean nonAnyEmpty(Object obj1, Object obj2) {
        return !isAnyEmpty(obj1, obj2);
    }

    public static boolean isAnyEmpty(Object obj1, Object obj2, Object obj3) {
        return isEmpty(obj1) || isEmpty(obj2) || isEmpty(obj3);
    }

    public static boolean nonAnyEmpty(Object obj1, Object obj2, Object obj3) {
        return !isAnyEmpty(obj1, obj2, obj3);
    }

    /**
     * Runs a parallel stream over the array, so the evaluation order is unspecified. A null array
     * itself makes Arrays.stream throw rather than count as empty.
     */
    public static boolean isAnyEmpty(Object... objects) {
        return Arrays.stream(objects).parallel().anyMatch(R::isEmpty);
    }

    public static boolean nonAnyEmpty(Object... objects) {
        return !isAnyEmpty(objects);
    }

    public static boolean isAnyBlank(Object obj1, Object obj2) {
        return isBlank(obj1) || isBlank(obj2);
    }

    public static boolean nonAnyBlank(Object obj1, Object obj2) {
        return !isAnyBlank(obj1, obj2);
    }

    public static boolean isAnyBlank(Object obj1, Object obj2, Object obj3) {
        return isBlank(obj1) || isBlank(obj2) || isBlank(obj3);
    }

    public static boolean nonAnyBlank(Object obj1, Object obj2, Object obj3) {
        return !isAnyBlank(obj1, obj2, obj3);
    }

    public static boolean isAnyBlank(Object... objects) {
        return Arrays.stream(objects).parallel().anyMatch(R::isBlank);
    }

    public static boolean nonAnyBlank(Object... objects) {
        return !isAnyBlank(objects);
    }

    public static boolean isAnyNull(Object obj1, Object obj2) {
        return obj1 == null || obj2 == null;
    }

    public static boolean nonAnyNull(Object obj1, Object obj2) {
        return !isAnyNull(obj1, obj2);
    }

    public static boolean isAnyNull(Object obj1, Object obj2, Object obj3) {
        return obj1 == null || obj2 == null || obj3 == null;
    }

    public static boolean nonAnyNull(Object obj1, Object obj2, Object obj3) {
        return !isAnyNull(obj1, obj2, obj3);
    }

    public static boolean isAnyNull(Object... objects) {
        return Arrays.stream(objects).parallel().anyMatch(Objects::isNull);
    }

    public static boolean nonAnyNull(Object... objects) {
        return !isAnyNull(objects);
    }

    /**
     * Every requireNon overload throws when the condition is true, the inverse of an assertion:
     * pass the failure condition, not the expected state.
     */
    public static void requireNon(boolean condition, Message message) {
        if (condition) throw PRException.of(message);
    }

    /**
     * The supplier is only called when the condition holds, so building the message costs nothing
     * on the passing path. A null supplier still throws, with a null message.
     */
    public static void requireNon(boolean condition, Supplier<Message> message) {
        if (condition) throw PRException.of(message == null ? null : message.get());
    }

    public static void requireNon(boolean condition, String msg) {
        if (condition) throw PRException.of(msg);
    }

    public static void requireNon(boolean condition, String format, Object arg) {
        if (condition) throw PRException.of(format, arg);
    }

    public static void requireNon(boolean condition, String format, Object arg1, Object arg2) {
        if (condition) throw PRException.of(format, arg1, arg2);
    }

    public static void requireNon(boolean condition, String format, Object... args) {
        if (condition) throw PRException.of(format, args);
    }

    public static void requireNon(boolean condition, Throwable t) {
        if (condition) throw PRException.of(t);
    }

    public static void requireNon(boolean condition) {
        if (condition) throw new IllegalArgumentException();
    }

    /**
     * Passes only for a non-null Message whose error() is false. A null message is treated as a
     * failure.
     */
    public static void requireNon(Message message) {
        if (!(message == null || message.error())) return;
        throw PRException.of(message);
    }

    /**
     * Same rule as the Message overload: a null response or an error response throws, converted
     * through Message.of.
     */
    public static void requireNon(Response<?> response) {
        if (!(response == null || response.error())) return;
        throw PRException.of(Message.of(response));
    }

    public static void requireNonEmpty(Object obj) {
        if (isEmpty(obj)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyEmpty(Object obj1, Object obj2) {
        if (isAnyEmpty(obj1, obj2)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyEmpty(Object obj1, Object obj2, Object obj3) {
        if (isAnyEmpty(obj1, obj2, obj3)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyEmpty(Object... objects) {
        if (isAnyEmpty(objects)) throw new IllegalArgumentException();
    }

    public static void requireNonBlank(Object obj) {
        if (isBlank(obj)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyBlank(Object obj1, Object obj2) {
        if (isAnyBlank(obj1, obj2)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyBlank(Object obj1, Object obj2, Object obj3) {
        if (isAnyBlank(obj1, obj2, obj3)) throw new IllegalArgumentException();
    }

    public static void requireNonAnyBlank(Object... objects) {
        if (isAnyBlank(objects)) throw new IllegalArgumentException();
    }

    /**
     * The null guards throw NullPointerException, while the empty and blank guards above throw
     * IllegalArgumentException.
     */
    public static void requireNonAnyNull(Object obj1, Object obj2) {
        if (isAnyNull(obj1, obj2)) throw new NullPointerException();
    }

    public static void requireNonAnyNull(Object obj1, Object obj2, Object obj3) {
        if (isAnyNull(obj1, obj2, obj3)) throw new NullPointerException();
    }

    public static void requireNonAnyNull(Object... objects) {
        if (isAnyNull(objects)) throw new NullPointerException();
    }

    public static final class ValidParam {
        private final String[] funcs;
        private final String[] regexes;
        private final String[] messages;
        private final String[] requires;
        private final String[] includes;
        private final String[] excludes;

        public ValidParam(String[] funcs, String[] regexes, String[] messages, String[] requires, String[] includes, String[] excludes) {
            this.funcs = funcs;
            this.regexes = regexes;
            this.messages = messages;
            this.requires = requires;
            this.includes = includes;
            this.excludes = excludes;
        }
    }

    /**
     * Dispatch order matters: Collection and Map are tested before the plain-object branch, and
     * arrays are recognised only as Object[]. A primitive array falls through to validObject. Map
     * keys are assumed to be Strings, since they are joined into the field path.
     */
    public final Message valid(ValidParam validParam, String name, Object arg) {
        if (arg == null) {
            return valid0(validParam, name, null);
        } else {
            if (arg instanceof Collection) return validCollection(validParam, name, (Collection<?>) arg);
            if (arg instanceof Map) return validMap(validParam, name, (Map<String, ?>) arg);
            if (arg instanceof Object[]) return validArray(validParam, name, (Object[]) arg);
            return validObject(validParam, name, arg);
        }
    }


    /**
     * Regexes run before functions, and the first failure of either returns at once. When arg is
     * null, any configured regex fails immediately, so a null value only passes when there are no
     * regexes and every function accepts null.
     */
    private Message valid0(ValidParam validParam, String name, Object arg) {
        //校验正则
        if (nonEmpty(validParam.regexes)) {
            for (int i = 0; i < validParam.regexes.length; i++) {
                // Pattern.matches needs the whole toString() to match, not a substring. For a
                // collection or map, the regex sees its toString form.
                if (arg == null || !Pattern.matches(validParam.regexes[i], arg.toString())) {
                    // The message index is clamped to the last entry. For example, with three
                    // regexes and one message, regexes 0, 1 and 2 all report messages[0]; with no
                    // messages, the failure carries only the name prefix.
                    return Message.fail(format(name, isEmpty(validParam.messages) ? "" : validParam.messages[Math.min(i, validParam.messages.length - 1)]));
                }
            }
        }

        //校验方法
        if (nonEmpty(validParam.funcs)) {
            for (int i = 0; i < validParam.funcs.length; i++) {
                Message message = validByFunc(validParam.funcs[i], name, arg);
                if (message.error()) return message;
            }
        }

        return Message.ok();
    }

    /**
     * A key registered in FUNC wins over a built-in key with the same name, so registering "EMAIL"
     * replaces the built-in check. Only the registered path is wrapped in try: an unknown built-in
     * key makes matches0 throw out of valid().
     */
    private Message validByFunc(String key, String name, Object arg) {
        BiFunction<String, Object, Message> bfunc;
        if ((bfunc = FUNC.get(key)) != null) {
            Message message;
            try {
                // A function returning null is turned into an exception here so that it lands in
                // the catch below instead of failing later.
                Objects.requireNonNull(message = bfunc.apply(name, arg));
                return message;
            } catch (Throwable t) {
                // Any throwable, including a ClassCastException from the unchecked cast in put,
                // becomes a failure. Only a PRException contributes its own text; everything else
                // reports Message.SERVER_ERROR, prefixed with the field name.
                return format(name, t instanceof PRException ? ((PRException) t).msg() : Message.SERVER_ERROR);
            }
        } else {
            // getClass() is passed so that the unknown-rule exception names the runtime validator
            // class, which may be a subclass.
            return format0(name, matches0(key, name, getClass(), arg));
        }
    }

    /**
     * Per-instance rule registry keyed by rule name, written by put and read by validByFunc.
     * Registering the same key twice replaces the earlier function.
     */
    protected final Map<String, BiFunction<String, Object, Message>> FUNC = new HashMap<>();
    private static final String FORMAT = "%s:%s";

    private Message format(String name, Message msg) {
        // Keeps the original code and only prefixes the text. A non-error message collapses to a
        // fresh Message.ok(), dropping whatever it carried.
        return msg.error() ? Message.fail(msg.code(), format(name, msg.msg())) : Message.ok();
    }

    /**
     * Overridable, so subclasses can change how names and messages are joined. With FORMAT
     * "%s:%s", name "user.email" and message "bad" give "user.email:bad".
     */
    protected String format(String name, String msg) {
        return String.format(FORMAT, name, msg);
    }

    private Message format0(String name, String msg) {
        // This is the bridge from matches0's convention, where null means pass and any non-null
        // string means fail even if it is blank, to a Message.
        return msg == null ? Message.ok() : Message.fail(format(name, msg));
    }

    /**
     * Elements go through validObject, not valid, and all share the collection's name without an
     * index. A nested collection is therefore checked as a single object rather than descended
     * into.
     */
    private Message validCollection(ValidParam validParam, String name, Collection<?> arg) {
        Message message = valid0(validParam, name, arg);
        if (message.error()) return message;
        return isEmpty(arg) ? Message.ok() : arg.stream().map(arg0 -> validObject(validParam, name, arg0)).filter(Message::error).findFirst().orElse(Message.ok());
    }

    private Message validMap(ValidParam validParam, String name, Map<String, ?> arg) {
        Message message = valid0(validParam, name, arg);
        if (message.error()) return message;
        // Each entry is named prefix.key. For example, name "attrs" and key "color" report as
        // "attrs.color". The key is concatenated directly, so a non-String key would only fail at
        // the cast.
        return isEmpty(arg) ? Message.ok() : arg.keySet().stream().map(key -> validObject(validParam, joinName(name, key), arg.get(key))).filter(Message::error).findFirst().orElse(Message.ok());
    }

    private Message validArray(ValidParam validParam, String name, Object[] arg) {
        Message message = valid0(validParam, name, arg);
        if (message.error()) return message;
        return isEmpty(arg) ? Message.ok() : Arrays.stream(arg).map(arg0 -> validObject(validParam, name, arg0)).filter(Message::error).findFirst().orElse(Message.ok());
    }

    private Message validObject(ValidParam validParam, String name, Object arg) {
        Message message = valid0(validParam, name, arg);
        // A null arg stops after the whole-value checks, since there are no fields to read.
        if (message.error() || arg == null) return message;
        //取字段
        Map<String, Field> fields = fields(arg);
        //设定参与校验的字段
        Stream<String> stream = fields.keySet().stream();
        Set<String> includes = isEmpty(validParam.includes) ? Collections.emptySet() : ToSet.asSet(validParam.includes);
        Set<String> excludes = isEmpty(validParam.excludes) ? Collections.emptySet() : ToSet.asSet(validParam.excludes);
        // includes takes precedence: when it is non-empty, excludes is ignored entirely.
        if (includes.size() > 0) {
            Set<String> set = ToSet.collect(stream.filter(includes::contains));
            // Every included name must be an annotated field. If any is missing, the failure is
            // named after the set of missing names, not the field path.
            if (set.size() < includes.size()) {
                includes.removeAll(set);
                return format(includes.toString(), Message.fail(""));
            } else {
                stream = set.stream();
            }
        } else if (excludes.size() > 0) {
            stream = stream.filter(k -> !excludes.contains(k));
        }
        //设定必填字段
        Set<String> requires = isEmpty(validParam.requires) ? Collections.emptySet() : ToSet.asSet(validParam.requires);
        //逐个字段校验并返回结果
        return stream.map(k -> {
            Field f = fields.get(k);
            Valid a = f.getAnnotation(Valid.class);
            Object value = AccessibleHelp.getField(f, arg);
            // A blank field value skips its annotation rules altogether. It fails only when listed
            // in requires, with an empty message under the joined name.
            if (isBlank(value)) {
                return requires.contains(k) ? format0(joinName(name, k), "") : Message.ok();
            } else {
                // Recurses through valid, so a field holding a collection, map or array gets the
                // full dispatch. Names keep growing, for example "order" to "order.items".
                return valid(new ValidParam(a.funcs(), a.regexes(), a.messages(), a.requires(), a.includes(), a.excludes()), joinName(name, k), value);
            }
        }).filter(Message::error).findFirst().orElse(Message.ok());
    }


    /**
     * Shared by all Validator instances and keyed by runtime class, so subclasses of a checked
     * type get their own entries.
     */
    private static final MAPCache<Class<?>, Map<String, Field>> VALID_FIELD_CACHE = new MAPCache<>(128);

    protected Map<String, Field> fields(Object arg) {
        Class<?> cls = arg.getClass();
        Map<String, Field> fields = VALID_FIELD_CACHE.get(cls);
        // A cache hit returns the stored map itself, so callers must not modify it.
        if (fields != null) return fields;
        fields = ToMap.collect(AccessibleHelp.fields(cls, f -> AccessibleHelp.isAnnotationPresent(f, Valid.class)).stream(), Field::getName, Function.identity());
        if (fields.size() == 0) {
            VALID_FIELD_CACHE.put(cls, Collections.emptyMap());
            return Collections.emptyMap();
        } else {
            VALID_FIELD_CACHE.put(cls, fields);
            return fields;
        }
    }

    private String joinName(String prefix, String name) {
        return prefix + "." + name;
    }

    @SuppressWarnings("unchecked")
    private <T> Validator put(String key, Function<T, Message> function) {
        // The cast to T is unchecked and is only tested when the function runs. A value of the
        // wrong type throws inside validByFunc's try and becomes a server-error failure. The
        // returned Message is prefixed with the field name through format.
        FUNC.put(key, (t, u) -> format(t, function.apply((T) u)));
        return this;
    }

    /**
     * The typed put* overloads differ only in their compile-time parameter type. They all write to
     * the same FUNC map, so the last registration of a key wins.
     */
    public final <T> Validator putObject(String key, Function<T, Message> func) {
        return put(key, func);
    }

    public final Validator putString(String key, Function<String, Message> func) {
        return put(key, func);
    }

    /**
     * Assumes the validated value is already an Integer at runtime. A numeric string is not
     * converted and fails the cast.
     */
    public final Validator putInt(String key, Function<Integer, Message> func) {
        return put(key, func);
    }

    public final Validator putLong(String key, Function<Long, Message> func) {
        return put(key, func);
    }

    public final Validator putNumber(String key, Function<Number, Message> func) {
        return put(key, func);
    }

    /**
     * Checks only the built-in rules, ignoring any FUNC map. A null obj returns false, and an
     * unknown key throws rather than returning false.
     */
    public static boolean matches(String key, Object obj) {
        return matches0(key, "default", Validator.class, obj) == null;
    }

    private static final Message VALID_FUN_NAME_MUST_NOT_BLANK = Message.serverError("校验方法名不能为空");
    private static final BigDecimal LONG_MAX_VALUE = new BigDecimal(Long.MAX_VALUE);
    private static final BigDecimal LONG_MIN_VALUE = new BigDecimal(Long.MIN_VALUE);
    private static final BigDecimal INT_MAX_VALUE = new BigDecimal(Integer.MAX_VALUE);
    private static final BigDecimal INT_MIN_VALUE = new BigDecimal(Integer.MIN_VALUE);
    private static final BigDecimal SHORT_MAX_VALUE = new BigDecimal(Short.MAX_VALUE);
    private static final BigDecimal SHORT_MIN_VALUE = new BigDecimal(Short.MIN_VALUE);
    private static final BigDecimal BYTE_MAX_VALUE = new BigDecimal(Byte.MAX_VALUE);
    private static final BigDecimal BYTE_MIN_VALUE = new BigDecimal(Byte.MIN_VALUE);

    /**
     * Returns null when obj passes and a failure message otherwise; callers must test for null,
     * not for emptiness. A blank key throws before anything else, and a null obj fails every rule,
     * NONNULL included.
     */
    private static String matches0(String key, String name, Class<?> cls, Object obj) {
        requireNon(isAnyBlank(key), VALID_FUN_NAME_MUST_NOT_BLANK);
        if (obj == null) return "";
        //obj非null
        if (NONNULL.equals(key)) return null;
        // These five rules test the original object, so they can see collections and dates. The
        // rules below test only its toString() form.
        if (NONEMPTY.equals(key)) return nonEmpty(obj) ? null : NONEMPTY_;
        if (NONBLANK.equals(key)) return nonBlank(obj) ? null : NONBLANK_;
        if (BIRTHDAY.equals(key)) return RegexHelp.isBirthday(obj) ? null : BIRTHDAY_;
        if (LEAP_YEAR.equals(key)) return RegexHelp.isLeapYear(obj) ? null : LEAP_YEAR_;
        final String t = obj.toString();
        switch (key) {
            case UNSIGNED_LONG:
                // The && short-circuit matters: new BigDecimal(t) throws NumberFormatException on
                // non-numeric text, so it is only built after the regex accepted t. Only the upper
                // bound is compared for the unsigned types.
                return t.matches(RegexHelp.REGX_UNSIGNED_LONG) && (new BigDecimal(t)).compareTo(LONG_MAX_VALUE) <= 0 ? null : UNSIGNED_LONG_;
            case LONG:
                // The bounds catch values that the digit pattern alone would accept. For example,
                // "9223372036854775808", if the regex lets it through, compares above
                // LONG_MAX_VALUE by one and fails.
                return t.matches(RegexHelp.REGX_LONG) && (new BigDecimal(t)).compareTo(LONG_MAX_VALUE) <= 0 && (new BigDecimal(t)).compareTo(LONG_MIN_VALUE) >= 0 ? null : LONG_;
            case UNSIGNED_INT:
                return t.matches(RegexHelp.REGX_UNSIGNED_INT) && (new BigDecimal(t)).compareTo(INT_MAX_VALUE) <= 0 ? null : UNSIGNED_INT_;
            case INT:
                // Same scheme as LONG with int bounds. For example, "2147483648" exceeds
                // INT_MAX_VALUE and fails.
                return t.matches(RegexHelp.REGX_INT) && (new BigDecimal(t)).compareTo(INT_MAX_VALUE) <= 0 && (new BigDecimal(t)).compareTo(INT_MIN_VALUE) >= 0 ? null : INT_;
            case UNSIGNED_SHORT:
                return t.matches(RegexHelp.REGX_UNSIGNED_SHORT) && (new BigDecimal(t)).compareTo(SHORT_MAX_VALUE) <= 0 ? null : UNSIGNED_SHORT_;
            case SHORT:
                return t.matches(RegexHelp.REGX_SHORT) && (new BigDecimal(t)).compareTo(SHORT_MAX_VALUE) <= 0 && (new BigDecimal(t)).compareTo(SHORT_MIN_VALUE) >= 0 ? null : SHORT_;
            case CHAR:
                return t.matches(RegexHelp.REGX_CHAR) ? null : CHAR_;
            case BOOLEAN:
                return t.matches(RegexHelp.REGX_BOOLEAN) ? null : BOOLEAN_;
            case UNSIGNED_BYTE:
                return t.matches(RegexHelp.REGX_UNSIGNED_BYTE) && (new BigDecimal(t)).compareTo(BYTE_MAX_VALUE) <= 0 ? null : UNSIGNED_BYTE_;
            case BYTE:
                return t.matches(RegexHelp.REGX_BYTE) && (new BigDecimal(t)).compareTo(BYTE_MAX_VALUE) <= 0 && (new BigDecimal(t)).compareTo(BYTE_MIN_VALUE) >= 0 ? null : BYTE_;
            case UNSIGNED_DIGITAL:
                return t.matches(RegexHelp.REGX_UNSIGNED_DIGITAL) ? null : UNSIGNED_DIGITAL_;
            case DIGITAL:
                return t.matches(RegexHelp.REGX_DIGITAL) ? null : DIGITAL_;
            case PHONE:
                return t.matches(RegexHelp.REGX_PHONE) ? null : PHONE_;
            case CH_PHONE:
                return t.matches(RegexHelp.REGX_CH_PHONE) ? null : CH_PHONE_;
            case EMAIL:
                return t.matches(RegexHelp.REGX_EMAIL) ? null : EMAIL_;
            case IP:
                return t.matches(RegexHelp.REGX_IP) ? null : IP_;
            case DOMAIN:
                return t.matches(RegexHelp.REGX_DOMAIN) ? null : DOMAIN_;
            case URL:
                return t.matches(RegexHelp.REGX_URL) ? null : URL_;
            case HTML:
                return t.matches(RegexHelp.REGX_HTML) ? null : HTML_;
            case CH_POSTAL_CODE:
                return t.matches(RegexHelp.REGX_CH_POSTAL_CODE) ? null : CH_POSTAL_CODE_;
            case QQ:
                return t.matches(RegexHelp.REGX_QQ) ? null : QQ_;
            case NAME_CH:
                return t.matches(RegexHelp.REGX_NAME_CH) ? null : NAME_CH_;
            case NAME_CH_MINORITY:
                return t.matches(RegexHelp.REGX_NAME_CH_MINORITY) ? null : NAME_CH_MINORITY_;
            case NAME_EN:
                return t.matches(RegexHelp.REGX_NAME_EN) ? null : NAME_EN_;
            case PWD:
                return t.matches(RegexHelp.REGX_PWD) ? null : PWD_;
            case NO:
                return t.matches(RegexHelp.REGX_NO) ? null : NO_;
            case MIDDLE_CH:
                return t.matches(RegexHelp.REGX_MIDDLE_CH) ? null : MIDDLE_CH_;
            case CHAR_255:
                return t.matches(RegexHelp.REGX_CHAR_255) ? null : CHAR_255_;
            case IDENTITY:
                // These two rules delegate to checksum-style helpers instead of a single regex
                // match.
                return RegexHelp.isIdentity(t) ? null : IDENTITY_;
            case CARD_NO:
                return RegexHelp.luhnCheck(t) ? null : CARD_NO_;
            default:
                // An unknown key is a configuration error, not a validation failure, so it throws
                // with the validator class, rule, field name and value instead of returning a
                // message.
                throw PRException.of("校验类:%s,未知校验规则:%s,字段名:%s,字段值:%s", cls == null ? null : cls.getName(), key, name, obj);
        }
    }

    /**
     * Each public key is a rule name usable in annotations, in FUNC and in the switch above. The
     * private constant after it is the text matches0 returns for that rule's failure, which format
     * then joins to the field name.
     */
    public static final String NONEMPTY = "NONEMPTY";
    private static final String NONEMPTY_ = "";

    public static final String NONBLANK = "NONBLANK";
    private static final String NONBLANK_ = "";

    public static final String NONNULL = "NONNULL";
    private static final String NONNULL_ = "";

    public static final String UNSIGNED_LONG = "UNSIGNED_LONG";
    private static final String UNSIGNED_LONG_ = "";

    public static final String LONG = "LONG";
    private static final String LONG_ = "";

    public static final String UNSIGNED_INT = "UNSIGNED_INT";
    private static final String UNSIGNED_INT_ = "";

    public static final String INT = "INT";
    private static final String INT_ = "";

    public static final String UNSIGNED_SHORT = "UNSIGNED_SHORT";
    private static final String UNSIGNED_SHORT_ = "";

    public static final String SHORT = "SHORT";
    private static final String SHORT_ = "";

    public static final String CHAR = "CHAR";
    private static final String CHAR_ = "";

    public static final String BOOLEAN = "BOOLEAN";
    private static final String BOOLEAN_ = "";

    public static final String UNSIGNED_BYTE = "UNSIGNED_BYTE";
    private static final String UNSIGNED_BYTE_ = "";

    public static final String BYTE = "BYTE";
    private static final String BYTE_ = "";

    public static final String UNSIGNED_DIGITAL = "UNSIGNED_DIGITAL";
    /**
     * Unlike most failure texts here, this one is not blank, so the reported message carries text
     * after the field name.
     */
    private static final String UNSIGNED_DIGITAL_ = "请输入无符号数字";

    public static final String DIGITAL = "DIGITAL";
    private static final String DIGITAL_ = "";

    public static final String PHONE = "PHONE";
    private static final String PHONE_ = "";

    public static final String CH_PHONE = "CH_PHONE";
    private static final String CH_PHONE_ = "非法国内电话号码";

    public static final String EMAIL = "EMAIL";
    private static final String EMAIL_ = "";

    public static final String IP = "IP";
    private static final String IP_ = "";

    public static final String DOMAIN = "DOMAIN";
    private static final String DOMAIN_ = "";

    public static final String URL = "URL";
    private static final String URL_ = "";

    public static final String HTML = "HTML";
    private static final String HTML_ = "";

    public static final String CH_POSTAL_CODE = "CH_POSTAL_CODE";
    private static final String CH_POSTAL_CODE_ = "非法中国大陆邮政编码";

    public static final String QQ = "QQ";
    private static final String QQ_ = "";

    public static final String NAME_CH = "NAME_CH";
    private static final String NAME_CH_ = "非法中文姓名";

    public static final String NAME_CH_MINORITY = "NAME_CH_MINORITY";
    private static final String NAME_CH_MINORITY_ = "非法中国少数民族姓名";

    public static final String NAME_EN = "NAME_EN";
    private static final String NAME_EN_ = "非法英文姓名";

    public static final String PWD = "PWD";
    private static final String PWD_ = "";

    public static final String NO = "NO";
    private static final String NO_ = "";

    public static final String MIDDLE_CH = "MIDDLE_CH";
    private static final String MIDDLE_CH_ = "请输入一般长度中文(1-64)";

    public static final String CHAR_255 = "CHAR_255";
    private static final String CHAR_255_ = "";

    /**
     * BIRTHDAY and LEAP_YEAR are tested before the switch on the original object, not on its
     * string form.
     */
    public static final String BIRTHDAY = "BIRTHDAY";
    private static final String BIRTHDAY_ = "非法出生日期";

    public static final String LEAP_YEAR = "LEAP_YEAR";
    private static final String LEAP_YEAR_ = "";

    public static final String IDENTITY = "IDENTITY";
    private static final String IDENTITY_ = "";

    /**
     * Checked with RegexHelp.luhnCheck on the string form rather than with a regex.
     */
    public static final String CARD_NO = "CARD_NO";
    private static final String CARD_NO_ = "";

}
