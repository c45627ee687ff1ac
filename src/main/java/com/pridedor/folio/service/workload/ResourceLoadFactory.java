/*
 * Contract for building a ResourceLoadEntry that describes one position's capacity and issue load
 * in a folio; the time-planned stats argument may be null.
 */
package com.pridedor.folio.service.workload;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;

public interface ResourceLoadFactory
{
    /**
     * @param timePlannedIssueEfforts Optional, pass "null" if not available
     */
    ResourceLoadEntry getResourceLoad(FolioUser user, Folio folio, Position position, ScopeIssueStats assignedIssueEfforts, ScopeIssueStats timePlannedIssueEfforts);
}
