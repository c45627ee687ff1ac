/*
 * Supplies clock readings and day boundaries as Date, Timestamp or LocalDate, all based on the JVM
 * default time zone. It also converts between seconds and hours using
 * EffortService.SECONDS_PER_HOUR.
 */
package com.pridedor.folio.util.calendaring;

import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class TimeUtils {

    private static final String DEFAULT_TIME_FORMAT = "HH:mm";

    public static String parseTimeToString(final Date date) {
        return new DateTime(date).toLocalTime().toString(DEFAULT_TIME_FORMAT);
    }


    /**
     * Returns the end of today, which is really the start of the next day minus one millisecond
     *
     * @return Date - end of today
     */
    public static Date endOfToday() {
        return (LocalDate.now().plusDays(1)).toDateTimeAtStartOfDay().plus(-1L).toDate();
    }

    /**
     * Takes midnight of the next day and steps back one millisecond, which gives the last
     * representable instant of the date.
     */
    public static Date endOfDay(LocalDate date) {
        return new LocalDate(DateUtils.theDayAfter(date))
                .toDateTimeAtStartOfDay()
                .plus(-1L)
                .toDate();
    }

    /**
     * Gives midnight at the start of the date in the default zone.
     */
    public static Date startOfDay(LocalDate date) {
        return new LocalDate(date).toDateTimeAtStartOfDay()
                .toDate();
    }

    public static Date now() {
        return new Date();
    }

    /**
     * The same clock reading as now(), but as a JDBC Timestamp.
     */
    public static Timestamp nowAsTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static LocalDate today() {
        return LocalDate.now();
    }

    public static LocalDate daysAgo(int days) {
        return today().minusDays(days);
    }

    public static LocalDate daysLater(int days) {
        return today().plusDays(days);
    }

    /**
     * secondsToHours and hoursToSeconds are inverse conversions by the same SECONDS_PER_HOUR
     * factor, and both pass 10 to MathUtils.
     */
    public static BigDecimal secondsToHours(final BigDecimal seconds) {
        return MathUtils.divide(seconds, EffortService.SECONDS_PER_HOUR, 10);
    }

    public static BigDecimal hoursToSeconds(final BigDecimal hours) {
        return MathUtils.multiply(hours, EffortService.SECONDS_PER_HOUR, 10);
    }
}
