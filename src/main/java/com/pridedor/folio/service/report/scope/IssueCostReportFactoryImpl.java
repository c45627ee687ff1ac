/*
 * Builds the issue cost report entry. createIssueCostReport starts from the same header entry as
 * the empty report. It then adds one IssueCostEntry per issue cost whose issue is in the user's
 * visible filter ids and has a selected issue type, and finally attaches baseline entries. Each
 * IssueCostEntry is filled from the issue's details plus four cost lists (actual expenses, actual
 * positions, planned expenses, planned positions), with each element converted by the expense or
 * position helper. The canSeeSensibleData flag is passed down to the header and to every add call
 * on the entry.
 */
package com.pridedor.folio.service.report.scope;

import static com.pridedor.folio.model.issue.IssueDetails.Predicates.withIdIn;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.IssueCost;
import com.pridedor.folio.model.expense.IssuesCosts;
import com.pridedor.folio.model.issue.ExpenseIssueCost;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.IssueType;
import com.pridedor.folio.model.issue.PositionIssueCost;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.report.AbstractReportFactory;
import com.pridedor.folio.web.rest.folio.report.IssueTypeEntry;
import com.pridedor.folio.web.rest.folio.report.scope.ExpenseIssueCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.PositionIssueCostEntry;

import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class IssueCostReportFactoryImpl extends AbstractReportFactory implements IssueCostReportFactory {

    @Override
    public IssuesCostEntry createIssueCostReport(FolioUser user, Folio folio,
            IssuesCosts issuesCosts, IssueCostReportParametersEntry params,
            boolean canSeeSensibleData) {
        
        // An empty selection skips the visibility lookup and the cost loop, so the result carries
        // only the header fields.
        if (params.hasEmptySelection()) {
            return createEmptyIssueCostReport(folio, params, canSeeSensibleData);
        }
        // These are the ids of issues the user can see through the folio's filter; the withIdIn
        // predicate drops issue costs outside this set before the type check runs.
        Set<Long> visibleIssueIds = jiraService.getVisibleIssueIdsOfFilter(user, folio);
        IssuesCostEntry issuesCostEntry = createBasicIssuesCostEntry(folio, params, canSeeSensibleData);
        
        for (IssueCost issueCost : issuesCosts.list(
                withIdIn(visibleIssueIds))) {
            // This is the second filter: a visible issue whose type is not in params.issueTypes is
            // still left out.
            if (issueCost.getIssue().hasTypeIn(params.issueTypes)){
                IssueCostEntry issueCostEntry = 
                        createIssueCostEntry(issueCost, params.isRevenue(), canSeeSensibleData);
                issuesCostEntry.addIssueCostEntry(issueCostEntry);
            }
        }
        // Baselines are set after all issue entries, and only on this path;
        // createBasicIssuesCostEntry does not set them, so the empty report has none.
        issuesCostEntry.baselines = createBaseLineEntries(user, folio, params);
        
        return issuesCostEntry;
    }

    @Override
    public IssuesCostEntry createEmptyIssueCostReport(Folio folio,
            IssueCostReportParametersEntry params, boolean canSeeSensibleData) {
        return createBasicIssuesCostEntry(folio, params, canSeeSensibleData);
    }

    /**
     * Fills the header fields that the empty and full reports share; the display range is the
     * period that params resolves for the folio, formatted by datePickerHelper.
     */
    private IssuesCostEntry createBasicIssuesCostEntry(Folio folio,
            IssueCostReportParametersEntry params, boolean canSeeSensibleData) {
        IssuesCostEntry issuesCostEntry = new IssuesCostEntry();
        issuesCostEntry.hideSensibleData = !canSeeSensibleData;
        issuesCostEntry.isRevenue = params.isRevenue();
        issuesCostEntry.folioName = folio.getName();
        // Only the first selected report type is recorded, so params.types must hold at least one
        // element or get(0) throws.
        issuesCostEntry.type = params.types.get(0);
        
        Period selectedPeriod = params.getSelectedPeriod(folio, datePickerHelper);
        issuesCostEntry.displayFrom = datePickerHelper.parseDateToString(selectedPeriod.start());
        issuesCostEntry.displayTo = datePickerHelper.parseDateToString(selectedPeriod.end());
        return issuesCostEntry;
    }
    
    /**
     * Copies the key, type and summary from the issue, then converts each of the four cost lists
     * in turn; the sensible-data flag is passed to every add call rather than applied here.
     */
    private IssueCostEntry createIssueCostEntry(
            IssueCost issueCost, boolean isRevenue, boolean canSeeSensibleData) {
        IssueCostEntry entry = new IssueCostEntry();
        entry.isRevenue = isRevenue;
        IssueDetails issue = issueCost.getIssue();
        entry.key = issue.getKey();
        IssueType issueType = issue.getIssueType();
        entry.type = new IssueTypeEntry(
                issueType.getId(), issueType.getName(), issueType.getIconUrl());
        entry.summary = issue.getSummary();
        for (ExpenseIssueCost expenseIssueCost : issueCost.getActualExpensesCosts()) {
            entry.addActualExpenseCost(
                    createExpenseIssueCostEntry(expenseIssueCost), canSeeSensibleData);
        }
        for (PositionIssueCost positionIssueCost :
            issueCost.getActualPositionsCosts()) {
            entry.addActualPositionCost(
                    createPositionIssueCostEntry(positionIssueCost), canSeeSensibleData);
        }
        for (ExpenseIssueCost expenseIssueCost : issueCost.getPlannedExpensesCosts()) {
            entry.addPlannedExpenseCost(
                    createExpenseIssueCostEntry(expenseIssueCost), canSeeSensibleData);
        }
        for (PositionIssueCost positionIssueCost :
            issueCost.getPlannedPositionsCosts()) {
            entry.addPlannedPositionCost(
                    createPositionIssueCostEntry(positionIssueCost), canSeeSensibleData);
        }
        return entry;
    }

    private ExpenseIssueCostEntry createExpenseIssueCostEntry(
            ExpenseIssueCost expenseIssueCost) {
        ExpenseIssueCostEntry expenseIssueCostEntry = new ExpenseIssueCostEntry();
        expenseIssueCostEntry.name = expenseIssueCost.getExpense().getName();
        expenseIssueCostEntry.cost = expenseIssueCost.getCost();
        expenseIssueCostEntry.direct = expenseIssueCost.isDirect();
        return expenseIssueCostEntry;
    }

    /**
     * synchronizedWithWorklogs mirrors the position's isSynchedWithJIRA flag, not anything on the
     * issue.
     */
    private PositionIssueCostEntry createPositionIssueCostEntry(
            PositionIssueCost positionIssueCost) {
        PositionIssueCostEntry positionIssueCostEntry = new PositionIssueCostEntry();
        positionIssueCostEntry.name = positionIssueCost.getPosition().getName();
        positionIssueCostEntry.cost = positionIssueCost.getCost();
        positionIssueCostEntry.effort = positionIssueCost.getEffort();
        positionIssueCostEntry.synchronizedWithWorklogs = 
                positionIssueCost.getPosition().isSynchedWithJIRA();
        return positionIssueCostEntry;
    }
}
