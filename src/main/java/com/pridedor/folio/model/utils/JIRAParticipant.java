/*
 * Represents a Jira participant as an actual, hourly OPEX position tied to one folio. inTeam
 * copies role, id, member key, descending wages and allocations from an existing position, while
 * notInTeam builds one from a role id and user key with no wages or allocations. The position
 * always reports itself as actual and synched with Jira, with zero budgeted effort. getWages
 * reports a single zero wage spanning the first worked-hours entry. getWageFor ignores its date
 * and looks up a stored wage relative to that same entry.
 */
package com.pridedor.folio.model.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Class used to represent a JIRA participant as an actual monetized expense
 */
public class JIRAParticipant extends Position {

    public static final Integer ACTUAL_NOT_IN_TEAM = -1;
    public static final Integer REVENUE_NOT_IN_TEAM = -2;

    private Folio folio;
    private List<Wage> wages;
    private boolean isMember;

    private JIRAParticipant(Folio folio, Integer roleId, Long id, String userKey, boolean isMember, List<Wage> wages, WorkedHours workedHours, List<Allocation> allocations) {
        super(id);
        this.setTeamRoleId(roleId);                                              // Use role id (which role they belong to)
        this.setMember(userKey);
        // Only one worked-hours entry is held; getWages and getWageForFirstLog both read index 0,
        // so that entry sets the wage period and the wage lookup.
        this.setWorkedHours(Lists.newArrayList(workedHours));
        this.setAllocations(allocations);
        this.folio = folio;
        this.wages = wages;
        this.isMember = isMember;
    }

    public static JIRAParticipant inTeam(Folio folio, Position position, WorkedHours workedHours){
        return new JIRAParticipant(folio, position.getTeamRoleId(), position.getId(), position.getMember(), true, position.getWageDescending(), workedHours, position.getAllocations());
    }

    public static JIRAParticipant notInTeam(Folio folio, Integer roleId, String userKey, WorkedHours workedHours){
        // The id is the user key's hash widened to long, so the same key always gives the same id
        // and the key must not be null. The wage list is empty, so getWageFor returns null for
        // these participants.
        return new JIRAParticipant(folio, roleId, (long) userKey.hashCode(), userKey, false, new ArrayList<Wage>(), workedHours, Lists.<Allocation>newArrayList());
    }

    @Override
    public boolean isInTeam() {
        return isMember;
    }

    @Override
    public boolean isSynchedWithJIRA(){
        return true;
    }

    @Override
    public boolean isActual(){
        return true;
    }

    // Always use 0 for the wage
    @Override
    public List<Wage> getWages() {
        // The wage period is taken from the first worked hours entry
        Wage wage = new Wage(id);
        // The zero wage spans the first worked-hours entry's dates, with zero weight and amount,
        // in the folio's currency.
        wage.setStartDate(getWorkedHours().get(0).getStartDate());
        wage.setEndDate(getWorkedHours().get(0).getEndDate());
        wage.setWeight(BigDecimal.valueOf(0));
        wage.setWage(BigDecimal.ZERO);
        wage.setOriginalCurrency(folio.getCurrencyCode());
        return Lists.newArrayList(wage);
    }

    /**
     * The date argument is not used; the result always comes from getWageForFirstLog.
     */
    @Override
    public Wage getWageFor(LocalDate date){
        return getWageForFirstLog();
    }

    @Override
    public Long getBudgetedEffort(){
        return 0l;
    }

    @Override
    public Frequency getFrequency(){
        return Frequency.HOURLY;
    }

    @Override
    public ExpenseCategory getCategory(){
        return ExpenseCategory.OPEX;
    }

    @Override
    public Long getFolioId() {
        return folio.getId();
    }

    /**
     * Returns the first wage, in stored list order, for which DateUtils.beforeOrEquals(first
     * worked-hours start, wage start) holds, or null if none does.
     */
    private Wage getWageForFirstLog() {
        return Iterables.find(wages, new Predicate<Wage>() {
            @Override
            public boolean apply(Wage wage){
                return DateUtils.beforeOrEquals(getWorkedHours().get(0).getStartDate(), wage.getStartDate());
            }
        }, null);
    }
}
