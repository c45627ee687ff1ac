package com.pridedor.folio.model;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Holds the effort assigned to a specific day, using a {@link org.joda.time.LocalDate} to
 * represent the day of the year.
 *
 */
public class DailyEffort {

    /**
     * One total per day. LocalDate keys compare by date only.
     */
    private Map<LocalDate, BigDecimal> dailyEffort = Maps.newHashMap();

    private boolean overCapacity;

    /**
     * Add an effort on the given day. If the effort has already been added, then the new added effort
     * will be added to the daily effort.
     *
     * @param day the day to assign some effort
     * @param effort the amount of effort for the day
     */
    public void addEffortOn(LocalDate day, BigDecimal effort) {
        // Repeated calls for the same day add up. For example, 2 then 3 on the same day stores 5.
        if (dailyEffort.containsKey(day)) {
            dailyEffort.put(day, effort.add(dailyEffort.get(day)));
        } else {
            dailyEffort.put(day, effort);
        }
    }

    public BigDecimal getEffortOn(LocalDate day) {
        // A day with no entry reads as zero, never null.
        return dailyEffort.containsKey(day) ? dailyEffort.get(day) : BigDecimal.ZERO;
    }

    public boolean hasEffortOn(LocalDate day) {
        // Only a strictly positive total counts, so a zero or negative sum is treated as no
        // effort.
        return getEffortOn(day).compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * If true, indicates that this {@link DailyEffort} has been flagged as over capacity.
     *
     * @return true if flagged as over capacity, false otherwise
     */
    public boolean isOverCapacity() {
        return overCapacity;
    }

    /**
     * Flag this period of daily effort as over capacity
     *
     * @see #isOverCapacity()
     */
    public void setOverCapacity() {
        // This flag is one-way. Nothing in this class clears it.
        overCapacity = true;
    }
}
