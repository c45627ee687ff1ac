package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.JIRACustomFieldEntry;
import com.pridedor.folio.web.rest.folio.config.CustomFieldValues;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioCustomFields;
import com.pridedor.folio.web.rest.folio.config.FolioEditEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.folio.config.StatusEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;

import java.util.List;
import java.util.Set;

/**
 * Service providing update actions on the configuration/definitional metadata for a folio (e.g. name, what issues are in it, who has permissions etc.)
 */
public interface FolioEditService {

  /**
   * Builds the folio configuration model returned to the caller as a FolioEditEntry; the outcome
   * carries any error instead of a value.
   */
  ServiceOutcome<FolioEditEntry> getFolioConfigModel(FolioUser user, Folio folio);

  /**
   * Lists the JIRA custom fields that can serve as the earned field; serverBaseUrl is passed in
   * because the service is not given a request to read it from.
   */
  ServiceOutcome<List<JIRACustomFieldEntry>> getEarnedFieldsList(FolioUser user, String serverBaseUrl);

  /**
   * Returns the scope settings of the folio, the same type that the status, label and earned-field
   * updates below return.
   */
  ServiceOutcome<ScopeEntry> getScopeConfig(FolioUser user, Folio folio);

  /**
   * Not marked transactional, so this read runs without the wrapping that the update methods get.
   */
  ServiceOutcome<FolioCustomFields> getFolioCustomFields(final FolioUser user, final Folio folio);

  /**
   * Looks up values by field id alone, with no folio, so the result does not depend on any one
   * folio.
   */
  ServiceOutcome<CustomFieldValues> getFolioFieldValues(FolioUser user, String fieldId);

  /**
   * Returns a Set, so a label reached through more than one issue appears once.
   */
  ServiceOutcome<Set<LabelEntry>> getAllLabels(FolioUser user, Folio folio);

  /**
   * Takes serverBaseUrl as getEarnedFieldsList does, so the entries can carry absolute links.
   */
  ServiceOutcome<List<StatusEntry>> getStatusesList(FolioUser user, Folio folio, String serverBaseUrl);

  /**
   * Not transactional although it acts on the folio; it returns the folio list entry as it stands
   * after the reset.
   */
  ServiceOutcome<FolioListEntry> resetFolioCaches(FolioUser user, Folio folio);

  /**
   * Add a status to the statuses to be tracked with this folio.
   *
   * @param folio
   * @param status
   */
  @Transactional
  ServiceOutcome<ScopeEntry> addStatus(final FolioUser user, Folio folio, final StatusEntry status);

  /**
   * Delete a status id this folio.
   *
   * @param folio
   * @param statusId
   */
  @Transactional
  ServiceOutcome<ScopeEntry> deleteStatus(FolioUser user, Folio folio, final Long statusId);

