/*
 * Answers the folio overview requests by building the folio's expenditure matrix and handing it to
 * the overview factory. Every method runs its work as a command under the folio browse permission
 * check. It takes today's date and asks the budget service for a matrix up to the folio end date.
 * If that outcome is invalid it returns the errors, and otherwise it wraps the factory result in
 * an ok outcome. The full overview and the team and cost summaries synchronize teams first; the
 * revenue and timeline summaries do not.
 */
package com.pridedor.folio.service.overview;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.overview.CostSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.RevenueSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioOverviewServiceImpl extends AbstractResultService implements FolioOverviewService
{
    /**
     * Supplies the expenditure matrix that every method here needs before it can build anything.
     */
    @Autowired
    private BudgetService budgetService;
    /**
     * Builds each returned entry from the matrix; this class adds no data of its own.
     */
    @Autowired
    private FolioOverviewFactory overviewFactory;
    /**
     * Used to synchronize teams before the matrix is requested, in three of the five methods.
     */
    @Autowired
    private TeamService teamService;

    @Override
    public ServiceOutcome<FolioOverviewEntry> getFolioOverview( final FolioUser user, final Folio folio, final OverviewOptions overviewOptions )
    {
        // The permission check, and what is returned when it fails, are handled by the inherited
        // doWithUserWithFolioBrowsePermission; this class only supplies the command.
        return doWithUserWithFolioBrowsePermission( user, folio, new CommandWithReturn<ServiceOutcome<FolioOverviewEntry>>()
        {
            public ServiceOutcome<FolioOverviewEntry> execute() throws Exception
            {
                // Runs before the matrix is requested, so the matrix is computed after any team
                // changes this call makes.
                teamService.synchronizeTeams( user, folio );

                // The same date serves as the matrix evaluation date and as the date passed to the
                // factory, so the entry and the matrix agree on what today is.
                final LocalDate evaluationLocalDate = TimeUtils.today();
                final ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix( user, folio, folio.getEndDate(), evaluationLocalDate, null );

                // An invalid matrix outcome becomes an outcome with the same error collection and
                // a null value, so callers get the budget service's errors and the factory is
                // never called.
                if( !matrixServiceOutcome.isValid() )
                {
                    return ServiceOutcomeImpl.from( matrixServiceOutcome.getErrorCollection(), null );
                }

                final FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();

                // Only this method takes overview options, and it forwards them to the factory
                // unchanged.
                return ServiceOutcomeImpl.ok( overviewFactory.buildOverviewEntry( user, folio, matrix, evaluationLocalDate, overviewOptions ) );
            }
        } );

    }

    @Override
    public ServiceOutcome<StaffSummaryEntry> getTeamSummaryFor( final FolioUser user, final Folio folio )
    {
        return doWithUserWithFolioBrowsePermission( user, folio, new CommandWithReturn<ServiceOutcome<StaffSummaryEntry>>()
        {
            public ServiceOutcome<StaffSummaryEntry> execute() throws Exception
            {
                // Teams are synchronized first, as in getFolioOverview, before the matrix and the
                // scope statistics are read.
                teamService.synchronizeTeams( user, folio );

                final LocalDate evaluationLocalDate = TimeUtils.today();
                final ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix( user, folio, folio.getEndDate(), evaluationLocalDate, null );

                if( !matrixServiceOutcome.isValid() )
                {
                    return ServiceOutcomeImpl.from( matrixServiceOutcome.getErrorCollection(), null );
                }

                final FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();
                // Fetched only after the matrix succeeded, so a failed matrix skips the Jira
                // query; jiraService comes from the superclass.
                final ScopeIssueStats scopeIssueStats = jiraService.getScopeIssueStats( user, folio );

                return ServiceOutcomeImpl.ok( overviewFactory.buildStaff( user, folio, matrix, scopeIssueStats, evaluationLocalDate ) );
            }
        } );
    }

    @Override
    public ServiceOutcome<CostSummaryEntry> getCostSummaryFor( final FolioUser user, final Folio folio )
    {
        return doWithUserWithFolioBrowsePermission( user, folio, new CommandWithReturn<ServiceOutcome<CostSummaryEntry>>()
        {
            public ServiceOutcome<CostSummaryEntry> execute() throws Exception
            {
                // Synchronizes teams like the overview and team summary, while the revenue summary
                // below does not.
                teamService.synchronizeTeams( user, folio );

                final LocalDate evaluationLocalDate = TimeUtils.today();
                final ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix( user, folio, folio.getEndDate(), evaluationLocalDate, null );

                if( !matrixServiceOutcome.isValid() )
                {
                    return ServiceOutcomeImpl.from( matrixServiceOutcome.getErrorCollection(), null );
                }

                final FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();

                // No date reaches the cost summary builder, so it relies only on the matrix
                // evaluated on today.
                return ServiceOutcomeImpl.ok( overviewFactory.buildCostSummary( user, folio, matrix ) );
            }
        } );
    }

    @Override
    public ServiceOutcome<RevenueSummaryEntry> getRevenueSummaryFor( final FolioUser user, final Folio folio )
    {
        return doWithUserWithFolioBrowsePermission( user, folio, new CommandWithReturn<ServiceOutcome<RevenueSummaryEntry>>()
        {
            public ServiceOutcome<RevenueSummaryEntry> execute() throws Exception
            {
                // No team synchronization happens here, so this summary is built from team data as
                // currently stored.
                final LocalDate evaluationLocalDate = TimeUtils.today();
                final ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix( user, folio, folio.getEndDate(), evaluationLocalDate, null );

                if( !matrixServiceOutcome.isValid() )
                {
                    return ServiceOutcomeImpl.from( matrixServiceOutcome.getErrorCollection(), null );
                }

                final FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();

                return ServiceOutcomeImpl.ok( overviewFactory.buildRevenueSummary( user, folio, matrix ) );
            }
        } );
    }

    @Override
    public ServiceOutcome<TimelineSummaryEntry> getTimelineSummary( final FolioUser user, final Folio folio )
    {
        return doWithUserWithFolioBrowsePermission( user, folio, new CommandWithReturn<ServiceOutcome<TimelineSummaryEntry>>()
        {
            public ServiceOutcome<TimelineSummaryEntry> execute() throws Exception
            {
                // No team synchronization here either; the date is still needed because the
                // timeline builder takes it.
                final LocalDate evaluationLocalDate = TimeUtils.today();
                final ServiceOutcome<FolioMatrix> matrixServiceOutcome = budgetService.getExpenditureMatrix( user, folio, folio.getEndDate(), evaluationLocalDate, null );

                if( !matrixServiceOutcome.isValid() )
                {
                    return ServiceOutcomeImpl.from( matrixServiceOutcome.getErrorCollection(), null );
                }

                final FolioMatrix matrix = matrixServiceOutcome.getReturnedValue();

                // Passes the same date the matrix was evaluated on, so the timeline status and the
                // matrix refer to the same day.
                return ServiceOutcomeImpl.ok( overviewFactory.buildTimelineSummary( user, folio, matrix, evaluationLocalDate ) );
            }
        } );
    }
}
