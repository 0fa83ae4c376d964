/*
 * Tests Validator in three ways: every built-in rule key with one accepted and one refused value,
 * annotation-driven validation of an object's fields with custom named functions, and the static
 * null, empty and blank checks. Field errors come back as a Message whose text is the dotted field
 * path, a colon and the rule's message.
 */
package shz.p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class ValidatorTest {

    /**
     * Each row gives a rule key, a value it accepts and a value it refuses, with the pair on the
     * boundary where possible.
     */
    static Stream<Arguments> rules() {
        // The integer rules accept the signed maximum or minimum and refuse one step past it. For
        // example, UNSIGNED_LONG tops out at 9223372036854775807, and UNSIGNED_SHORT and
        // UNSIGNED_BYTE at 32767 and 127. CHAR_255 refuses 256 characters, and IDENTITY and
        // CARD_NO reuse the identity and Luhn examples from the RegexHelp tests.
        return Stream.of(
                Arguments.of(Validator.NONNULL, "x", null),
                Arguments.of(Validator.NONEMPTY, Collections.singletonList(1), Collections.emptyList()),
                Arguments.of(Validator.NONBLANK, "x", " "),
                Arguments.of(Validator.BIRTHDAY, "2000-01-01", "2999-01-01"),
                Arguments.of(Validator.LEAP_YEAR, "2000", "1900"),
                Arguments.of(Validator.UNSIGNED_LONG, "9223372036854775807", "9223372036854775808"),
                Arguments.of(Validator.LONG, "-9223372036854775808", "-9223372036854775809"),
                Arguments.of(Validator.UNSIGNED_INT, "2147483647", "2147483648"),
                Arguments.of(Validator.INT, "-2147483648", "-2147483649"),
                Arguments.of(Validator.UNSIGNED_SHORT, "32767", "-1"),
                Arguments.of(Validator.SHORT, "-32768", "32768"),
                Arguments.of(Validator.CHAR, "a", "ab"),
                Arguments.of(Validator.BOOLEAN, "true", "maybe"),
                Arguments.of(Validator.UNSIGNED_BYTE, "127", "128"),
                Arguments.of(Validator.BYTE, "-128", "-129"),
                Arguments.of(Validator.UNSIGNED_DIGITAL, "3.14", "-3.14"),
                Arguments.of(Validator.DIGITAL, "-3.14", "3.1.4"),
                Arguments.of(Validator.PHONE, "010-12345678", "12-345"),
                Arguments.of(Validator.CH_PHONE, "13812345678", "12812345678"),
                Arguments.of(Validator.EMAIL, "a.b@example.com", "a@b"),
                Arguments.of(Validator.IP, "192.168.1.255", "256.1.1.1"),
                Arguments.of(Validator.DOMAIN, "www.example.com", "-bad-.com"),
                Arguments.of(Validator.URL, "https://example.com:8080/a?b=1", "example.com/a"),
                Arguments.of(Validator.HTML, "<b>x</b>", "<b>x</i>"),
                Arguments.of(Validator.CH_POSTAL_CODE, "100000", "99999"),
                Arguments.of(Validator.QQ, "10001", "0123"),
                Arguments.of(Validator.NAME_CH, "张三", "张"),
                Arguments.of(Validator.NAME_CH_MINORITY, "买买提·艾力", "买买提·"),
                Arguments.of(Validator.NAME_EN, "John Smith", "John3"),
                Arguments.of(Validator.PWD, "abc123", "abcdef"),
                Arguments.of(Validator.NO, "A-001_b", "A 001"),
                Arguments.of(Validator.MIDDLE_CH, "中文", "中文a"),
                Arguments.of(Validator.CHAR_255, "x", String.join("", Collections.nCopies(256, "x"))),
                Arguments.of(Validator.IDENTITY, "11010519491231002X", "110105194912310021"),
                Arguments.of(Validator.CARD_NO, "79927398713", "79927398710"));
    }

    @ParameterizedTest
    @MethodSource("rules")
    void everyBuiltInRule(String key, Object accepted, Object refused) {
        // matches takes the rule key and the value and returns a boolean; the message argument
        // names the failing row.
        assertTrue(Validator.matches(key, accepted), key + " " + accepted);
        assertFalse(Validator.matches(key, refused), key + " " + refused);
    }

    @Test
    void unknownAndBlankRules() {
        PRException e = assertThrows(PRException.class, () -> Validator.matches("NO_SUCH_RULE", "x"));
        // The error text names the validator class, the rule, a field name of default (none was
        // given) and the value.
        assertEquals("校验类:shz.p.Validator,未知校验规则:NO_SUCH_RULE,字段名:default,字段值:x", e.getMessage());
        // A blank key is also refused, not skipped.
        assertThrows(PRException.class, () -> Validator.matches(" ", "x"));
    }

    public static class User {
        /**
         * funcs names a built-in rule or one registered on the Validator instance.
         */
        @Valid(funcs = Validator.UNSIGNED_DIGITAL)
        String age = "18";
        /**
         * A regex rule, paired with the message reported when the value does not match.
         */
        @Valid(regexes = "[a-z]+", messages = "只能小写")
        String nick = "tom";
        @Valid(funcs = "notAdmin")
        String name = "Tom";
        @Valid(funcs = "even")
        Integer count = 2;
        /**
         * No rule is given, so the field is only checked when listed as required.
         */
        @Valid
        String email = "t@example.com";
        /**
         * Not annotated, so never validated.
         */
        String ignored;
    }

    private static Validator validator() {
        // Registers named checks, notAdmin on strings and even on integers, each returning
        // Message.ok or a failing Message.
        return new Validator()
                .putString("notAdmin", s -> "admin".equals(s) ? Message.fail("保留名") : Message.ok())
                .putInt("even", i -> i % 2 == 0 ? Message.ok() : Message.fail("须为偶数"));
    }

    private static Message valid(User user, String... requires) {
        // The fourth ValidParam argument lists fields that must be non-blank; the other arguments
        // are null here.
        return validator().valid(new Validator.ValidParam(null, null, null, requires, null, null), "user", user);
    }

    @Test
    void validOverValidFields() {
        // A default User passes every rule, even with email required.
        assertFalse(valid(new User(), "email").error());
        User user = new User();
        user.age = "-1";
        // A built-in rule's failure uses that rule's own message, prefixed by the object name and
        // the field.
        assertEquals("user.age:请输入无符号数字", valid(user).msg());
        user = new User();
        user.nick = "Tom";
        assertEquals("user.nick:只能小写", valid(user).msg());
        user = new User();
        user.name = "admin";
        assertEquals("user.name:保留名", valid(user).msg());
        user = new User();
        user.count = 3;
        // A failing custom function gives 400.
        assertEquals(400, valid(user).code());
        assertEquals("user.count:须为偶数", valid(user).msg());
        user = new User();
        user.email = " ";
        // A blank email fails only when email is required.
        assertTrue(valid(user, "email").error());
        assertFalse(valid(user).error());

        Validator validator = validator();
        // The fifth argument restricts checking to the listed fields; a listed name with no
        // matching field is reported instead, as [missing]:.
        Message included = validator.valid(new Validator.ValidParam(null, null, null, null, new String[]{"age", "missing"}, null), "u", new User());
        assertEquals("[missing]:", included.msg());
        User bad = new User();
        bad.nick = "X";
        // The sixth argument skips the listed fields, so the bad nick is not checked.
        assertFalse(validator.valid(new Validator.ValidParam(null, null, null, null, null, new String[]{"nick"}), "u", bad).error());
        // A list is checked element by element: one bad element fails the whole list, and a null
        // element is skipped.
        assertTrue(validator.valid(new Validator.ValidParam(null, null, null, null, null, null), "list", Arrays.asList(new User(), bad)).error());
        assertFalse(validator.valid(new Validator.ValidParam(null, null, null, null, null, null), "list", Arrays.asList(new User(), null)).error());
        // A regex and its message can be given directly on ValidParam; a null value is expected to
        // fail the regex.
        assertEquals("n:只能小写", validator.valid(new Validator.ValidParam(null, new String[]{"[a-z]+"}, new String[]{"只能小写"}, null, null, null), "n", null).msg());
    }

    @Test
    void staticChecks() {
        // An empty int array counts as empty, so the any-empty check is true.
        assertTrue(Validator.isAnyEmpty("a", new int[0]));
        assertFalse(Validator.isAnyBlank("a", "b", "c"));
        // A tab alone is blank.
        assertTrue(Validator.isAnyBlank("a", "b", "c", "\t"));
        assertTrue(Validator.isAnyNull(1, null));
        assertTrue(Validator.nonAnyEmpty(Collections.singletonMap(1, 1), "x"));
        // requireNonBlank throws IllegalArgumentException, and requireNonAnyNull throws
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> Validator.requireNonBlank(" "));
        assertThrows(NullPointerException.class, () -> Validator.requireNonAnyNull("a", null, "c"));
        // With true, requireNon throws a PRException whose message is the format filled with its
        // arguments.
        PRException e = assertThrows(PRException.class, () -> Validator.requireNon(true, "缺少%s", "id"));
        assertEquals("缺少id", e.getMessage());
        // An error Response makes requireNon throw, keeping its code.
        assertEquals(404, assertThrows(PRException.class, () -> Validator.requireNon(Response.fail(Message.NOT_FOUND))).msg().code());
        // A successful Message and a false condition pass silently.
        Validator.requireNon(Message.ok());
        Validator.requireNon(false, "never");
    }
}
