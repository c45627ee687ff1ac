// Stand-in for Atlassian Core's DateUtils: duration units, and reading and writing durations such as "1w 2d 3h 30m".
package com.atlassian.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A day has the given hours and a week the given days; durations are in seconds. */
public final class DateUtils
{
    private static final Pattern TOKEN = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*([wdhm]?)\\s*");

    private DateUtils()
    {
    }

    /** The units of a duration. */
    public enum Duration
    {
        MINUTE("m"),
        HOUR("h"),
        DAY("d"),
        WEEK("w");

        private final String letter;

        Duration(String letter)
        {
            this.letter = letter;
        }

        long seconds(BigDecimal hoursPerDay, BigDecimal daysPerWeek)
        {
            switch (this)
            {
                case MINUTE:
                    return 60;
                case HOUR:
                    return 3600;
                case DAY:
                    return hoursPerDay.multiply(BigDecimal.valueOf(3600)).setScale(0, RoundingMode.HALF_UP).longValue();
                default:
                    return hoursPerDay.multiply(daysPerWeek).multiply(BigDecimal.valueOf(3600)).setScale(0, RoundingMode.HALF_UP).longValue();
            }
        }

        static Duration of(String letter)
        {
            for (Duration unit : values())
            {
                if (unit.letter.equals(letter))
                {
                    return unit;
                }
            }
            throw new IllegalArgumentException(letter);
        }
    }

    /** Reads "1w 2d 3h 30m", "1.5h" or a bare number in the default unit; in seconds. */
    public static long parseDuration(String text, BigDecimal hoursPerDay, BigDecimal daysPerWeek, Duration defaultUnit)
            throws InvalidDurationException
    {
        String trimmed = text == null ? "" : text.trim().toLowerCase();
        Matcher matcher = TOKEN.matcher(trimmed);
        BigDecimal seconds = BigDecimal.ZERO;
        int position = 0;
        int tokens = 0;
        boolean bare = false;
        while (position < trimmed.length() && matcher.find(position) && matcher.start() == position)
        {
            bare |= matcher.group(2).isEmpty();
            Duration unit = matcher.group(2).isEmpty() ? defaultUnit : Duration.of(matcher.group(2));
            BigDecimal amount = new BigDecimal(matcher.group(1).replace(',', '.'));
            seconds = seconds.add(amount.multiply(BigDecimal.valueOf(unit.seconds(hoursPerDay, daysPerWeek))));
            position = matcher.end();
            tokens++;
        }
        if (tokens == 0 || position != trimmed.length() || (bare && tokens > 1))
        {
            throw new InvalidDurationException("Invalid duration: " + text);
        }
        return seconds.setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** Writes "1w 2d 3h 30m" (short) or "1 week, 2 days, 3 hours, 30 minutes" (pretty); seconds below a minute are dropped. */
    public static String formatDuration(long seconds, BigDecimal hoursPerDay, BigDecimal daysPerWeek, boolean pretty)
    {
        List<String> parts = new ArrayList<String>();
        long rest = Math.abs(seconds);
        String[] words = {"minute", "hour", "day", "week"};
        for (int i = Duration.values().length - 1; i >= 0; i--)
        {
            Duration unit = Duration.values()[i];
            long size = unit.seconds(hoursPerDay, daysPerWeek);
            long count = size > 0 ? rest / size : 0;
            rest -= count * size;
            if (count > 0)
            {
                parts.add(pretty ? count + " " + words[i] + (count == 1 ? "" : "s") : count + unit.letter);
            }
        }
        if (parts.isEmpty())
        {
            parts.add(pretty ? "0 minutes" : "0m");
        }
        StringBuilder text = new StringBuilder(seconds < 0 ? "-" : "");
        for (int i = 0; i < parts.size(); i++)
        {
            text.append(i == 0 ? "" : pretty ? ", " : " ").append(parts.get(i));
        }
        return text.toString();
    }

    /** Writes the duration as a decimal number of the unit, e.g. "1.5d". */
    public static String formatDuration(long seconds, BigDecimal hoursPerDay, BigDecimal daysPerWeek, Duration unit)
    {
        BigDecimal amount = BigDecimal.valueOf(seconds)
                .divide(BigDecimal.valueOf(unit.seconds(hoursPerDay, daysPerWeek)), 2, RoundingMode.HALF_UP).stripTrailingZeros();
        return amount.toPlainString() + unit.letter;
    }
}
