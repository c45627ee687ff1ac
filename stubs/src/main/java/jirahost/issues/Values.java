// Part of the Jira host stand-in: reads the durations and dates of seed data, JQL and input parameters; writes dates as kept.
package jirahost.issues;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Values
{
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhms])");
    private static final Pattern RELATIVE = Pattern.compile("([+-]?\\d+)\\s*([wdhm])");
    /** An absolute date to the millisecond with its zone offset, as the host keeps Jira's side in the database. */
    private static final String ABSOLUTE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String[] DATE_FORMATS = {ABSOLUTE, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};

    private Values()
    {
    }

    /**
     * Seconds of a duration such as "1w 2d 3h 30m" (a day is 8 hours, a week 5 days); a bare number counts minutes.
     * Null when the text is no duration.
     */
    public static Long duration(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        String trimmed = text.trim().toLowerCase();
        if (trimmed.matches("\\d+"))
        {
            return Long.parseLong(trimmed) * 60;
        }
        Matcher matcher = DURATION_PART.matcher(trimmed);
        double seconds = 0;
        int end = 0;
        while (matcher.find())
        {
            if (!trimmed.substring(end, matcher.start()).trim().isEmpty())
            {
                return null;
            }
            double amount = Double.parseDouble(matcher.group(1));
            switch (matcher.group(2).charAt(0))
            {
                // Days are fixed at 8 hours and weeks at 5 days here, where Jira reads both from
                // its time-tracking settings (8 and 5 by default).
                case 'w': seconds += amount * 5 * 8 * 3600; break;
                case 'd': seconds += amount * 8 * 3600; break;
                case 'h': seconds += amount * 3600; break;
                case 'm': seconds += amount * 60; break;
                default: seconds += amount;
            }
            end = matcher.end();
        }
        return end == 0 || !trimmed.substring(end).trim().isEmpty() ? null : Math.round(seconds);
    }

    /**
     * A date such as 2024-03-05, 2024-03-05 14:30, 2024/03/05 or as absolute() writes it, or one relative to now such as
     * -7d, +2w, -4h; else null.
     */
    public static Date date(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        String trimmed = text.trim();
        if ("now".equalsIgnoreCase(trimmed) || "today".equalsIgnoreCase(trimmed))
        {
            return "now".equalsIgnoreCase(trimmed) ? new Date() : startOfDay(new Date());
        }
        Matcher relative = RELATIVE.matcher(trimmed.toLowerCase());
        if (relative.matches())
        {
            Calendar calendar = Calendar.getInstance();
            int amount = Integer.parseInt(relative.group(1).replace("+", ""));
            char unit = relative.group(2).charAt(0);
            calendar.add(unit == 'w' ? Calendar.WEEK_OF_YEAR : unit == 'd' ? Calendar.DAY_OF_YEAR
                    : unit == 'h' ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, amount);
            return unit == 'w' || unit == 'd' ? startOfDay(calendar.getTime()) : calendar.getTime();
        }
        for (String format : DATE_FORMATS)
        {
            Date parsed = parse(format, Locale.ENGLISH, trimmed);
            if (parsed != null)
            {
                return parsed;
            }
        }
        return null;
    }

    /** The date as an absolute text that date() reads back to the same instant; null for null. */
    public static String absolute(Date date)
    {
        return date == null ? null : new SimpleDateFormat(ABSOLUTE, Locale.ENGLISH).format(date);
    }

    /** Whether a date text names a day without a time. */
    public static boolean isDay(String text)
    {
        String trimmed = text == null ? "" : text.trim();
        return trimmed.length() <= 10 || trimmed.matches("[+-]?\\d+\\s*[wd]");
    }

    /** A due date as the date picker writes it (dd/MMM/yy, in the default or English locale), or as date() reads it. */
    public static Date pickerDate(String text)
    {
        for (Locale locale : new Locale[] {Locale.getDefault(), Locale.ENGLISH})
        {
            Date parsed = text == null ? null : parse("dd/MMM/yy", locale, text.trim());
            if (parsed != null)
            {
                return parsed;
            }
        }
        return date(text);
    }

    private static Date parse(String format, Locale locale, String text)
    {
        SimpleDateFormat parser = new SimpleDateFormat(format, locale);
        parser.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = parser.parse(text, position);
        return parsed != null && position.getIndex() == text.length() ? parsed : null;
    }

    public static Timestamp timestamp(Date date)
    {
        return date == null ? null : new Timestamp(date.getTime());
    }

    public static Date startOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
