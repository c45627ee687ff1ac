/*
 * Holds one user's hours per day in two date-sorted maps, logged and billed, where each day keeps
 * a list of LoggedTime entries with issue, labels and account. The full constructor builds an
 * instance from a single worklog, and merge folds other instances into this one. Readers then sum
 * the hours inside a period or on a single day. The ascending date order is what lets the
 * service's grouping loop walk days in sequence.
 */
package com.pridedor.folio.service.workedhours;

import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.folio.model.member.LoggedHours;
import com.pridedor.folio.model.member.LoggedTime;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.time.Period;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.LocalDate;

public class UserWorkLogs implements Serializable {
    private static final long serialVersionUID = -965149442914228726L;

    private String userKey;

    /**
     * A TreeMap keeps the dates ascending.
     */
    private SortedMap<LocalDate, List<LoggedTime>> loggedHours = new TreeMap<>();

    /**
     * Filled only when billed hours are given, so it can have fewer dates than loggedHours.
     */
    private SortedMap<LocalDate, List<LoggedTime>> billedHours = new TreeMap<>();

    public UserWorkLogs(String userKey) {
        this.userKey = userKey;
    }

    public UserWorkLogs(String userKey, LocalDate date, BigDecimal workedEffort, BigDecimal billedEffort) {
        this(userKey, date, workedEffort, billedEffort, null, null, null);
    }

    /**
     * When billedHours is null, only the logged entry is recorded.
     */
    public UserWorkLogs(String userKey, LocalDate date, BigDecimal loggedHours, BigDecimal billedHours, Long issueId,
            Set<String> labels, Account account) {
        this(userKey);
        addLoggedHours(date, new LoggedTime(loggedHours, issueId, labels, account));

        if (billedHours != null) {
            addBilledHours(date, new LoggedTime(billedHours, issueId, labels, account));
        }
    }

    private void addLoggedHours(LocalDate date, LoggedTime loggedTime) {
        addLoggedTime(this.loggedHours, date, loggedTime);
    }

    public void addBilledHours(LocalDate date, LoggedTime loggedTime) {
        addLoggedTime(this.billedHours, date, loggedTime);
    }

    private void addLoggedTime(Map<LocalDate, List<LoggedTime>> logsPerDate, LocalDate date, LoggedTime loggedTime) {
        if (loggedTime != null) {
            addLoggedTimes(logsPerDate, date, Lists.newArrayList(loggedTime));
        }
    }

    /**
     * Creates the day's list on first use, then appends to it, so several logs on one date add up.
     * A null list, such as a date with no billed entry during merge, is ignored.
     */
    private void addLoggedTimes(Map<LocalDate, List<LoggedTime>> logsPerDate, LocalDate date, List<LoggedTime> loggedTimes) {
        if (loggedTimes == null) {
            return;
        }

        if (!logsPerDate.containsKey(date)) {
            logsPerDate.put(date, new ArrayList<LoggedTime>());
        }

        logsPerDate.get(date).addAll(loggedTimes);
    }

    public String getUserKey() {
        return userKey;
    }

    public SortedMap<LocalDate, List<LoggedTime>> getLoggedHoursPerDate() {
        return loggedHours;
    }

    public SortedMap<LocalDate, List<LoggedTime>> getBilledHoursPerDate() {
        return billedHours;
    }

    /**
     * Appends the other instance's entries to this one and returns this, or returns this unchanged
     * when given null. Billed entries are copied only for dates that appear in the other's logged
     * map, which the full constructor always ensures. The LoggedTime objects are shared, not
     * copied, and the user keys are not compared.
     */
    public UserWorkLogs merge(UserWorkLogs userLogs) {
        if (userLogs == null) {
            return this;
        }

        for (LocalDate date : userLogs.loggedHours.keySet()) {
            addLoggedTimes(this.loggedHours, date, userLogs.loggedHours.get(date));
            addLoggedTimes(this.billedHours, date, userLogs.billedHours.get(date));
        }

        return this;
    }

    public WorkedHours getWorkedHoursFor(Period period) {
        return getWorkedHoursFor(period, this.loggedHours);
    }

    public WorkedHours getBilledHoursFor(Period period) {
        return getWorkedHoursFor(period, this.billedHours);
    }

    /**
     * Logs every date inside the period and records the earliest and latest such dates. Because
     * the map ascends, the first match sets both and later matches only move the end. With no
     * match, the start and end stay null.
     */
    private WorkedHours getWorkedHoursFor(Period period, Map<LocalDate, List<LoggedTime>> logsPerDate) {
        LoggedHours loggedHours = new LoggedHours();

        for (Map.Entry<LocalDate, List<LoggedTime>> entry : logsPerDate.entrySet()) {
            LocalDate date = entry.getKey();
            List<LoggedTime> loggedTimeList = entry.getValue();

            if (period.contains(date)) {
                if (loggedHours.getStartDate() == null) {
                    loggedHours.setStartDate(date);
                    loggedHours.setEndDate(date);
                } else if (loggedHours.getStartDate().isAfter(date)) {
                    loggedHours.setStartDate(date);
                } else if (loggedHours.getEndDate().isBefore(date)) {
                    loggedHours.setEndDate(date);
                }

                loggedHours.logHours(date, loggedTimeList);
            }
        }

        return loggedHours;
    }

    public BigDecimal getLoggedHoursOn(LocalDate date) {
        return getTotalHoursOn(date, this.loggedHours);
    }

    public BigDecimal getBilledHoursOn(LocalDate date) {
        return getTotalHoursOn(date, this.billedHours);
    }

    /**
     * Sums the day's entries, so 1.50 and 2.25 give 3.75. A date with no entry gives zero.
     */
    private BigDecimal getTotalHoursOn(LocalDate date, SortedMap<LocalDate, List<LoggedTime>> logsPerDate) {
        if (!logsPerDate.containsKey(date)) {
            return BigDecimal.ZERO;
        }

        BigDecimal hoursLoggedOnDate = BigDecimal.ZERO;

        for (LoggedTime loggedTime : logsPerDate.get(date)) {
            hoursLoggedOnDate = hoursLoggedOnDate.add(loggedTime.getHours());
        }

        return hoursLoggedOnDate;
    }

    /**
     * True once any billed entry exists, on any date.
     */
    public boolean hasBilledHours() {
        return !this.billedHours.isEmpty();
    }
}
