/*
 * Turns each parsed role-rate row into a Rate for a team role, resolving the role name against the
 * team roles passed in, and adds a role name column to the mappable fields.
 */
package com.pridedor.folio.service.importexport;

import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.team.api.role.TeamRole;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class RoleRatesImporter extends AbstractRatesImporter<RoleRatesImportRow> {

    @Override
    protected RoleRatesImportRow createImportRow(int lineIndex) {
        return new RoleRatesImportRow(lineIndex);
    }

    @Override
    protected Rate buildRate(FolioUser user, RoleRatesImportRow row, TempoTeamRoles roles) {
        TeamRole role = null;
        // A blank role name gives a rate with a null role id, while a non-blank name that the
        // roles cannot resolve aborts with a RuntimeException carrying a localized message.
        if (!StringUtils.isBlank(row.getRolename())) {
            role = roles.retrieveTeamRole(row.getRolename());
            if (role == null) {
                throw new RuntimeException(user.getI18n().getText("kt.role.notfound"));
            }
        }
        return Rate.createRoleRate(role == null ? null : Integer.valueOf(role.getId()), row.getRequiredAmount(), row.getCurrency(), row.getEffectiveDate());
    }

    @Override
    protected void addOtherAvailableFields(FolioUser user, List<FieldEntry> fields) {
        // The field key matches this importer's row property, rolename.
        fields.add(new FieldEntry("rolename", user.getI18n().getText(Labels.ROLE.getKey())));
    }
}
