/*
 * Builds scope progress statistics collectors for a folio on behalf of a user. Each public method
 * wraps construction in a command passed to the inherited doWithUserWithFolioBrowsePermission, and
 * returns whatever outcome that helper yields. An earned value resolver is fetched fresh for the
 * user and folio on every call. The EVM path chooses its collector class from the folio's task
 * progress method. The simple path also passes the JIRA issue provider. Both collectors receive
 * the inherited jiraService.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.TaskProgressMethod;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.service.jira.IssueProvider;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EVMRemainingEstimateBasedProgressStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EVMScopeProgressStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.SimpleScopeProgressStats;
import com.pridedor.folio.util.CommandWithReturn;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ScopeProgressStatsProviderImpl extends AbstractResultService implements ScopeProgressStatsProvider {

    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    /**
     * The qualifier selects the IssueProvider bean named "JIRAIssueProvider"; only the simple
     * statistics receive it.
     */
    @Autowired @Qualifier("JIRAIssueProvider")
    private IssueProvider issueProvider;

    @Override
    public ServiceOutcome<EVMScopeProgressStats> getEVMScopeProgressStats(final FolioUser user, final Folio folio,
                                                                          final LazyList<Position> actualPositions, final String label) {
        // The collector is constructed inside execute, so building it is governed by the user and
        // folio browse-permission helper; an exception thrown there propagates into that helper.
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<EVMScopeProgressStats>>() {
            @Override
            public ServiceOutcome<EVMScopeProgressStats> execute() throws Exception {
                EVMScopeProgressStats collector;
                // Enum identity comparison: only BASED_ON_REMAINING_ESTIMATE selects the
                // remaining-estimate variant. Every other method, including a null one, falls to
                // the plain EVMScopeProgressStats.
                if (folio.getTaskProgressMethod() == TaskProgressMethod.BASED_ON_REMAINING_ESTIMATE) {
                    collector = new EVMRemainingEstimateBasedProgressStats(user, folio,
                            earnedValueResolverProvider.getEarnedValueResolver(user, folio),
                            actualPositions, label, jiraService);
                } else {
                    collector = new EVMScopeProgressStats(user, folio,
                            earnedValueResolverProvider.getEarnedValueResolver(user, folio),
                            actualPositions, label, jiraService);
                }
                // Once constructed, the collector is always wrapped as a successful outcome; no
                // further errors are checked here.
                return ServiceOutcomeImpl.ok(collector);
            }
        });
    }

    @Override
    public ServiceOutcome<SimpleScopeProgressStats> getScopeProgressStats(final FolioUser user, final Folio folio,
                                                                          final LazyList<Position> actualPositions, final String label) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<SimpleScopeProgressStats>>() {
            @Override
            public ServiceOutcome<SimpleScopeProgressStats> execute() throws Exception {
                // Unlike the EVM collectors, this one also takes the issueProvider, and no task
                // progress method choice is made.
                SimpleScopeProgressStats collector = new SimpleScopeProgressStats(user, folio,
                        earnedValueResolverProvider.getEarnedValueResolver(user, folio),
                        actualPositions, label, issueProvider, jiraService);
                return ServiceOutcomeImpl.ok(collector);
            }
        });
    }

}
