/*
 * Planner link variant that points at a Jira action page and puts the query after a
 * resource-planning hash route; getPlanUrl delegates straight to the shared builder.
 */
package com.pridedor.jira.plan.core.service;

import com.pridedor.platform.api.service.UrlService;

import org.joda.time.LocalDate;

/**
 * Plan URL builder for DataCenter users and Universal plugin installations
 */
public class PlannerUrlServiceP2 extends AbstractPlannerUrlService {

    public PlannerUrlServiceP2(UrlService urlService) {
        super(urlService);
    }

    @Override
    public String getPlanUrl(LocalDate dateFrom, LocalDate dateTo, String assigneeKey) {
        return getPlannerUrlWithQuery(dateFrom, dateTo, assigneeKey);
    }

    @Override
    String getResourcePlanningUrl() {
        return "/secure/Tempo.jspa";
    }

    @Override
    String getQueryPrefix() {
        return "#/resource-planning";
    }
}
