/*
 * Loads every allocation whose rule is not NEVER and, where it has a recurrence end date, moves
 * that date one day later and saves it. Allocations with no end date are left as they are.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.jira.plan.core.ao.AllocationEntity;
import com.pridedor.jira.plan.core.api.RecurrenceRule;

import java.util.Date;

import net.java.ao.Query;

import org.joda.time.LocalDate;

/**
 * Moves the stored recurrence end date of recurring allocations one day later, so that it is treated as exclusive.
 */
public class UpgradeTask10MigrateRecurrenceEndDateToBeExclusive extends UpgradePlanCore {

    protected UpgradeTask10MigrateRecurrenceEndDateToBeExclusive (ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected int getMinorBuildNumber () { return 10; }

    @Override
    public String getShortDescription () {
        return "Migrate RecurrenceEndDate to be exclusive";
    }

    @Override
    protected void performUpgrade () throws Exception {

        // The enum is passed as a bound parameter, so the rule column is compared with
        // RecurrenceRule.NEVER without building SQL by hand.
        AllocationEntity[] allocationAOs = ao.find(AllocationEntity.class, Query.select()
                .where(AllocationEntity.Columns.RULE + " != ?", RecurrenceRule.NEVER));
        for (AllocationEntity aoAllocation : allocationAOs) {

            Date recurrenceEndDate = aoAllocation.getRecurrenceEndDate();
            // A null end date is left untouched and is not saved.
            if(recurrenceEndDate != null) {
                // Converting to a LocalDate drops the time of day, so a stored end on day D
                // becomes midnight of day D+1 when written back.
                LocalDate inclusiveRecurrenceEndDate = new LocalDate(recurrenceEndDate);
                LocalDate exclusiveRecurrenceEndDate = inclusiveRecurrenceEndDate.plusDays(1);
                aoAllocation.setRecurrenceEndDate(exclusiveRecurrenceEndDate.toDate());
                // Each run adds one more day, so this step must run only once per database.
                aoAllocation.save();
            }

        }
    }
}
