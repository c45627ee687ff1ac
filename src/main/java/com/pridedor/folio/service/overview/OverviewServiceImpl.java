/*
 * Builds timeline information for a single folio or a portfolio. It picks how to compute the
 * status and the earned value resolver, then passes both to the steering committee report factory.
 * The work runs under an access-folio permission check that receives only the user, not the folio.
 */
package com.pridedor.folio.service.overview;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.BudgetService;
import com.pridedor.folio.service.api.OverviewService;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.jira.collectors.earnedvalue.Unknown;
import com.pridedor.folio.service.report.steering.SteeringCommitteeReportFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.overview.FolioTimelineEntry;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OverviewServiceImpl extends AbstractResultService implements OverviewService
{
    /**
     * Despite the field name, this is the steering committee report factory, which turns a status
     * and resolver into the timeline entry.
     */
    @Autowired
    private SteeringCommitteeReportFactory overviewFactory;
    @Autowired
    private BudgetService budgetService;
    @Autowired
    private FolioMatrixFactory matrixFactory;
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    @Override
    public ServiceOutcome<FolioTimelineEntry> getPortfolioTimelineInfoFor( final FolioUser user,
                                                                           final IFolio folio )
    {
        return doWithUserWithAccessFolioPermission( user, new CommandWithReturn<ServiceOutcome<FolioTimelineEntry>>()
        {
            public ServiceOutcome<FolioTimelineEntry> execute() throws Exception
            {
                // Evaluates on the earlier of today and the last active date, so a folio last
                // active before today is measured on that date rather than today.
                final LocalDate evaluationLocalDate = DateUtils.earliest( TimeUtils.today(), folio.getLastActiveDate() );
                final IFolioStatus status;
                final EarnedValueResolver resolver;

                // A concrete folio gets a full matrix over its start-to-end period using its own
                // non-working days, plus the resolver provided for that folio.
                if( folio instanceof Folio )
                {
                    status = matrixFactory.buildMatrix( user, (Folio)folio, new Period( folio.getStartDate(), folio.getEndDate(), ((Folio)folio).getNonWorkingDays() ), evaluationLocalDate, null );
                    resolver = earnedValueResolverProvider.getEarnedValueResolver( user, (Folio)folio );
                }
                else // Portfolio
                {
                    // Any IFolio that is not a Folio is cast to Portfolio here, so another
                    // implementation would throw ClassCastException.
                    status = matrixFactory.getPortfolioStatus( user, (Portfolio)folio, evaluationLocalDate );
                    // Portfolios get an Unknown resolver for the user instead of a folio-specific
                    // one.
                    resolver = new Unknown( user );
                }

                return ServiceOutcomeImpl.ok( overviewFactory.buildTimeRelatedInformation( user, resolver, status ) );
            }
        } );
    }
}