  /**
   * Each update below is transactional, so a failing update leaves the stored folio as it was; the
   * request entry carries the new value and the outcome echoes it back.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateName(FolioUser user, Folio folio, FolioRequestEntry name);

  /**
   * Follows the same pattern as updateName: the FolioRequestEntry holds the value and the outcome
   * returns it.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateDescription(FolioUser user, Folio folio, FolioRequestEntry description);

  /**
   * Start and end dates are set by separate calls, each in its own transaction, so a caller that
   * changes both commits them one at a time.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateStartDate(FolioUser user, Folio folio, FolioRequestEntry updateStartDate);

  /**
   * Commits on its own, separately from updateStartDate.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateEndDate(FolioUser user, Folio folio, FolioRequestEntry updateEndDate);

  /**
   * Reserve, tolerance and contingency all return the accounting entry, so the caller gets the
   * recalculated accounting view back rather than only the value it sent.
   */
  @Transactional
  ServiceOutcome<FolioAccountingEntry> updateReserve(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Returns the accounting entry, as updateReserve does.
   */
  @Transactional
  ServiceOutcome<FolioAccountingEntry> updateTolerance(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Returns the scope entry rather than the accounting entry, unlike the neighbouring money
   * settings.
   */
  @Transactional
  ServiceOutcome<ScopeEntry> updateTargetedUnits(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Returns the accounting entry, as updateReserve does.
   */
  @Transactional
  ServiceOutcome<FolioAccountingEntry> updateContingency(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Change the owner of this folio.
   *
   * @param folio
   * @param entry containing the new owner key.
   */
  @Transactional
  ServiceOutcome<FolioEditEntry> updateOwner(FolioUser user, Folio folio, FolioRequestEntry entry);

  /**
   * Add read rights to this folio.
   *
   * @param folio
   * @param userKey
   */
  @Transactional
  ServiceOutcome<PermissionEntry> addReadRight(FolioUser user, Folio folio, String userKey);

  /**
   * Remove read rights from this folio.
   *
   * @param folio
   * @param userKey
   */
  @Transactional
  ServiceOutcome<PermissionEntry> removeReadRight(FolioUser user, Folio folio, String userKey);

  /**
   * Add write rights for this folio.
   *
   * @param folio
   * @param userKey
   */
  @Transactional
  ServiceOutcome<PermissionEntry> addWriteRight(FolioUser user, Folio folio, String userKey);

  /**
   * Remove write right from this folio.
   *
   * @param folio
   * @param userKey
   */
  @Transactional
  ServiceOutcome<PermissionEntry> removeWriteRight(FolioUser user, Folio folio, String userKey);

  /**
   * Change number of hours per day for start date and end date for current folio
   *
   * @param folio
   * @param workloadDay
   * @return
   */
  @Transactional
  ServiceOutcome<WorkingDaysEntry> updateHoursPerDay(FolioUser user, Folio folio, final WorkloadDayEntry workloadDay);

  /**
   * Marked transactional even though it reads, so it runs inside a transaction like the updates
   * around it.
   */
  @Transactional
  ServiceOutcome<WorkingDaysEntry> getNonWorkingDays(FolioUser user, Folio folio);

  @Transactional
  ServiceOutcome<WorkingDaysEntry> updateNwds(FolioUser user, Folio folio, FolioRequestEntry requestEntry);

  /**
   * Returns the working-days entry, as the other schedule settings do.
   */
  @Transactional
  ServiceOutcome<WorkingDaysEntry> updateWorkloadScheme(FolioUser user, Folio folio, FolioRequestEntry updateStartDate);

  /**
   * Returns the working-days entry, as the other schedule settings do.
   */
  @Transactional
  ServiceOutcome<WorkingDaysEntry> updateHolidayScheme(FolioUser user, Folio folio, FolioRequestEntry updateStartDate);

  /**
   * Update earned value field for folio
   *
   * @param folio
   * @param request
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> updateEarnedField(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Update filter name for folio
   *
   * @param folio
   * @param request
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> updateFilter(FolioUser user, Folio folio, FolioRequestEntry request);

  /**
   * Update currency for folio
   *
   * @param folio
   * @param requestEntry
   * @return
   */
  @Transactional
  ServiceOutcome<FolioEntry> updateCurrency(FolioUser user, Folio folio, FolioRequestEntry requestEntry);

  /**
   * Update budget value for folio
   *
   * @param user
   * @param folio
   * @param requestEntry
   * @return
   */
  @Transactional
  ServiceOutcome<FolioEntry> updateBudget(FolioUser user, Folio folio, FolioRequestEntry requestEntry);

  /**
   * Enable/disable synchronisation from hourly rates
   *
   * @param folio
   * @param synchroniseCostRatesToggle
   * @return
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateSynchronisation(final FolioUser user, final Folio folio, final boolean synchroniseCostRatesToggle);

  /**
   * Set cost rate mode. Static vs. Dated.
   *
   * @param folio
   * @param costRatesMode
   * @return
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateCostRatesMode(final FolioUser user, final Folio folio, final boolean costRatesMode);

  /**
   * The request entry carries the price table selection.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> setPriceTable(final FolioUser user, final Folio folio, final FolioRequestEntry request);

  /**
   * Transactional, whereas updateAccountsSynchronisation below is not.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateTempoSynchronisation(final FolioUser user, final Folio folio, final boolean synchroniseCostRatesToggle);

  ServiceOutcome<FolioRequestEntry> updateAccountsSynchronisation(final FolioUser user, final Folio folio, final boolean synchroniseAccountsToggle);

  /**
   * Returns the request entry, as the other synchronisation toggles do.
   */
  @Transactional
  ServiceOutcome<FolioRequestEntry> updateWithRevenue(final FolioUser user, final Folio folio, final boolean withRevenue);

  /**
   * Returns the scope entry, unlike updateWithRevenue.
   */
  @Transactional
  ServiceOutcome<ScopeEntry> updateWithEarned(final FolioUser user, final Folio folio, final boolean withEarned);

  /**
   * Set the ID of the board that defines the swimlanes for the linked board.
   *
   * @param folio
   * @param definingBoard
   * @return
   */
  @Transactional
  ServiceOutcome<FolioEditEntry> updateLinkedBoard(final FolioUser user, final Folio folio, final Long settingValue, Long definingBoard);

  /**
   * Set the task definition of done for the folio, this may be a status or label.
   *
   * @param folio
   * @param completionRule
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> updateCompletionRule(FolioUser user, Folio folio, FolioRequestEntry completionRule);

  /**
   * Add a progressively earned label to this folio.
   *
   * @param folio
   * @param label
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> addProgressivelyEarnedLabel(FolioUser user, Folio folio, LabelEntry label);

  /**
   * Delete an earned value label to this folio.
   *
   * @param folio
   * @param labelId
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> deleteProgressivelyEarnedLabel(FolioUser user, Folio folio, String labelId);

  /**
   * Capitalized-issues labels return the accounting entry, while progressively earned labels
   * return the scope entry.
   */
  @Transactional
  ServiceOutcome<FolioAccountingEntry> addCapitalizedIssuesLabel(FolioUser user, Folio folio, LabelEntry label);

  /**
   * The label is removed by its string id, not by a LabelEntry.
   */
  @Transactional
  ServiceOutcome<FolioAccountingEntry> deleteCapitalizedIssuesLabel(FolioUser user, Folio folio, String labelId);

  /**
   * Update the progressively earned setting on this folio
   *
   * @param folio
   * @param progressivelyEarnedToggle
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> saveProgressivelyEarned(FolioUser user, Folio folio, boolean progressivelyEarnedToggle);

  /**
   * Set the task progress calculation method for this folio.
   *
   * @param folio
   * @param taskProgressMethod
   * @return
   */
  @Transactional
  ServiceOutcome<ScopeEntry> saveTaskProgressMethod(FolioUser user, Folio folio, String taskProgressMethod);

  /**
   * Update number format for folio/
   *
   * @param folio
   * @param separator decimal separator
   * @return
   */
  @Transactional
  ServiceOutcome<FormatEntry> updateDecimalSeparator(FolioUser user, Folio folio, FormatType formatType, final char separator);

  /**
   * Update number format for folio/
   *
   * @param folio
   * @param separator grouping separator
   * @return
   */
  @Transactional
  ServiceOutcome<FormatEntry> updateGroupingSeparator(FolioUser user, Folio folio, FormatType formatType, final char separator);

  /**
   * Update dateFormat for folio/
   *
   * @param folio
   * @param dateFormat date format
   * @return
   */
  @Transactional
  ServiceOutcome<FormatEntry> updateDateFormat(FolioUser user, Folio folio, FormatType formatType, final String dateFormat);

  /**
   * Returns the whole CustomFieldGroup, not the single entry that was changed.
   */
  @Transactional
  ServiceOutcome<CustomFieldGroup> updateFolioCustomFieldValue(FolioUser user, Folio folio, final CustomFieldEntry customFieldEntry);

  /**
   * Reschedule all portfolio items by moving them forward or backward by a specified number of days.
   *
   * @param user   - User performing the operation
   * @param folio  - Folio to reschedule
   * @param request- Reschedule request with delta days and other options
   * @return Service outcome containing the reschedule result
   */
  @Transactional
  ServiceOutcome<FolioResource.FolioRescheduleResult> reschedule(FolioUser user, Folio folio,
      FolioResource.FolioRescheduleRequest request);

  /**
   * Preview reschedule operation without actually performing it.
   * Returns information about what would be changed.
   *
   * @param user   - User requesting the preview
   * @param folio  - Folio to preview reschedule for
   * @param request- Reschedule request with delta days
   * @return Service outcome containing preview information
   */
  ServiceOutcome<FolioResource.FolioReschedulePreviewEntry> previewReschedule(FolioUser user, Folio folio,
      FolioResource.FolioRescheduleRequest request);
}
