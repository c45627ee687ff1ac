/*
 * Builds the BudgetEntry for one folio from its loaded expenditures. It adds counts, one category
 * entry for each of OPEX, CAPEX and FINEX, and the selected and latest baselines. It also sets
 * flags for modification, editing and visibility of cost rates. The modified flag comes from the
 * audit trail when a current baseline exists, and from the expenditure count otherwise.
 */
package com.pridedor.folio.service.budget;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.api.AuditRecords;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.cost.BudgetEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetFactoryImpl extends AbstractFactory implements BudgetFactory {

    @Autowired
    private ExpenditureFactory expenditureFactory;

    @Autowired
    private BaselineFactory baselineFactory;

    @Autowired
    private AuditRecords auditRecords;

    @Autowired
    private BaselineDao baselineDao;

    public BudgetEntry buildEntry(FolioUser user, Folio folio, Expenditures expenditures, Period evaluationPeriod, TempoTeamRoles roles) {
        BudgetEntry budgetEntry = new BudgetEntry();

        budgetEntry.folioId = folio.getId();
        // size() on the expenditures and getPositions().size() are stored as two separate counts.
        budgetEntry.expensesCount = expenditures.size();
        budgetEntry.positionsCount = expenditures.getPositions().size();

        budgetEntry.setOpexCategoryEntry(expenditureFactory.buildExpenseCategoryEntry(user, folio, ExpenseCategory.OPEX, expenditures, evaluationPeriod, roles));
        budgetEntry.setCapexCategoryEntry(expenditureFactory.buildExpenseCategoryEntry(user, folio, ExpenseCategory.CAPEX, expenditures, evaluationPeriod, roles));
        budgetEntry.setFinexCategoryEntry(expenditureFactory.buildExpenseCategoryEntry(user, folio, ExpenseCategory.FINEX, expenditures, evaluationPeriod, roles));

        // The selected baseline comes from the expenditures, while the current one is looked up by
        // folio and type, so the two can differ or be absent on their own.
        Maybe<Baseline> selectedBaseline = expenditures.getBaseline();
        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), expenditures.getType());

        if (selectedBaseline.isDefined()) {
            budgetEntry.setBaseline(baselineFactory.buildBaselineEntryFrom(user, folio, selectedBaseline.get()));
        }

        if (currentBaseline.isDefined()) {
            budgetEntry.setLatestBaseline(baselineFactory.buildBaselineEntryFrom(user, folio, currentBaseline.get()));

            ServiceOutcome<Boolean> booleanServiceOutcome = auditRecords.hasRecordedChangesSince(user, folio, expenditures.getType(), currentBaseline.get().getCreated());

            // A failed audit query counts as not modified, since the returned value is read only
            // when the outcome is valid.
            budgetEntry.modified = booleanServiceOutcome.isValid() && booleanServiceOutcome.getReturnedValue();
        } else {
            // Without any baseline, the budget counts as modified once it holds any expenditure; a
            // size of 0 gives false.
            budgetEntry.modified = expenditures.size() > 0;
        }

        // Editing needs expenditures with no baseline attached and a user who can edit the folio,
        // so a view tied to a baseline is always read-only.
        budgetEntry.canEdit = !selectedBaseline.isDefined() && user.canEdit(folio);
        budgetEntry.canSeeSensibleData = user.canSeeCostRates(folio, expenditures.getType());
        return budgetEntry;
    }

}
