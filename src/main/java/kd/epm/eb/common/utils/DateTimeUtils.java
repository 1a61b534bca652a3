package kd.epm.eb.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Date and time conversions; a missing date stays missing.
 */
public class DateTimeUtils {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The date as a local date-time, or null.
     */
    public static LocalDateTime parse(Date date) {
        // Uses the server's default zone, so the same instant reads as a different wall-clock time
        // on a server in another zone.
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * The date-time in the pattern, or null.
     */
    public static String format(LocalDateTime dateTime, String pattern) {
        return dateTime == null ? null : dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }
}
