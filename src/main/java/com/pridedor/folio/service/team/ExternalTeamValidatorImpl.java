/*
 * Validates an external team entry for a folio by collecting every error instead of stopping at
 * the first one. Commitment and team are checked independently, so one call can report both
 * problems. Messages are localized through the requesting user's i18n, and the duplicate check is
 * delegated to the DAO.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.team.ExternalTeamDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExternalTeamValidatorImpl implements ExternalTeamValidator {

    @Autowired
    private ExternalTeamDao externalTeamDao;

    @Override
    public ErrorCollection validateExternalTeam(FolioUser user, Long folioId, ExternalTeamEntry entry) {
        final ErrorCollection errors = new SimpleErrorCollection();
        // Commitment must be present and lie within 0 to 100 inclusive: 0 and 100 pass, while -0.5
        // and 100.01 fail. compareTo ignores scale, so 100.00 also passes.
        if (entry.commitment == null || entry.commitment.compareTo(BigDecimal.ZERO) < 0 || entry.commitment.compareTo(BigDecimal.valueOf(100)) > 0) {
            errors.addError(COMMITMENT_ERROR_CONTEXT, user.getI18n().getText(COMMITMENT_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (entry.teamId == null) {
            errors.addError(TEAM_ERROR_CONTEXT, user.getI18n().getText(EXTERNAL_TEAM_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (externalTeamDao.isDuplicate(folioId, entry.id, entry.teamId)) {
            errors.addError(TEAM_ERROR_CONTEXT, user.getI18n().getText(EXTERNAL_TEAM_DUPLICATED), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }
}
