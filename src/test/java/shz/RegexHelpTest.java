/*
 * Checks RegexHelp's search helpers, its leap-year and birthday tests over several date
 * representations, and its identity-number and Luhn checks. Most helpers are expected to return
 * null or false for input they cannot read; only luhnCompute throws.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RegexHelpTest {

    @Test
    void findMatchAndReplace() {
        assertEquals("2024", RegexHelp.find("on 2024-03-05", "\\d+"));
        // Group 1 is requested, so only the digits captured between the two dashes are returned.
        assertEquals("03", RegexHelp.find("on 2024-03-05", 0, "-(\\d+)-", 1));
        assertNull(RegexHelp.find("none", "\\d+"));
        // stepped: each regex searches the previous result
        assertEquals("12", RegexHelp.find("id=ab12;x", "id=\\w+", "\\d+"));
        assertNull(RegexHelp.find("id=ab;x", "id=\\w+", "\\d+"));
        // With false, the chain keeps the last step that matched instead of returning null when a
        // later step finds nothing.
        assertEquals("id=ab", RegexHelp.find("id=ab;x", false, "id=\\w+", "\\d+"));
        // The first pattern matches abc only because the flag makes it case-insensitive;
        // uppercasing removes any doubt about the case of the result.
        assertEquals("ABC", RegexHelp.find("x abc", true, Pattern.CASE_INSENSITIVE, "A\\w+", "abc").toUpperCase());

        // Matching is a search, not a whole-string match: one digit inside a1 is enough.
        assertTrue(RegexHelp.isMatch("a1", "\\d"));
        assertFalse(RegexHelp.isMatch(null, "\\d"));
        assertTrue(RegexHelp.isAnyMatch("a1", "x", "\\d"));
        assertTrue(RegexHelp.isAnyMatch("a1", "x", "y", "a"));
        // isAllMatch fails because x appears nowhere in a1, even though the digit pattern matches.
        assertFalse(RegexHelp.isAllMatch("a1", "x", "\\d"));
        assertTrue(RegexHelp.isAllMatch("a1", "a", "1", "\\w"));
        assertTrue(RegexHelp.isMatch("user@example.com", RegexHelp.REGX_EMAIL));

        assertEquals("a[1]b[22]", RegexHelp.replace("a1b22", "\\d+", m -> "[" + m.group() + "]"));
        assertEquals("127.0.0.1", RegexHelp.getHost("http://127.0.0.1:8080/a"));
        assertEquals("example.com", RegexHelp.getHost("https://example.com/path?q=1"));
        assertNull(RegexHelp.getHost("not a url"));
    }

    @Test
    void leapYearsAndBirthdays() {
        // Gregorian rule: 2000 divides by 400 and is leap; 1900 divides by 100 but not by 400, so
        // it is not.
        assertTrue(RegexHelp.isLeapYear(2000));
        assertFalse(RegexHelp.isLeapYear(1900));
        assertTrue(RegexHelp.isLeapYear((Object) "2024"));
        assertTrue(RegexHelp.isLeapYear(LocalDateTime.of(2024, 1, 1, 0, 0)));
        assertFalse(RegexHelp.isLeapYear(ZonedDateTime.parse("2023-06-01T00:00:00+08:00")));
        assertTrue(RegexHelp.isLeapYear(new Date(951782400000L)));
        assertFalse(RegexHelp.isLeapYear((Object) null));

        assertTrue(RegexHelp.isBirthday("2000-02-29"));
        assertTrue(RegexHelp.isBirthday((Object) "19900307"));
        assertTrue(RegexHelp.isBirthday(LocalDateTime.of(1996, 2, 29, 0, 0)));
        assertTrue(RegexHelp.isBirthday(new Date(0)));
        // A date in the future cannot be a birthday.
        assertFalse(RegexHelp.isBirthday(LocalDateTime.now().plusDays(2)));
        assertFalse(RegexHelp.isBirthday("someday"));
        assertFalse(RegexHelp.isBirthday(42));
        // 2023 is not a leap year, so February 29 of that year does not exist.
        assertFalse(RegexHelp.isBirthday("2023-02-29"));
    }

    @Test
    void identityNumbersAndLuhn() {
        // Accepted with the final X check character in either case.
        assertTrue(RegexHelp.isIdentity("11010519491231002X"));
        assertTrue(RegexHelp.isIdentity("11010519491231002x"));
        assertEquals("北京", RegexHelp.getIdentityRegion("11010519491231002X"));
        assertEquals("广东", RegexHelp.getIdentityRegion("440524188001010014"));
        assertFalse(RegexHelp.isIdentity("110105194912310021"));
        assertFalse(RegexHelp.isIdentity("99010519491231002X"));
        assertNull(RegexHelp.getIdentityRegion("110105194912310021"));
        // The fifteen-digit form is also accepted, but a month of 13 in it is refused, and
        // thirteen digits match neither length.
        assertTrue(RegexHelp.isIdentity("110105491231002"));
        assertFalse(RegexHelp.isIdentity("110105491331002"));
        assertFalse(RegexHelp.isIdentity("1101054912310"));
        // born 1981-02-29, a day that did not exist
        assertFalse(RegexHelp.isIdentity("110105810229123"));

        // Luhn on 7992739871: doubling every second digit from the right gives 2,7,7,9,6,7,4,9,9,7
        // (16 becomes 7, 18 becomes 9). These sum to 67, so the check digit is 10 - 7 = 3.
        assertEquals(3, RegexHelp.luhnCompute("7992739871"));
        assertTrue(RegexHelp.luhnCheck("79927398713"));
        assertTrue(RegexHelp.luhnCheck("4111111111111111"));
        assertFalse(RegexHelp.luhnCheck("79927398710"));
        // A single digit is refused, as is any non-digit; luhnCompute throws on a non-digit
        // instead of returning false.
        assertFalse(RegexHelp.luhnCheck("7"));
        assertFalse(RegexHelp.luhnCheck("79a"));
        assertThrows(IllegalArgumentException.class, () -> RegexHelp.luhnCompute("12a"));
    }
}
