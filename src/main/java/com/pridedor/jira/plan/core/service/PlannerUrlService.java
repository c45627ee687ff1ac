/*
 * Builds planner links and the date format used inside them.
 */
package com.pridedor.jira.plan.core.service;

import org.joda.time.LocalDate;

public interface PlannerUrlService {

    String getUrlDateFormat();

    String getPlannerUrl();

    String getPlanUrl(LocalDate dateFrom, LocalDate dateTo, String assigneeKey);
}
