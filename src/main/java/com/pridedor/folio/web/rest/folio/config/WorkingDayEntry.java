/*
 * JAXB payload for one working weekday and its hour count. It can be built empty, from raw values,
 * or from a WorkingDay model, and it offers a helper that checks a list for a weekday.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.pridedor.folio.model.WorkingDay;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkingDayEntry
{

    @XmlElement
    public Integer weekDay;

    @XmlElement
    public Double hours;

    public WorkingDayEntry()
    {
    }

    public WorkingDayEntry(Integer weekDay, Double hours)
    {
        this.weekDay = weekDay;
        this.hours = hours;
    }

    /**
     * Copies the model's week day and hours through the two-value constructor.
     */
    public WorkingDayEntry(WorkingDay workingDay)
    {
        this(workingDay.getWeekDay(), workingDay.getHours());
    }

    /**
     * Returns true once any entry's weekDay equals the given value, comparing Integer values
     * rather than identity. For entries with weekdays 1 and 2, asking for 2 gives true and asking
     * for 5 gives false; an empty list always gives false. Every entry reached must have a
     * non-null weekDay.
     */
    public static boolean contains(List<WorkingDayEntry> workingDayEntries, final Integer weekDay)
    {
        return Iterables.any(workingDayEntries, new Predicate<WorkingDayEntry>()
        {
            public boolean apply(WorkingDayEntry workingDayEntry)
            {
                return workingDayEntry.weekDay.equals(weekDay);
            }
        });
    }

}
