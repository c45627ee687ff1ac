/*
 * Models the hours a folio assigns to one weekday. Static helpers find a day in a list, list the
 * weekdays present and build creation maps. WorkingDayDao selects the columns in fields(), matches
 * updates to stored rows by weekday through getWeekDay, and creates missing rows from
 * createFieldsMap. Only hours carries the Audited marker.
 */
package com.pridedor.folio.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.folio.working.day")
public class WorkingDay extends ReplicableModel<WorkingDay> {

    private static final long serialVersionUID = -3537550285537664336L;

    public static final String WEEK_DAY = "WEEK_DAY";
    public static final String HOURS = "HOURS";
    public static final String FOLIO_ID = "FOLIO_ID";

    private Integer weekDay;
    @Audited
    @Label("kt.folio.hours")
    private Double hours;

    /**
     * The DAO selects exactly these columns, so a persisted field missing from this list is not
     * loaded.
     */
    public static String[] fields() {
        return (String[]) ArrayUtils.addAll(
                AbstractModel.fields(),
                new String[]{WEEK_DAY, HOURS, FOLIO_ID});
    }

    public WorkingDay(Long id) {
        super(id);
    }

    /**
     * The id is null, so the result describes a day that has not been saved yet.
     */
    public static WorkingDay createWorkingDay(Integer weekDay, Double hours) {
        WorkingDay workingDay = new WorkingDay(null);
        workingDay.setWeekDay(weekDay);
        workingDay.setHours(hours);
        return workingDay;
    }

    @Override
    public WorkingDay copy() {
        // Keeps weekday and hours but not the id, so saving the copy would mean a new row.
        WorkingDay workingDay = new WorkingDay(null);
        workingDay.setWeekDay(weekDay);
        workingDay.setHours(hours);
        return workingDay;
    }

    public Integer getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(Integer weekDay) {
        this.weekDay = weekDay;
    }

    public Double getHours() {
        return hours;
    }

    public void setHours(Double hours) {
        this.hours = hours;
    }

    /**
     * Keys match the column constants; WorkingDayDao passes this map to persist when no stored row
     * has the weekday.
     */
    public static Map<String, Object> createFieldsMap(Long folioId, Integer weekDay, Double hours) {
        Map<String, Object> fieldsMap = new HashMap<>();
        fieldsMap.put(WEEK_DAY, weekDay);
        fieldsMap.put(HOURS, hours);
        fieldsMap.put(FOLIO_ID, folioId);
        return fieldsMap;
    }

    /**
     * Returns the first day in list order whose weekday equals the argument; for days 1, 2, 2 and
     * weekDay 2 that is the first 2. When nothing matches, Iterables.find returns its null
     * default, which is handed to Option.option. A null weekDay throws NullPointerException
     * because equals is called on it.
     */
    public static Maybe<WorkingDay> getWeekDay(List<WorkingDay> workingDays, final Integer weekDay) {
        return Option.option(
                Iterables.find(workingDays,
                        new Predicate<WorkingDay>() {
                            @Override
                            public boolean apply(WorkingDay workingDay) {
                                return weekDay.equals(workingDay.weekDay);
                            }
                        }, null));
    }

    public static List<Integer> getWeekDays(List<WorkingDay> workingDays) {
        // Lists.transform gives a lazy view, so copying it into a new ArrayList fixes the weekdays
        // read at call time.
        return Lists.newArrayList(Lists.transform(workingDays, new Function<WorkingDay, Integer>() {
            @Override
            public Integer apply(WorkingDay workingDay) {
                return workingDay.getWeekDay();
            }
        }));
    }

    public Long getSeconds() {
        // Null, zero or negative hours give 0. Otherwise hours are scaled by SECONDS_PER_HOUR, and
        // the long cast drops any fractional second.
        return hasHours() ? (long) (hours * EffortService.SECONDS_PER_HOUR.doubleValue()) : 0L;
    }

    public boolean hasHours() {
        return hours != null && hours > 0;
    }

}
