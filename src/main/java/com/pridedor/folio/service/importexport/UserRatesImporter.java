/*
 * Turns parsed user-rate rows into Rate objects keyed by user key, looking each username up in the
 * injected UserRepository, and exposes a username column for mapping.
 */
package com.pridedor.folio.service.importexport;

import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserRatesImporter extends AbstractRatesImporter<UserRatesImportRow> {

    /**
     * Used only in buildRate to resolve usernames to users.
     */
    @Autowired
    private UserRepository userRepository;

    @Override
    protected UserRatesImportRow createImportRow(int lineIndex) {
        return new UserRatesImportRow(lineIndex);
    }

    @Override
    protected Rate buildRate(FolioUser user, UserRatesImportRow row, TempoTeamRoles roles) {
        TempoUser tempoUser = null;
        // A blank username gives a rate with a null user key, and a name the repository does not
        // find throws a RuntimeException with a localized not-found message. The rate stores the
        // found user's key, not the typed name.
        if (!StringUtils.isBlank(row.getUsername())) {
            tempoUser = userRepository.getUserByName(row.getUsername());
            if (tempoUser == null) {
                throw new RuntimeException(user.getI18n().getText("kt.jira.user.notfound"));
            }
        }
        return Rate.createUserRate(tempoUser != null ? tempoUser.getKey() : null, row.getRequiredAmount(), row.getCurrency(), row.getEffectiveDate());
    }

    @Override
    protected void addOtherAvailableFields(FolioUser user, List<FieldEntry> fields) {
        // The field key matches this importer's row property, username.
        fields.add(new FieldEntry("username", user.getI18n().getText(Labels.USERNAME.getKey())));
    }
}
