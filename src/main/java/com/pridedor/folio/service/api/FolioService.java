package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.status.Status;
import com.google.common.base.Predicate;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioListModel;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.cost.MaxWorkLoadEntry;
import com.pridedor.folio.web.rest.folio.cost.PlannedEffortEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;

import java.math.BigDecimal;
import java.util.List;

/**
 * Service for folio management.
 * <p>
 * Provides methods for retrieving, creating, and modifying {@link Folio} details.
 */
public interface FolioService {

    /**
     * Message keys that go into ServiceOutcome errors; a change to any value has to match the key
     * callers and messages use.
     */
    String FOLIO_NOT_FOUND = "kt.folio.error.none";
    String FOLIO_RECOVERY = "kt.folio.recovery.msg";
    String FOLIO_SOFT_DELETED = "kt.folio.soft.deleted";
    String INVALID_GROUP = "kt.folio.invalid.group";
    String INVALID_USER = "kt.folio.invalid.user";
    String FIELD_NOT_FOUND = "kt.field.error.none";

    /**
     * Get folio with {@code folioId}.
     * 
     * @param folioId
     * @return
     */
    ServiceOutcome<Folio> getFolio(final FolioUser user, final Long folioId);

    /**
     * Finds the folio that owns the given position id.
     */
    ServiceOutcome<Folio> getFolioByPositionId(final FolioUser user, final Long positionId);

    /**
     * Supplies the default values used when creating a folio.
     */
    ServiceOutcome<FolioResource.FolioCreateDefaultEntry> getFolioCreateDefaults(final FolioUser user);

    /**
     * getFolioList filters folios with the predicate and caps the result at takeCount.
     */
    ServiceOutcome<FolioListModel> getAllFolios(final FolioUser user);
    ServiceOutcome<FolioListModel> getFolioList(final FolioUser user, final Predicate<IFolio> folioPredicate, final int takeCount);

    /**
     * Returns a display entry, not the Folio model.
     */
    ServiceOutcome<FolioEntry> getFolioToDisplay(final FolioUser user, final Long id);

    /**
     * Returns a default folio for the user, for when no specific folio id is given.
     */
    ServiceOutcome<Folio> getSensibleDefaultFolio(final FolioUser user);

    /**
     * Get the valid JIRA statuses for this folio.
     *
     * @param folio
     * @return A list of JIRA statuses valid for the folio.
     */
    ServiceOutcome<List<Status>> getFolioJIRAStatuses(final FolioUser user, final Folio folio);

    /**
     * Returns the permission entry for the folio.
     */
    ServiceOutcome<PermissionEntry> getFolioPermissions(final FolioUser user, final Folio folio);

    /**
     * Returns the folio's formatting settings.
     */
    ServiceOutcome<FormatEntry> getFormatting(final FolioUser user, final Folio folio);

    /**
     * Returns the folio's accounting settings.
     */
    ServiceOutcome<FolioAccountingEntry> getAccounting(final FolioUser user, final Folio folio);

    /**
     * Return the planned effort for the folio, based on weekly rates or estimate hours
     *
     * @param user
     * @param folioId
     * @param field
     * @return
     */
    ServiceOutcome<PlannedEffortEntry> getEstimateFromFilter(final FolioUser user, final Folio folioId, final String field);

    /**
     * Return the max workload peek based on available weekly capacity and non working days, or days that are not available.
     * This is expressed in man hours
     *
     * @param user
     * @param folio
     * @param filterId
     * @return
     */
    ServiceOutcome<MaxWorkLoadEntry> getMaxWorkLoad(FolioUser user, Folio folio, String filterId);

    /**
     * Computes the max workload between timeStart and timeEnd dates, considering filterId as baseline.
     * It returns the maximum workload found for any given week, exprressed in hours.
     *
     * @param user
     * @param folio
     * @param filterId
     * @param timeStart
     * @param timeEnd
     * @param startDate
     * @param endDate
     * @return
     */
    ServiceOutcome<MaxWorkLoadEntry> computeWorkloadHours(FolioUser user, Folio folio, String filterId, Integer timeStart, Integer timeEnd, String startDate, String endDate, Double reserve);

