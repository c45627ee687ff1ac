/*
 * Declares the REST-level folio operations: listing and loading folios, and reading a folio's
 * expenditures, team, custom fields and baselines. It also covers creating a folio and updating
 * one custom field value. getFolio takes an id, while the other folio-specific calls take the
 * already-resolved model Folio. Only create and updateCustomFieldValue are marked, and they use
 * Spring's Transactional annotation rather than the Active Objects one on the sibling interfaces.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Baseline;
import com.pridedor.folio.web.rest.api.model.CustomFieldValue;
import com.pridedor.folio.web.rest.api.model.CustomFields;
import com.pridedor.folio.web.rest.api.model.Expenditures;
import com.pridedor.folio.web.rest.api.model.Folio;
import com.pridedor.folio.web.rest.api.model.FolioBasic;
import com.pridedor.folio.web.rest.api.model.Team;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface ApiFolioService {
    ServiceOutcome<Folio> getFolio(FolioUser user, Long folioId);

    ServiceOutcome<List<FolioBasic>> getFolios(FolioUser user);

    /**
     * actual and revenue are combined into a single expenditure collection type. baselineId is
     * passed to the lookups alongside that type.
     */
    ServiceOutcome<Expenditures> getExpenditures(FolioUser user, com.pridedor.folio.model.Folio folio,
                                                 Long baselineId, boolean actual, boolean revenue);

    ServiceOutcome<Team> getTeam(FolioUser user, com.pridedor.folio.model.Folio folio);

    ServiceOutcome<CustomFields> getCustomFields(FolioUser user, com.pridedor.folio.model.Folio folio);

    /**
     * Returns the id of the created folio on success.
     */
    @Transactional
    ServiceOutcome<Long> create(FolioUser user, Folio folio);

    @Transactional
    ServiceOutcome<CustomFieldValue> updateCustomFieldValue(FolioUser user, com.pridedor.folio.model.Folio folio,
                                                            CustomFieldValue customFieldValue);

    /**
     * The two flags choose which kinds of baseline are included. When both are false, the result
     * is an empty list.
     */
    ServiceOutcome<List<Baseline>> getBaselines(FolioUser user, com.pridedor.folio.model.Folio folio,
                                                boolean includeCostsBaselines, boolean includeRevenuesBaselines);
}
