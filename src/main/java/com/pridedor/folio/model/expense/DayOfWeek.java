/*
 * Maps the seven weekdays between a Monday-based 1–7 ordinal, a two-letter iCal abbreviation and
 * working-day records, and converts whole lists between these forms. Single lookups scan values()
 * linearly and throw IllegalArgumentException on anything unknown, so the list helpers fail as a
 * whole when one element is bad. Lists of abbreviations travel as comma-separated strings, parsed
 * by dayOfWeekListFrom and produced by the toICalAbbreviations methods.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.WorkingDay;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public enum DayOfWeek {

    MONDAY(1, "MO"),
    TUESDAY(2, "TU"),
    WEDNESDAY(3, "WE"),
    THURSDAY(4, "TH"),
    FRIDAY(5, "FR"),
    SATURDAY(6, "SA"),
    SUNDAY(7, "SU");
    
    /**
     * Differs from Enum.ordinal(): MONDAY holds 1 here but has ordinal() 0, and every lookup in
     * this enum uses this field.
     */
    private int dayOrdinal;
    private String iCalWeekDayAbbreviation;    
    
    DayOfWeek(int dayOrdinal, String iCalAbbreviation) {
        this.dayOrdinal = dayOrdinal;
        this.iCalWeekDayAbbreviation = iCalAbbreviation;
    }
    
    public int getDayOrdinal() {
        return dayOrdinal;
    }
    
    public String getICalWeekDayAbbreviation() {
        return iCalWeekDayAbbreviation;
    }

    /**
     * For example, 7 yields SUNDAY, while 0 or 8 matches no constant and throws.
     */
    public static DayOfWeek fromOrdinal(int dayOrdinal) {
        for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
            if (dayOfWeek.dayOrdinal == dayOrdinal) {
                return dayOfWeek;
            }
        }
        throw new IllegalArgumentException("Invalid day ordinal: " + dayOrdinal);
    }

    public static DayOfWeek fromICalAbbreviation(String iCalAbbreviation) {
        for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
            // StringUtils.equals accepts null, so a null abbreviation matches nothing and throws;
            // the match is case-sensitive, so "mo" also throws.
            if (StringUtils.equals(dayOfWeek.iCalWeekDayAbbreviation, iCalAbbreviation)) {
                return dayOfWeek;
            }
        }
        throw new IllegalArgumentException("Invalid iCal abbreviation for day of week: " + iCalAbbreviation);
    }

    public static List<Integer> toDayOfWeekOrdinals(Collection<DayOfWeek> weekDays) {
        // A null collection gives an empty list instead of failing; otherwise input order and
        // duplicates are kept.
        if(weekDays == null){
            return Lists.newArrayList();
        }
        List<Integer> weekDaysOrdinals = Lists.newArrayList();
        for(DayOfWeek weekDay : weekDays){
            weekDaysOrdinals.add(weekDay.getDayOrdinal());
        }
        return weekDaysOrdinals;
    }

    public static List<Integer> toDayOfWeekOrdinals(DayOfWeek ... weekDays){
        return toDayOfWeekOrdinals(Lists.newArrayList(weekDays));
    }

    public static List<DayOfWeek> dayOfWeekListFrom(String iCalWeekDayAbbreviations){
        // isBlank covers null, empty and whitespace-only input, all giving an empty list.
        if(StringUtils.isBlank(iCalWeekDayAbbreviations)){
            return Lists.newArrayList();
        }
        List<DayOfWeek> weeklyRecurrenceDays = Lists.newArrayList();
        // The pattern absorbs spaces around each comma, so "MO , WE,FR" gives MONDAY, WEDNESDAY,
        // FRIDAY; spaces before the first or after the last code are not removed, so " MO" throws.
        String [] weeklyRecurrenceDaysAbbreviation = iCalWeekDayAbbreviations.split("\\s*,\\s*");
        for(String weeklyRecurrenceDayAbbreviation : weeklyRecurrenceDaysAbbreviation ){
            weeklyRecurrenceDays.add(fromICalAbbreviation(weeklyRecurrenceDayAbbreviation));
        }
        return weeklyRecurrenceDays;
    }

    public static String toICalAbbreviationsFromOrdinal(List<Integer> daysOfWeek) {
        StringBuilder iCalAbbreviations = new StringBuilder();

        for (Integer ordinal : daysOfWeek) {
            iCalAbbreviations.append(DayOfWeek.fromOrdinal(ordinal).getICalWeekDayAbbreviation());
            iCalAbbreviations.append(",");
        }

        // Drops the trailing comma, e.g. [1, 5] builds "MO,FR," and returns "MO,FR"; the size
        // check stops deleteCharAt(-1) on an empty list, which returns "".
        if (daysOfWeek.size() > 0) {
            iCalAbbreviations.deleteCharAt(iCalAbbreviations.length() - 1);
        }

        return iCalAbbreviations.toString();
    }

    public static List<DayOfWeek> dayOfWeekListFromOrdinals(List<Integer> dayOrdinals) {
        List<DayOfWeek> daysOfWeek = Lists.newArrayList();

        for (Integer dayOrdinal : dayOrdinals) {
            daysOfWeek.add(DayOfWeek.fromOrdinal(dayOrdinal));
        }

        return daysOfWeek;
    }

    public static List<DayOfWeek> dayOfWeekListFromWorkingDays(List<WorkingDay> workingDays) {
        List<DayOfWeek> daysOfWeek = Lists.newArrayList();

        for (WorkingDay workingDay : workingDays) {
            daysOfWeek.add(fromWorkingDay(workingDay));
        }

        return daysOfWeek;
    }

    private static DayOfWeek fromWorkingDay(WorkingDay workingDay) {
        // The weekday value is read as a 1–7 ordinal; any other number throws.
        return DayOfWeek.fromOrdinal(workingDay.getWeekDay());
    }

    public static String toICalAbbreviations(DayOfWeek ... daysOfWeek) {
        return toICalAbbreviations(Lists.newArrayList(daysOfWeek));
    }

    public static String toICalAbbreviations(List<DayOfWeek> daysOfWeek) {
        StringBuilder iCalAbbreviations = new StringBuilder();

        for (DayOfWeek dayOfWeek : daysOfWeek) {
            iCalAbbreviations.append(dayOfWeek.getICalWeekDayAbbreviation());
            iCalAbbreviations.append(",");
        }

        // Same trailing-comma removal as the ordinal variant; an empty list returns "".
        if (daysOfWeek.size() > 0) {
            iCalAbbreviations.deleteCharAt(iCalAbbreviations.length() - 1);
        }

        return iCalAbbreviations.toString();
    }
}
