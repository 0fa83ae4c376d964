/*
 * Tests TimeHelp: formatting in the library's fixed zone, loose parsing into LocalDateTime, zone
 * conversion, and the span between two times. The expected strings show an offset of eight hours
 * from UTC both at the epoch and in January 2024.
 */
package shz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import shz.p.PRException;

class TimeHelpTest {

    @Test
    void formatInShanghaiTime() {
        LocalDateTime ldt = LocalDateTime.of(2024, 3, 5, 8, 7, 6);
        assertEquals("2024-03-05 08:07:06", TimeHelp.format(ldt));
        assertEquals("2024/03/05", TimeHelp.format(ldt, "yyyy/MM/dd"));
        // Instant.EPOCH is midnight UTC, so the eight-hour offset gives 08:00.
        assertEquals("1970-01-01 08:00:00", TimeHelp.format(Instant.EPOCH));
        assertEquals("1970-01-01", TimeHelp.format((Object) new Date(0), "yyyy-MM-dd"));
        // A plain String is not a date value, so format refuses it.
        assertThrows(PRException.class, () -> TimeHelp.format("2024"));
    }

    @Test
    void parseNormalisesLooseInput() {
        // Missing parts take defaults: a year and month give the first of the month at midnight,
        // and a lone year gives January 1.
        assertEquals(LocalDateTime.of(2024, 3, 1, 0, 0), TimeHelp.parse("202403"));
        // Single-digit month, day, hour and minute are accepted.
        assertEquals(LocalDateTime.of(2024, 3, 5, 8, 7), TimeHelp.parse("2024/3/5 8:7"));
        assertEquals(LocalDateTime.of(2024, 3, 5, 8, 7, 6), TimeHelp.parse("20240305080706"));
        assertEquals(LocalDateTime.of(2024, 1, 1, 0, 0), TimeHelp.parse("2024"));
        // A two-digit year is not recognised and yields null rather than an exception; null input
        // also returns null.
        assertNull(TimeHelp.parse("24/3/5"));
        assertNull(TimeHelp.parse(null));
        // Unlike the unrecognised shape above, an out-of-range month is expected to throw
        // DateTimeParseException.
        assertThrows(java.time.format.DateTimeParseException.class, () -> TimeHelp.parse("2024-13-01"));
        // impossible dates are refused, not moved
        assertThrows(java.time.format.DateTimeParseException.class, () -> TimeHelp.parse("2023-02-29"));
        assertThrows(java.time.format.DateTimeParseException.class, () -> TimeHelp.parse("2023-04-31"));
    }

    @Test
    void exchangeAndBetween() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Midnight UTC on January 1 is 08:00 in TIME_ZONE, and an Instant converted the same way
        // moves forward eight hours.
        assertEquals(LocalDateTime.of(2024, 1, 1, 8, 0), TimeHelp.exchange(LocalDateTime.of(2024, 1, 1, 0, 0), utc, TimeHelp.TIME_ZONE));
        assertEquals(Instant.ofEpochSecond(8 * 3600), TimeHelp.exchange(Instant.EPOCH, utc, TimeHelp.TIME_ZONE));
        // older dates come back as they were, whatever Shanghai's summer time or mean time then
        assertEquals(LocalDateTime.of(1988, 7, 1, 0, 0), TimeHelp.exchange(LocalDateTime.of(1988, 7, 1, 0, 0), utc, utc));
        assertEquals(LocalDateTime.of(1900, 1, 1, 0, 0), TimeHelp.exchange(LocalDateTime.of(1900, 1, 1, 0, 0), utc, utc));

        LocalDateTime a = LocalDateTime.of(2024, 1, 1, 0, 0), b = LocalDateTime.of(2024, 3, 1, 12, 0);
        // 2024 is leap, so January 1 to March 1 is 31 + 29 = 60 days; the extra 12 hours do not
        // complete a day.
        assertEquals(60, TimeHelp.between(ChronoUnit.DAYS, a, b));
        // The Duration keeps those 12 hours: 60 × 24 + 12 = 1452 hours.
        assertEquals(Duration.ofHours(60 * 24 + 12), TimeHelp.between(a, b));
        // Between LocalDates the result is a Period of two whole months.
        assertEquals(Period.of(0, 2, 0), TimeHelp.between(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 3, 1)));
    }
}
