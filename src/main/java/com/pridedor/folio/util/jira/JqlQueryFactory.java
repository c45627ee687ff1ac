package com.pridedor.folio.util.jira;

import java.util.Set;

/**
 * A type that creates a JQL query for a given set of tickets.
 * 
 */
public interface JqlQueryFactory {

  /**
   * @param jiraTickets JIRA tickets to construct the JQL query for
   * @return JQL query string
   */
  public String buildQuery(Set<String> jiraTickets);
}
