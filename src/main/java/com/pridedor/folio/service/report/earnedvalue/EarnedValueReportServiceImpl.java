/*
 * Serves earned value reports for a single folio or a portfolio. Each variant runs inside a
 * permission wrapper inherited from the base service. It first checks the earned value management
 * conditions and returns an outcome holding the errors and a null value if any fail. Otherwise it
 * decides whether actual data may be shown, builds an overall status and a filtered status, and
 * passes both to the factory. The factory reads earned value from the overall status and payments
 * from the filtered one.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.report.EarnedValueReportService;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.service.report.ReportConditions;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EarnedValueReportServiceImpl extends AbstractReportService implements EarnedValueReportService {

    @Autowired
    private EarnedValueReportFactory earnedValueReportFactory;

    @Override
    public ServiceOutcome<EarnedValueReportEntry> getReport(final FolioUser user, final Folio folio, final EarnedValueReportParametersEntry params) {
        // The command only runs if the user passes the folio browse permission check of the base
        // class.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<EarnedValueReportEntry>>() {
            @Override
            public ServiceOutcome<EarnedValueReportEntry> execute() throws Exception {
                final ErrorCollection errorCollection = ReportConditions.requiresEarnedValueManagement(user, folio);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                } else {
                    // Visibility is evaluated for the actual expenditure type, and honours the
                    // caller's hideSensibleData request.
                    boolean canSeeSensibleData = canSeeSensibleData(user, folio, ExpenditureCollectionType.ACTUAL, params.hideSensibleData);

                    // The overall matrix covers the folio's whole period up to today, restricted
                    // by params.label. It is used for earned value, independent of the report's
                    // own filters.
                    final IFolioStatus overallFolioMatrix = matrixFactory.buildMatrix(user, folio, folio.getPeriod(), TimeUtils.today(), params.label);
                    // The filtered matrix applies the report parameters and feeds the planned and
                    // actual payments per period.
                    final IFolioStatus filteredFolioMatrix = getFolioExpenditureMatrix(user, folio, params);
                    return ServiceOutcomeImpl.ok(earnedValueReportFactory.createEarnedValueReport(user, folio, params, overallFolioMatrix, filteredFolioMatrix, canSeeSensibleData, getTeamRoles(user)));
                }
            }
        });
    }

    @Override
    public ServiceOutcome<EarnedValueReportEntry> getReport(final FolioUser user, final Portfolio portfolio, final EarnedValueReportParametersEntry params) {
        // This wrapper is given only the user, not the portfolio, unlike the folio variant, which
        // passes the folio to its permission check.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<EarnedValueReportEntry>>() {
            @Override
            public ServiceOutcome<EarnedValueReportEntry> execute() throws Exception {
                final ErrorCollection errorCollection = ReportConditions.requiresEarnedValueManagement(user, portfolio);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                } else {
                    boolean canSeeSensibleData = canSeeSensibleData(user, portfolio, ExpenditureCollectionType.ACTUAL, params.hideSensibleData);

                    // The overall portfolio status is limited to the folios listed in the
                    // parameters and computed up to today.
                    final IFolioStatus portfolioStatus = matrixFactory.getPortfolioStatus(user, portfolio, Folio.keys(params.folios), TimeUtils.today(), true);
                    final IFolioStatus filteredPortfolioStatus = getPortfolioStatus(user, portfolio, params);
                    return ServiceOutcomeImpl.ok(earnedValueReportFactory.createEarnedValueReport(user, portfolio, params, portfolioStatus, filteredPortfolioStatus, canSeeSensibleData, getTeamRoles(user)));
                }
            }
        });
    }
}
