/*
 * Normalises expenditure data in three passes over whole tables. Expenses and positions that read
 * as non-revenue get an explicit false saved. Worked-hours rows of positions synched with JIRA are
 * deleted. Custom fields with a blank type are set to ACTUAL. Only rows that change are saved.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.model.customfield.CustomFieldAO;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.member.WorkedHoursAO;
import com.pridedor.folio.util.db.AoUtils;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Add the revenue field
 */
@Service
public class FolioUpgradeTask004 extends AbstractFolioUpgradeTask {
    @Autowired
    private ActiveObjects ao;

    @Override
    protected void performUpgrade() throws Exception {
        // revenue = false
        for (ExpenseAO expenseAO : ao.find(ExpenseAO.class)) {
            if (!expenseAO.isRevenue()) {
                expenseAO.setRevenue(false);
                expenseAO.save();
            }
        }
        for (PositionAO positionAO : ao.find(PositionAO.class)) {
            if (!positionAO.isRevenue()) {
                positionAO.setRevenue(false);
                positionAO.save();
            }

            // remove worked hours stored for positions synched with JIRA
            if (positionAO.isSynchedWithJIRA()) {
                // Worked hours are matched on the raw POSITION_ID column, with the position's id
                // bound as the query parameter.
                WorkedHoursAO[] workedHoursAOs = ao.find(WorkedHoursAO.class, Query.select().where("POSITION_ID = ? ", positionAO.getId()));
                // The delete is skipped when nothing matches, so positions without worked hours
                // cause no delete call.
                if (workedHoursAOs.length > 0) {
                    AoUtils.deleteEntitiesSafely(ao, workedHoursAOs);
                }
            }
        }

        // check for null type values and set to default
        for (CustomFieldAO customFieldAO : ao.find(CustomFieldAO.class)) {
            // A null, empty or whitespace-only type counts as blank here.
            if (StringUtils.isBlank(customFieldAO.getType())) {
                customFieldAO.setType(ExpenditureCollectionType.ACTUAL.name());
                customFieldAO.save();
            }
        }

    }
}
