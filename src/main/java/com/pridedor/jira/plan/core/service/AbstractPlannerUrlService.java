/*
 * Builds planner links for subclasses from the platform base URL, a subclass-specific resource
 * path and a subclass-specific query prefix, followed by the date range, the assignee and a weekly
 * view.
 */
package com.pridedor.jira.plan.core.service;

import com.pridedor.core.view.api.UrlUtils;
import com.pridedor.platform.api.service.UrlService;

import org.joda.time.LocalDate;

public abstract class AbstractPlannerUrlService implements PlannerUrlService {
    private final UrlService urlService;

    AbstractPlannerUrlService(UrlService urlService) {
        this.urlService = urlService;
    }

    @Override
    public String getUrlDateFormat() {
        return "yyyy-MM-dd";
    }

    @Override
    public String getPlannerUrl() {
        return getBaseUrl() + getResourcePlanningUrl();
    }

    protected String getBaseUrl() {
        return urlService.getBaseUrl();
    }

    String getPlannerUrlWithQuery(LocalDate dateFrom, LocalDate dateTo, String assigneeName) {
        // The same encoded name is used both to select the user and to expand that user's row.
        String encodedAssigneeName = UrlUtils.urlEncode(assigneeName);

        return getPlannerUrl() +
                getQueryPrefix() +
                "?from=" + formatDate(dateFrom) +
                "&to=" + formatDate(dateTo) +
                "&userKeys=" + encodedAssigneeName +
                "&expandedRows=" + encodedAssigneeName +
                "&viewType=weeks";
    }

    private String formatDate(LocalDate date) {
        // A null date yields an empty parameter value, such as from= with nothing after it.
        return date == null ? "" : date.toString(getUrlDateFormat());
    }

    abstract String getResourcePlanningUrl();

    abstract String getQueryPrefix();
}
