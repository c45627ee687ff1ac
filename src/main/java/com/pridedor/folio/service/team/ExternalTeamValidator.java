/*
 * Declares the contract for checking an external team entry submitted for a folio, along with the
 * error field keys and i18n message keys under which problems are reported.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;

public interface ExternalTeamValidator {
    String COMMITMENT_ERROR_CONTEXT = "commitment";
    String EXTERNAL_TEAM_REQUIRED = "kt.team.merge.tempo.required";
    String EXTERNAL_TEAM_DUPLICATED = "kt.team.merge.tempo.duplicated";
    String COMMITMENT_REQUIRED = "kt.folio.error.commitment.inrange";
    String TEAM_ERROR_CONTEXT = "externalTeam";

    ErrorCollection validateExternalTeam(FolioUser user, Long folioId, ExternalTeamEntry entry);
}
