/*
 * Serves the issue cost report for a single folio by running its work as a command through
 * doWithUserWithFolioBrowsePermission. The command decides whether sensitive data may be shown.
 * For an empty selection it returns the factory's empty report. Otherwise it loads the filter's
 * issues, builds the folio expenditure matrix for revenue or cost, and copies the matrix's four
 * actual and planned lists into an IssuesCosts over those issues and the matrix period. It then
 * hands that IssuesCosts to IssueCostReportFactory.
 */
package com.pridedor.folio.service.report.scope;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.IssuesCosts;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.report.IssueCostReportService;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueCostReportServiceImpl extends AbstractReportService implements IssueCostReportService {

    @Autowired
    private JIRAService jiraService;

    @Autowired
    private IssueCostReportFactory issueCostReportFactory;

    @Autowired
    private ExpenseService expenseService;

    @Override
    public ServiceOutcome<IssuesCostEntry> getReport(
            final FolioUser user, final Folio folio, final IssueCostReportParametersEntry params) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<IssuesCostEntry>>() {
            @Override
            public ServiceOutcome<IssuesCostEntry> execute() throws Exception {
                // The requested hideSensibleData is one input to canSeeSensibleData, checked
                // against ACTUAL expenditure; the next line writes the result back so params
                // carries the resolved value.
                boolean canSeeSensibleData = canSeeSensibleData(
                        user, folio, ExpenditureCollectionType.ACTUAL, params.hideSensibleData);
                params.hideSensibleData = !canSeeSensibleData;
                // This check comes before any issue or matrix loading, so an empty selection
                // triggers none of the filter, preprocessing or matrix calls below.
                if (params.hasEmptySelection()) {
                    return ServiceOutcomeImpl.ok(issueCostReportFactory.createEmptyIssueCostReport(
                            folio, params, canSeeSensibleData));
                }
                List<IssueDetails> issues = jiraService.getIssuesBasicInfoOfFilter(
                        user, folio.getSavedFilterId(), folio.getEarnedFieldId());
                // preProcess runs on params before getFolioExpenditureMatrix receives them, so the
                // matrix is built from the processed parameters.
                params.preProcess(user, folio, expenseService);
                FolioMatrix folioMatrix = getFolioExpenditureMatrix(user, folio, params);
                // isRevenue selects which expenditure matrix of the folio matrix feeds the report;
                // that matrix's period also bounds the IssuesCosts.
                ExpenditureMatrix expenditureMatrix = folioMatrix.getExpenditureMatrix(params.isRevenue());
                IssuesCosts issuesCosts = new IssuesCosts(
                        new Scope(folio, issues), expenditureMatrix.getPeriod());
                // All four lists are added before the factory reads the issues costs.
                issuesCosts.addActualPositions(expenditureMatrix.getActualPositions());
                issuesCosts.addActualExpenses(expenditureMatrix.getActualExpenses());
                issuesCosts.addPlannedPositions(expenditureMatrix.getPlannedPositions());
                issuesCosts.addPlannedExpenses(expenditureMatrix.getPlannedExpenses());
                return ServiceOutcomeImpl.ok(issueCostReportFactory.createIssueCostReport(
                        user, folio, issuesCosts, params, canSeeSensibleData));
            }
        });
    }

    @Override
    public ServiceOutcome<IssuesCostEntry> getReport(
            FolioUser user, Portfolio portfolio, IssueCostReportParametersEntry request) {
        throw new UnsupportedOperationException("not implemented");
    }

}
