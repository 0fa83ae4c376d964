/*
 * Converts date-time values to and from "yyyy-MM-dd HH:mm:ss" text, shifts instants between time
 * zones by raw offset, and measures spans between temporals. The Instant and Date overloads of
 * format first become a LocalDateTime in Asia/Shanghai, and the Object overloads dispatch to the
 * typed ones by runtime type. parse hands loose input to formatTimeString, which reads digit runs
 * with find and rebuilds the full pattern through appendTime, defaulting any missing trailing
 * fields, before parsing strictly with TIME_PATTERN.
 */
package shz;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.p.Message;
import shz.p.PRException;

public final class TimeHelp {
    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * Formats and parses the form "yyyy-MM-dd HH:mm:ss"; parse always normalises its input to this
     * shape first. Resolving is strict, so an impossible date such as 2023-02-29 is refused.
     */
    public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);

    public static String format(LocalDateTime ldt, String pattern) {
        return ldt.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(LocalDateTime ldt) {
        return ldt.format(TIME_PATTERN);
    }

    /**
     * The Instant and Date overloads of format print the wall-clock time in this zone, whatever
     * the JVM default zone is.
     */
    public static final ZoneId ZONE_ID = ZoneId.of("Asia/Shanghai");

    public static String format(Instant instant, String pattern) {
        return LocalDateTime.ofInstant(instant, ZONE_ID).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(Instant instant) {
        return LocalDateTime.ofInstant(instant, ZONE_ID).format(TIME_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID)
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZONE_ID).format(TIME_PATTERN);
    }

    /**
     * Any other type, and also null because instanceof is false for null, ends in the exception
     * from PRException.of.
     */
    public static String format(Object obj, String pattern) {
        if (obj instanceof LocalDateTime) return format((LocalDateTime) obj, pattern);
        else if (obj instanceof Instant) return format((Instant) obj, pattern);
        else if (obj instanceof Date) return format((Date) obj, pattern);
        throw PRException.of(Message.UnsupportedOperationException);
    }

    public static String format(Object obj) {
        if (obj instanceof LocalDateTime) return format((LocalDateTime) obj);
        else if (obj instanceof Instant) return format((Instant) obj);
        else if (obj instanceof Date) return format((Date) obj);
        throw PRException.of(Message.UnsupportedOperationException);
    }

    /**
     * A fixed offset with no zone rules, which exchange uses to turn a LocalDateTime into an
     * Instant and back.
     */
    public static final ZoneOffset ZONE_OFFSET = ZoneOffset.of("+8");

    /**
     * The LocalDateTime is read as +8 local time, shifted by the raw-offset difference, then read
     * back at +8. For example, with src UTC and des Shanghai, 00:00 becomes 08:00.
     */
    public static LocalDateTime exchange(LocalDateTime ldt, TimeZone src, TimeZone des) {
        return LocalDateTime.ofInstant(exchange(ldt.toInstant(ZONE_OFFSET), src, des), ZONE_OFFSET);
    }

    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    public static LocalDateTime exchange(LocalDateTime ldt) {
        return exchange(ldt, TimeZone.getDefault(), TIME_ZONE);
    }

    /**
     * Adds des's raw offset and subtracts src's, both in milliseconds; getRawOffset leaves out
     * daylight saving. Example: src at -5 hours and des at +8 hours adds 13 hours.
     */
    public static Instant exchange(Instant instant, TimeZone src, TimeZone des) {
        return Instant.ofEpochMilli(instant.toEpochMilli()
                + des.getRawOffset() - src.getRawOffset());
    }

    public static Instant exchange(Instant instant) {
        return exchange(instant, TimeZone.getDefault(), TIME_ZONE);
    }

    /**
     * Counts whole units from t1 to t2, negative when t2 is earlier; ChronoUnit.between throws if
     * the temporals lack the unit.
     */
    public static long between(ChronoUnit unit, Temporal t1, Temporal t2) {
        return unit.between(t1, t2);
    }

    public static Duration between(Temporal t1, Temporal t2) {
        return Duration.between(t1, t2);
    }

    public static Period between(LocalDate ld1, LocalDate ld2) {
        return Period.between(ld1, ld2);
    }

    /**
     * Returns null for null input, or when the first digit run has fewer than four digits. A field
     * out of range, such as month 13 or February 29 of a common year, makes LocalDateTime.parse
     * throw DateTimeParseException.
     */
    public static LocalDateTime parse(String s) {
        if ((s = formatTimeString(s)) == null) return null;
        return LocalDateTime.parse(s, TIME_PATTERN);
    }

    private static String formatTimeString(String s) {
        // The first digit run is the year, so input with no digits, or with a short first run such
        // as "23" in "23-1-1", gives null.
        String yyyy = find(s);
        if (yyyy == null || yyyy.length() < 4) {
            return null;
        }
        // digitsOnly marks the all-digits form. In that form, digits after the fourteenth are
        // ignored because the loop stops after seconds.
        boolean digitsOnly = yyyy.length() == s.length();
        // Example: "20230515" gives year 2023 and leaves "0515", which the loop cuts into "05" and
        // "15", so the result is "2023-05-15 00:00:00".
        if (digitsOnly) s = s.substring(4);
        StringBuilder sb = new StringBuilder(19)
                .append(digitsOnly ? yyyy.substring(0, 4) : yyyy);
        // Iterations 0 to 4 are month, day, hour, minute and second. The loop stops at the first
        // missing field, because appendTime has already filled that field and the rest with
        // defaults.
        for (int i = 0; i < 5; i++) {
            boolean appended;
            if (digitsOnly) {
                int length;
                String value = null;
                // Takes two digits while more than two remain, else the last one or two. An empty
                // s leaves value null, so "2023" becomes "2023-01-01 00:00:00".
                if ((length = s.length()) > 2) {
                    value = s.substring(0, 2);
                    s = s.substring(2);
                } else if (length == 2 || length == 1) {
                    value = s;
                    s = "";
                }
                appended = appendTime(sb, value, i);
            } else {
                // Drops the digit run already used, so find returns the next one. Example:
                // "2023/5/1 8:30" yields 5, 1, 8, 30 and then null, giving "2023-05-01 08:30:00".
                s = s.replaceFirst("\\d+", "");
                appended = appendTime(sb, find(s), i);
            }
            if (!appended) {
                break;
            }
        }
        return sb.toString();
    }

    private static String find(String s) {
        if (s == null) return null;
        Matcher matcher = Pattern.compile("\\d+", 0).matcher(s);
        return matcher.find() ? matcher.group(0) : null;
    }

    /**
     * With a value, appends the separator before the field (a dash for month and day, a space for
     * hour, a colon for minute and second), pads one digit to two and returns true; longer values
     * go in unchanged. Without a value, appends the defaults for this field and every later one,
     * then returns false.
     */
    private static boolean appendTime(StringBuilder sb, String value, int field) {
        if (value == null) {
            switch (field) {
                case 0:
                    sb.append("-01-01 00:00:00");
                    break;
                case 1:
                    sb.append("-01 00:00:00");
                    break;
                case 2:
                    sb.append(" 00:00:00");
                    break;
                case 3:
                    sb.append(":00:00");
                    break;
                case 4:
                    sb.append(":00");
                    break;
            }
            return false;
        }
        switch (field) {
            case 0:
            case 1:
                sb.append("-");
                break;
            case 2:
                sb.append(" ");
                break;
            case 3:
            case 4:
                sb.append(":");
        }
        if (value.length() == 1) {
            sb.append("0");
        }
        sb.append(value);
        return true;
    }
}
