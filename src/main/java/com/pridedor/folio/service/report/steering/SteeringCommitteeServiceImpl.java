/*
 * Serves steering committee report data for either a single folio or a portfolio, wrapped in a
 * Jira ServiceOutcome. Each overload runs its work as a command through a permission helper
 * inherited from AbstractResultService. The command parses the evaluation and reference date
 * strings with the inherited date picker helper, then delegates. The folio variant calls the
 * report factory and wraps its result as ok, while the portfolio variant calls the portfolio
 * service and forwards its outcome.
 */
package com.pridedor.folio.service.report.steering;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.report.SteeringCommitteeService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SteeringCommitteeServiceImpl extends AbstractResultService implements SteeringCommitteeService {

    @Autowired
    private SteeringCommitteeReportFactory steeringCommitteeReportFactory;

    @Autowired
    private PortfolioService portfolioService;

    @Override
    public ServiceOutcome<SteeringCommitteeReportBaseEntry> getReport(
            final FolioUser user, Folio folio, final SteeringCommitteeParamEntry reportParameters) {
        // The report is built inside the command passed to this helper, which is given the folio
        // and checks browse permission.
        return doWithUserWithFolioBrowsePermission(user, folio,
                new CommandWithReturn<ServiceOutcome<SteeringCommitteeReportBaseEntry>>() {
                    @Override
                    public ServiceOutcome<SteeringCommitteeReportBaseEntry> execute()
                            throws Exception {
                        // Both date strings are parsed before the factory call; the label is
                        // handed over as given.
                        final LocalDate evaluationDate = datePickerHelper.parseToDate(reportParameters.evaluationDate);
                        final LocalDate referenceDate = datePickerHelper.parseToDate(reportParameters.referenceDate);

                        return ServiceOutcomeImpl.ok(
                                (SteeringCommitteeReportBaseEntry) steeringCommitteeReportFactory.getSteeringCommitteeReport(
                                        user, folio, evaluationDate, referenceDate, reportParameters.label));
                    }
                });
    }

    @Override
    public ServiceOutcome<SteeringCommitteeReportBaseEntry> getReport(
            final FolioUser user, Portfolio portfolio, final SteeringCommitteeParamEntry reportParameters) {
        // Unlike the folio variant, this helper is given no portfolio; the portfolio reaches the
        // service only as its id.
        return doWithUserWithAccessFolioPermission(user,
                new CommandWithReturn<ServiceOutcome<SteeringCommitteeReportBaseEntry>>() {
                    @Override
                    public ServiceOutcome<SteeringCommitteeReportBaseEntry> execute()
                            throws Exception {
                        final LocalDate evaluationDate = datePickerHelper.parseToDate(reportParameters.evaluationDate);
                        final LocalDate referenceDate = datePickerHelper.parseToDate(reportParameters.referenceDate);

                        // Errors from the portfolio service are passed through; otherwise ok
                        // wraps the value that comes back.
                        final ServiceOutcome<?> outcome = portfolioService.getPortfolioSteeringCommitteeReport(
                                user,
                                portfolio.getId(),
                                evaluationDate,
                                referenceDate);
                        if (!outcome.isValid()) {
                            return ServiceOutcomeImpl.error(outcome);
                        }
                        // The portfolio service's outcome is untyped, so its value is cast to the
                        // base report entry; a value of any other type fails here with a
                        // ClassCastException.
                        return ServiceOutcomeImpl.ok((SteeringCommitteeReportBaseEntry) outcome.getReturnedValue());
                    }
                });
    }
}
