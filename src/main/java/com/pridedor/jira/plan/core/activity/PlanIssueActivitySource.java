/*
 * Provides planner allocations on an issue as issue activities. It registers with the activity
 * registry on construction and unregisters when Spring destroys the bean. Each request searches
 * the issue's plan logs from one year before today to one year after. Each log is converted with a
 * PlanActivityConverter whose edit and delete answers come from a TeamPermissionCheck built for
 * the current user by the injected factory. The source counts as active with planner or timesheets
 * access.
 */
package com.pridedor.jira.plan.core.activity;

import com.pridedor.core.activity.api.IssueActivity;
import com.pridedor.core.activity.api.IssueActivitySource;
import com.pridedor.core.activity.api.IssueActivitySourceRegistry;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.jira.plan.core.search.api.PlanSearchService;
import com.pridedor.platform.api.user.UserContext;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanIssueActivitySource implements IssueActivitySource, DisposableBean {
    private final PlanSearchService planSearchService;
    private final TempoAccessService tempoAccessService;
    private final UserContext userContext;
    private final TeamPermissionCheckFactory teamPermissionCheckFactory;
    private final IssueActivitySourceRegistry registry;

    @Autowired
    public PlanIssueActivitySource(IssueActivitySourceRegistry registry,
                                   PlanSearchService planSearchService,
                                   TempoAccessService tempoAccessService,
                                   UserContext userContext,
                                   TeamPermissionCheckFactory teamPermissionCheckFactory) {
        this.planSearchService = planSearchService;
        this.tempoAccessService = tempoAccessService;
        this.userContext = userContext;
        this.teamPermissionCheckFactory = teamPermissionCheckFactory;
        this.registry = registry;
        this.registry.register(this);
    }

    @Override
    public boolean isActive() {
        return tempoAccessService.hasPlannerAccess() || tempoAccessService.hasTimesheetsAccess();
    }

    @Override
    public String getSourceType() {
        return "plan";
    }

    @Override
    public Collection<IssueActivity> getActivities(int issueId) {
        // The search covers two years centred on today. Plans outside that window are not returned
        // as activities.
        List<PlanLog> plans = planSearchService.findPlanLogs(
                new PlanSearchParams().withIssueIds(new
                        Long[]{(long) issueId})
                        .withFrom(LocalDate.now().plusYears(-1))
                        .withTo(LocalDate.now().plusYears(1)));
        // The receiver of a bound method reference is evaluated once, so a single converter, and
        // one permission lookup for the current user, serves every plan in the request.
        return plans.stream().map(activityConverter()::toActivity).collect(Collectors.toList());
    }

    @Override
    public void destroy() throws Exception {
        // Undoes the constructor's registration so the registry stops calling this bean after the
        // context shuts down.
        registry.unregister(this);
    }

    private PlanActivityConverter activityConverter() {
        return new PlanActivityConverter(getSourceType(), teamPermissionCheckFactory.forUser(userContext.currentUserKey()));
    }

    /**
     * Edit and delete rules for plan logs, supplied per user by TeamPermissionCheckFactory.
     */
    public interface TeamPermissionCheck {

        boolean canEdit(PlanLog planLog);

        boolean canDelete(PlanLog planLog);
    }

    /**
     * Turns plan logs into activities of a fixed type that all share one permission check.
     */
    public static class PlanActivityConverter {
        private final String type;
        private final TeamPermissionCheck permissionCheck;

        public PlanActivityConverter(String type, TeamPermissionCheck permissionCheck) {
            this.type = type;
            this.permissionCheck = permissionCheck;
        }

        public IssueActivity toActivity(PlanLog plan) {
            // The plan's day and start time are combined once per conversion, not on each
            // getDateTime call.
            final DateTime dateTime = plan.getDay().toDateTime(plan.getPlanStartTime());

            return new IssueActivity() {
                @Override
                public int getId() {
                    return plan.getAllocationId();
                }

                @Override
                public Number getValue() {
                    // A missing seconds-per-day value is reported as 0. Otherwise the value is
                    // reported as an int.
                    return plan.getSecondsPerDay() != null ? plan.getSecondsPerDay().intValue() : 0;
                }

                @Override
                public String getDescription() {
                    return plan.getPlanDescription();
                }

                @Override
                public String getType() {
                    return type;
                }

                @Override
                public String getAssigneeKey() {
                    return plan.getAssignee();
                }

                @Override
                public LocalDateTime getDateTime() {
                    return dateTime.toLocalDateTime();
                }

                @Override
                public boolean isAnonymized() {
                    return false;
                }

                @Override
                public boolean isDeletable() {
                    return permissionCheck.canDelete(plan);
                }

                @Override
                public boolean isEditable() {
                    return permissionCheck.canEdit(plan);
                }
            };
        }
    }
}
