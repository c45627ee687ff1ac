/*
 * Declares two factories that return scope progress statistics for a folio, built from a user, the
 * folio, a lazily loaded list of actual progress positions and a spend label, each wrapped in a
 * ServiceOutcome.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EVMScopeProgressStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.SimpleScopeProgressStats;

public interface ScopeProgressStatsProvider {
    ServiceOutcome<EVMScopeProgressStats> getEVMScopeProgressStats(FolioUser user, Folio folio, LazyList<Position> actualProgressPositions, String spendLabel);
    ServiceOutcome<SimpleScopeProgressStats> getScopeProgressStats(FolioUser user, Folio folio, LazyList<Position> actualProgressPositions, String spendLabel);
}
