/*
 * Orders wages by ascending start date. Null wages come first, then wages without a start date,
 * then dated wages in date order.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.member.Wage;

import java.util.Comparator;

public class WageStartComparator implements Comparator<Wage>
{

    /**
     * This is a convenience factory; the implicit public constructor still allows direct
     * construction.
     */
    public static WageStartComparator byStartDate()
    {
        return new WageStartComparator();
    }

    @Override
    public int compare(Wage wage1, Wage wage2)
    {
        // Worked cases: (null, wage) gives -1, (null, null) gives 0, (wage, null) gives 1; the
        // same pattern then applies to null start dates.
        if (wage1 == null)
        {
            return wage2 == null ? 0 : -1;
        }
        if (wage2 == null)
        {
            return 1;
        }
        if (wage1.getStartDate() == null)
        {
            return wage2.getStartDate() == null ? 0 : -1;
        }
        if (wage2.getStartDate() == null)
        {
            return 1;
        }

        return wage1.getStartDate().compareTo(wage2.getStartDate());
    }

}
