/*
 * Declares one read that returns a user's overtime rules as a list of REST models inside a
 * ServiceOutcome.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.OvertimeRule;

import java.util.List;

public interface ApiOvertimeRulesService {
    ServiceOutcome<List<OvertimeRule>> getOvertimeRules(FolioUser user);
}
