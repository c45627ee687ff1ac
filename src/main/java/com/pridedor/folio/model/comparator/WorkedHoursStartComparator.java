/*
 * Orders worked-hours entries by ascending start date. A null entry, or an entry without a start
 * date, compares as equal to anything rather than being pushed to one end.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.member.WorkedHours;

import java.util.Comparator;

public class WorkedHoursStartComparator implements Comparator<WorkedHours>
{
    private WorkedHoursStartComparator()
    {// ensure instantiation via byStartDate()
    }

    public static WorkedHoursStartComparator byStartDate()
    {
        return new WorkedHoursStartComparator();
    }

    @Override
    public int compare(WorkedHours wh1, WorkedHours wh2)
    {
        // Returning 0 makes missing entries tie with every entry, so where they land after sorting
        // depends on the input order.
        if (wh1 == null || wh2 == null)
        {
            return 0;
        }
        if (wh1.getStartDate() == null || wh2.getStartDate() == null)
        {
            return 0;
        }

        return wh1.getStartDate().compareTo(wh2.getStartDate());
    }

}
