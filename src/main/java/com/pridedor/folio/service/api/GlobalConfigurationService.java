/*
 * Declares the service behind the global configuration pages. It has one getter for the whole
 * model, getters for single sections, and change methods that take the acting FolioUser plus a
 * request entry, id or plain value. Many change methods return a whole section entry rather than
 * the single changed item, so a caller can redraw that section from one result. Every method takes
 * the requesting user first and wraps its result in a Jira ServiceOutcome, which carries either
 * the value or an error collection. Most change methods carry Active Objects @Transactional so
 * their writes run inside a database transaction.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.currency.rest.CurrencyBean;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.config.CurrenciesConfigurationEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAdminsEntry;
import com.pridedor.folio.web.rest.folio.config.FolioOvertimeRulesEntry;
import com.pridedor.folio.web.rest.folio.config.FolioPermissionsEntry;
import com.pridedor.folio.web.rest.folio.config.FolioUserGroupEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.LabelEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.folio.web.rest.global.GlobalConfigurationEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;

import java.util.List;

public interface GlobalConfigurationService {

    String ALL_RULES = "";

    /**
     * Returns the complete configuration model in one entry; the section getters below serve
     * callers that need only accounting, formatting, admins, integration or user groups.
     */
    ServiceOutcome<GlobalConfigurationEntry> getFolioGlobalConfigModel(FolioUser user);

    ServiceOutcome<Folio> getDefaultFolio(FolioUser user);

    ServiceOutcome<FolioAccountingEntry> getDefaultAccounting(FolioUser user);

    ServiceOutcome<WorkingDaysEntry> getDefaultNwds(FolioUser user);

    ServiceOutcome<FormatEntry> getFormatting(FolioUser user);

    ServiceOutcome<List<FolioAdmin>> getSuperAdmins(FolioUser user);

    ServiceOutcome<List<FolioAdmin>> getCostRatesManagers(FolioUser user);

    ServiceOutcome<FolioPermissionsEntry> getFolioPermissions(FolioUser user);

    ServiceOutcome<AgileEntry> getIntegration(FolioUser user);

    /**
     * Filters overtime rules by a query string; the add, update and delete methods below return
     * the same FolioOvertimeRulesEntry, so a list shown after an edit has the same shape as a
     * search result.
     */
    ServiceOutcome<FolioOvertimeRulesEntry> findOvertimeRules(FolioUser user, String query);

    ServiceOutcome<FolioUserGroupEntry> getUserGroupList(FolioUser user);

    /**
     * Deprecated; the two methods below return the same CustomFieldGroup type and are the
     * non-deprecated ways to read custom fields.
     */
    @Deprecated
    ServiceOutcome<CustomFieldGroup> getFolioCustomFields(FolioUser user);

    ServiceOutcome<CustomFieldGroup> getFolioCustomFieldsWithDefaultDisplay(FolioUser user);

    ServiceOutcome<CustomFieldGroup> getFolioCustomFieldsWithUserDisplay(FolioUser user);

    /**
     * The find methods take a query and return a flat list of CustomFieldEntry, unlike the get
     * methods, which return the grouped CustomFieldGroup.
     */
    ServiceOutcome<List<CustomFieldEntry>> findFolioCustomFields(FolioUser user, String query);

    ServiceOutcome<List<CustomFieldEntry>> findFolioDynamicFields(FolioUser user, String query);

    ServiceOutcome<CustomFieldEntry> getDefaultRankingField(FolioUser user);

    /**
     * Adding, updating, converting and deleting a custom field each return the full
     * CustomFieldGroup rather than the one field, so the caller replaces its whole list after the
     * change.
     */
    @Transactional
    ServiceOutcome<CustomFieldGroup> addFolioCustomField(FolioUser user, CustomFieldEntry customField);

    @Transactional
    ServiceOutcome<CustomFieldGroup> updateFolioCustomField(FolioUser user, CustomFieldEntry customField);

    @Transactional
    ServiceOutcome<CustomFieldGroup> convertFolioCustomField(FolioUser user, CustomFieldEntry customField);

    @Transactional
    ServiceOutcome<CustomFieldGroup> deleteFolioCustomField(FolioUser user, Long id);

    @Transactional
    ServiceOutcome<FolioOvertimeRulesEntry> addOvertimeRule(FolioUser user, OTRuleEditEntry otRule);

    @Transactional
    ServiceOutcome<FolioOvertimeRulesEntry> updateOvertimeRule(FolioUser user, OTRuleEditEntry otRule);

    @Transactional
    ServiceOutcome<FolioOvertimeRulesEntry> deleteOvertimeRule(FolioUser user, Long id);

    /**
     * Admin and rates-table access are granted and revoked by user name strings and answer with a
     * FolioAdminsEntry, while getSuperAdmins and getCostRatesManagers read the same lists as
     * FolioAdmin objects.
     */
    @Transactional
    ServiceOutcome<FolioAdminsEntry> addSuperAdmins(FolioUser user, String username);

    @Transactional
    ServiceOutcome<FolioAdminsEntry> deleteSuperAdmins(FolioUser user, String adminName);

    @Transactional
    ServiceOutcome<FolioAdminsEntry> grantAccessToTheRatesTable(FolioUser user, String username);

    @Transactional
    ServiceOutcome<FolioAdminsEntry> deleteAccessToTheRatesTable(FolioUser user, String adminName);

    /**
     * Reserve, tolerance and contingency share the generic FolioRequestEntry as input and return a
     * FolioAccountingEntry, the same type getDefaultAccounting reads.
     */
    @Transactional
    ServiceOutcome<FolioAccountingEntry> updateReserve(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<FolioAccountingEntry> updateTolerance(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<FolioAccountingEntry> updateContingency(FolioUser user, FolioRequestEntry request);

    /**
     * Labels are added as a LabelEntry but removed by the plain label string.
     */
    @Transactional
    ServiceOutcome<FolioAccountingEntry> addCapitalizedIssuesLabel(FolioUser user, LabelEntry label);

    @Transactional
    ServiceOutcome<FolioAccountingEntry> deleteCapitalizedIssuesLabel(FolioUser user, String label);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateCompletionRule(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateDefaultCurrency(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateBudget(FolioUser user, FolioRequestEntry request);

    /**
     * The four working-time updates return a WorkingDaysEntry, the same type getDefaultNwds reads.
     */
    @Transactional
    ServiceOutcome<WorkingDaysEntry> updateWorkingDays(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<WorkingDaysEntry> updateNwds(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<WorkingDaysEntry> updateWorkloadScheme(FolioUser user, FolioRequestEntry request);

    @Transactional
    ServiceOutcome<WorkingDaysEntry> updateHolidayScheme(FolioUser user, FolioRequestEntry request);

    /**
     * These toggles take the new on/off state directly instead of a request entry.
     */
    @Transactional
    ServiceOutcome<FolioRequestEntry> updateSynchronisation(FolioUser user, boolean enabled);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateCostRatesMode(FolioUser user, boolean enabled);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateTempoSynchronisation(FolioUser user, boolean enabled);

    ServiceOutcome<FolioRequestEntry> updateAccountsSynchronisation(FolioUser user, boolean enabled);

    /**
     * Separators are single characters and the date format is a pattern string, each applied to
     * the FormatType passed in; the result is the FormatEntry that getFormatting also returns.
     */
    @Transactional
    ServiceOutcome<FormatEntry> updateDecimalSeparator(FolioUser user, FormatType type, char separator);

    @Transactional
    ServiceOutcome<FormatEntry> updateGroupingSeparator(FolioUser user, FormatType type, char separator);

    @Transactional
    ServiceOutcome<FormatEntry> updateDateFormat(FolioUser user, FormatType type, String dateFormat);

    /**
     * Sets the ranking field by its id; updateRankingSort below takes the same id plus the sort
     * direction.
     */
    @Transactional
    ServiceOutcome<CustomFieldGroup> updateRanking(FolioUser user, Long id);

    @Transactional
    ServiceOutcome<FolioRequestEntry> updateHidingPortfoliosWithNoVisibleFolios(FolioUser user, boolean hidingPortfoliosWithNoVisibleFolios);

    ServiceOutcome<Boolean> isHidingPortfoliosWithNoVisibleFolios(FolioUser user);

    @Transactional
    ServiceOutcome<CustomFieldGroup> updateRankingSort(FolioUser user, Long id, boolean orderAsc);

    /**
     * Fiscal year changes go through the accounting section, so they return a
     * FolioAccountingEntry.
     */
    @Transactional
    ServiceOutcome<FolioAccountingEntry> updateFiscalYear(FolioUser user, FolioRequestEntry request);

    ServiceOutcome<CurrenciesConfigurationEntry> getCurrencies(FolioUser user);

    /**
     * Create and update take a CurrencyBean while delete takes only the id; all three return the
     * full CurrenciesConfigurationEntry that getCurrencies reads.
     */
    @Transactional
    ServiceOutcome<CurrenciesConfigurationEntry> createCurrency(FolioUser user, CurrencyBean currencyBean);

    @Transactional
    ServiceOutcome<CurrenciesConfigurationEntry> deleteCurrency(FolioUser user, Long currencyId);

    @Transactional
    ServiceOutcome<CurrenciesConfigurationEntry> updateCurrency(FolioUser user, CurrencyBean currencyBean);

}
