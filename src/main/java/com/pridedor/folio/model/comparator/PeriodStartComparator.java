/*
 * Orders periods by ascending start. A null period, or a period without a start, compares as equal
 * to anything.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.time.Period;

import java.util.Comparator;

public class PeriodStartComparator implements Comparator<Period>
{

    private PeriodStartComparator()
    {
        // ensure instantiation via byStartDate()
    }

    public static PeriodStartComparator byStartDate()
    {
        return new PeriodStartComparator();
    }

    @Override
    public int compare(Period p1, Period p2)
    {

        // Returning 0 makes a missing period or start tie with every other period, so where it
        // lands after sorting depends on the input order and the sort algorithm.
        if (p1 == null || p2 == null)
        {
            return 0;
        }
        if (p1.start() == null || p2.start() == null)
        {
            return 0;
        }

        return (p1.start()).compareTo(p2.start());
    }
}
