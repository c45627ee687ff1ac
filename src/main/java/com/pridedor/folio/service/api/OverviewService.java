/*
 * Deprecated contract that returns, wrapped in a service outcome, the timeline entry for one folio
 * as seen by a given user.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.overview.FolioTimelineEntry;

@Deprecated
public interface OverviewService {

    @Deprecated
    ServiceOutcome<FolioTimelineEntry> getPortfolioTimelineInfoFor(FolioUser user, IFolio folio);
}
