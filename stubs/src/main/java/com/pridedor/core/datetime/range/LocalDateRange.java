// Replacement for the core add-on's LocalDateRange: a range of days, start inclusive, end exclusive.
package com.pridedor.core.datetime.range;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class LocalDateRange
{
    private final LocalDate start;
    private final LocalDate endExclusive;

    private LocalDateRange(LocalDate start, LocalDate endExclusive)
    {
        if (start == null || endExclusive == null)
        {
            throw new IllegalArgumentException("A date range needs a start and an end");
        }
        this.start = start;
        this.endExclusive = endExclusive;
    }

    public static LocalDateRange withEndExclusive(LocalDate start, LocalDate endExclusive)
    {
        return new LocalDateRange(start, endExclusive);
    }

    public static LocalDateRange withEndExclusive(Pair<LocalDate, LocalDate> duration)
    {
        return new LocalDateRange(duration.getLeft(), duration.getRight());
    }

    public static LocalDateRange withEndInclusive(LocalDate start, LocalDate endInclusive)
    {
        return new LocalDateRange(start, endInclusive == null ? null : endInclusive.plusDays(1));
    }

    /** The day of the given time. */
    public static LocalDateRange oneDay(DateTime time)
    {
        LocalDate day = time.toLocalDate();
        return new LocalDateRange(day, day.plusDays(1));
    }

    public LocalDate getStartInclusive()
    {
        return start;
    }

    public LocalDate getEndExclusive()
    {
        return endExclusive;
    }

    public LocalDate getEndInclusive()
    {
        return endExclusive.minusDays(1);
    }

    public boolean intersects(LocalDateRange other)
    {
        return start.isBefore(other.endExclusive) && other.start.isBefore(endExclusive);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LocalDateRange))
        {
            return false;
        }
        LocalDateRange other = (LocalDateRange) o;
        return start.equals(other.start) && endExclusive.equals(other.endExclusive);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(start, endExclusive);
    }

    @Override
    public String toString()
    {
        return "[" + start + ", " + endExclusive + ")";
    }
}
