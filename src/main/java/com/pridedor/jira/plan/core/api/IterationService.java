/*
 * Adds issues to the iteration of a given allocation or moves them to the backlog, each returning
 * a list of strings inside a ServiceOutcome.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;

import java.util.List;

public interface IterationService {

    ServiceOutcome<List<String>> addIssuesToIteration(Allocation allocation, List<String> issues);

    ServiceOutcome<List<String>> moveIssuesToBacklog(List<String> issues);
}
