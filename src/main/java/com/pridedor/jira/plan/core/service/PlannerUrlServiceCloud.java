/*
 * Planner link variant whose resource is a servlet path and whose query parts follow a hash-bang
 * prefix; getPlanUrl adds nothing beyond the shared query builder.
 */
package com.pridedor.jira.plan.core.service;

import com.pridedor.platform.api.service.UrlService;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlannerUrlServiceCloud extends AbstractPlannerUrlService {

    @Autowired
    public PlannerUrlServiceCloud(UrlService urlService) {
        super(urlService);
    }

    @Override
    public String getPlanUrl(LocalDate dateFrom, LocalDate dateTo, String assigneeKey) {
        return getPlannerUrlWithQuery(dateFrom, dateTo, assigneeKey);
    }

    @Override
    String getResourcePlanningUrl() {
        return "/plugins/servlet/ac/com.pridedor.tempo-planner/PlanningOverview";
    }

    @Override
    String getQueryPrefix() {
        return "#!/";
    }
}
