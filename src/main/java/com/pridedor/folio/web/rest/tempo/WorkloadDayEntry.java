/*
 * Holds one weekday of a workload schedule with its hours. An instance turns into a WorkingDay
 * model, and a static helper checks whether any day in a list has positive hours.
 */
package com.pridedor.folio.web.rest.tempo;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkloadDayEntry extends RestTemplate {

    @XmlElement
    public Integer id;

    @XmlElement
    public int day;

    @XmlElement
    public Double hours;

    @XmlElement
    public String name;

    /**
     * Defaults to true, so entries made through the private constructor stay editable.
     */
    @XmlElement
    public boolean canEdit = true;

    /**
     * Left private; the public constructor sets every field except name.
     */
    private WorkloadDayEntry() {

    }

    public WorkloadDayEntry(Integer id, int day, double hours, boolean canEdit) {
        this.id = id;
        this.day = day;
        this.hours = hours;
        this.canEdit = canEdit;
    }

    /**
     * Returns true as soon as one entry's hours compare above zero through MathUtils; an empty
     * list gives false. For example, days with 0.0, 0.0 and 7.5 hours give true.
     */
    public static boolean hasHours(List<WorkloadDayEntry> workingDayEntries) {
        return Iterables.any(workingDayEntries, new Predicate<WorkloadDayEntry>() {
            @Override
            public boolean apply(WorkloadDayEntry workingDayEntry) {
                return MathUtils.compare(workingDayEntry.hours, Double.valueOf(0)) > 0;
            }
        });
    }

    public WorkingDay toWorkingDay() {
        // Only hours and the weekday carry over; id, name and canEdit are dropped, and the model
        // gets null as its constructor argument.
        WorkingDay workingDay = new WorkingDay(null);
        workingDay.setHours(hours);
        workingDay.setWeekDay(day);
        return workingDay;
    }
}