    /**
     * Computes the max workload between timeStart and timeEnd dates, considering filterId as baseline.
     * It returns the maximum workload found for any given week, considering its weight and the available weekly capacity.
     *
     * @param user
     * @param folio
     * @param filterId
     * @param timeStart
     * @param timeEnd
     * @return
     */
    ServiceOutcome<MaxWorkLoadEntry> computeWorkloadWeight(FolioUser user, Folio folio, String filterId, Integer timeStart, Integer timeEnd, String startDate, String endDate, Double reserve);

    /**
     * Create a new folio from the request, then return it.
     * 
     * @param request
     * @return
     */
    @Transactional
    ServiceOutcome<FolioListEntry> create(FolioUser user, FolioRequestEntry request);

    /**
     * A second create method, also transactional; it takes the same arguments as create.
     */
    @Transactional
    ServiceOutcome<FolioListEntry> createPublic(FolioUser user, FolioRequestEntry request);

    /**
     * Creates a copy of the given folio.
     * The copy has the owner and name set on the request but shares the scope rules with the original folio.
     *
     * @param user
     * @param folio
     * @param copyRequest
     *
     * @return
     */
    @Transactional
    ServiceOutcome<FolioListEntry> copy(FolioUser user, Folio folio, FolioResource.FolioCopyRequest copyRequest);

    /**
     * Retrieves folios that have been soft deleted.
     *
     * @return
     */
    ServiceOutcome<FolioListModel> getDeletedFolios(FolioUser user);

    /**
     * Mark the folio as deleted but don't physically remove it, flag it as a "bin" candidate.
     *
     * @param folio
     * @return
     */
    @Transactional
    ServiceOutcome<FolioListEntry> softDelete(FolioUser user, Folio folio);

    /**
     * Not transactional, unlike softDelete, so the folios in the list are not deleted under one
     * shared transaction.
     */
    ServiceOutcome<List<FolioListEntry>> softDeleteAll(final FolioUser user, final List<Folio> foliosToDelete);

    /**
     * Completely remove all folios with the deleted flag set to true.
     *
     * @return
     */
    @Transactional
    ServiceOutcome<Boolean> emptyBin(final FolioUser user);

    /**
     * Flip the flag on the deleted folio.
     *
     * @param user
     * @return
     */
    @Transactional
    ServiceOutcome<List<FolioListEntry>> recover(FolioUser user, List<Folio> folios);

    /**
     * Close the folio, halting sync.
     *
     * @param folio
     * @param reasonTypeKey
     * @param reasonText
     * @return
     */
    @Transactional
    ServiceOutcome<FolioListEntry> close(FolioUser user, Folio folio, String reasonTypeKey, String reasonText);

    /**
     * Reopen the folio, restart sync.
     *
     * @param folio
     * @return
     */
    @Transactional
    ServiceOutcome<FolioListEntry> reopen(FolioUser user, Folio folio);

    /**
     * Not transactional; it reads the total and returns it as a BigDecimal.
     */
    ServiceOutcome<BigDecimal> getTotalOriginalEstimate(FolioUser user, Folio folio);

    /**
     * update the team associated with a folio.
     * @param user
     * @param folio
     * @return
     */
    @Transactional
    ServiceOutcome<FolioEntry> updateAssociatedTeam(FolioUser user, Folio folio, ExternalTeamEntry team);

    /**
     * link a team to the folio.
     * @param user
     * @param folio
     * @return
     */
    @Transactional
    ServiceOutcome<FolioEntry> linkTeam(FolioUser user, Folio folio, ExternalTeamEntry team);

    /**
     * unlink a team to the folio.
     * @param user
     * @param folio
     * @return
     */
    @Transactional
    ServiceOutcome<FolioEntry> unLinkTeam(FolioUser user, Folio folio, Long fieldId);

    /**
     * Narrows the custom fields to the given collection types and field types.
     */
    ServiceOutcome<CustomFieldFiltersEntry> getCustomFieldsForFiltering(final FolioUser user, final Folio folio, List<ExpenditureCollectionType> collectionTypes, List<CustomFieldType> customFieldTypes);
}
