/*
 * Declares the contract for checking folio input, such as folio requests, copy requests, custom
 * fields, overtime rules and single settings. Every method takes the acting FolioUser first and
 * returns a Jira ErrorCollection. The string constants fall into two groups: short context
 * identifiers such as "name" or "tolerance", and dotted message keys with the "kt." prefix.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;

import java.util.List;

import org.joda.time.LocalDate;

public interface FolioValidator {

    /**
     * These *_ERROR_CONTEXT values are plain identifiers, not message keys. Two of them hold the
     * same text, so a context string alone does not tell a folio name error from a rule name
     * error.
     */
    String FOLIO_NAME_ERROR_CONTEXT = "name";
    String FOLIO_RESERVE_ERROR_CONTEXT = "reserve";
    String FOLIO_TOLERANCE_ERROR_CONTEXT = "tolerance";
    String FOLIO_CONTINGENCY_ERROR_CONTEXT = "contingency";
    String FOLIO_CLOSED_DATE_ERROR_CONTEXT = "closedDate";
    String FOLIO_START_DATE_ERROR_CONTEXT = "startDate";
    String FOLIO_END_DATE_ERROR_CONTEXT = "endDate";
    String FOLIO_OWNER_ERROR_CONTEXT = "owner";
    String FOLIO_ADMIN_ERROR_CONTEXT = "admins";
    String FOLIO_FILTER_ERROR_CONTEXT = "filterId";
    String FOLIO_EARNED_FIELD_ERROR_CONTEXT = "earnedField";
    String FOLIO_DESCRIPTION_ERROR_CONTEXT = "description";
    String FOLIO_STATUS_ERROR_CONTEXT = "statuses";
    String FOLIO_HOURS_PER_DAY_ERROR_CONTEXT = "hoursPerDay";
    String FOLIO_DATE_FORMAT_ERROR_CONTEXT = "dateFormat";
    String FOLIO_SEPARATOR_ERROR_CONTEXT = "separator";
    /**
     * Holds the same "name" value as FOLIO_NAME_ERROR_CONTEXT.
     */
    String OT_NAME_ERROR_CONTEXT = "name";
    String OT_HOURS_ERROR_CONTEXT = "hours";
    String OT_COEFFICIENT_ERROR_CONTEXT = "coefficient";
    String FOLIO_CF_ERROR_CONTEXT = "customField";
    String TEAM_ERROR_CONTEXT = "externalTeam";
    String COMMITMENT_ERROR_CONTEXT = "commitment";
    /**
     * From here on each constant is a message key, and several constants share one key. Changing
     * the text behind a shared key changes it for every constant that uses that key.
     */
    String FOLIO_NAME_REQUIRED = "kt.folio.error.name.required";
    String FOLIO_NAME_TOO_LONG = "kt.folio.error.name.too.long";
    String FOLIO_DESCRIPTION_TOO_LONG = "kt.folio.error.description.too.long";
    String RESERVE_REQUIRED = "kt.folio.error.reserve.required";
    String RESERVE_MUST_BE_POSITIVE = "kt.folio.error.reserve.inrange";
    /**
     * Holds the same key as FOLIO_NAME_REQUIRED, so a missing custom field value shows the same
     * text as a missing folio name.
     */
    String CF_REQUIRED = "kt.folio.error.name.required";
    String TOLERANCE_REQUIRED = "kt.folio.error.tolerance.required";
    String TOLERANCE_OUT_OFF_RANGE = "kt.folio.error.tolerance.inrange";
    String CONTINGENCY_REQUIRED = "kt.folio.error.contingency.required";
    /**
     * Uses the general "date.required" key rather than one naming the closed date.
     */
    String CLOSED_DATE_REQUIRED = "kt.folio.error.date.required";
    String CLOSED_DATE_AFTER = "kt.folio.error.closed.date.after";
    String CONTINGENCY_OUT_OFF_RANGE = "kt.folio.error.contingency.inrange";
    String START_DATE_REQUIRED = "kt.folio.error.startdate.required";
    String START_DATE_TOO_EARLY = "kt.folio.error.startdate.too.early";
    String START_DATE_AFTER = "kt.folio.error.startdate.after";
    String END_DATE_REQUIRED = "kt.folio.error.enddate.required";
    String END_DATE_BEFORE = "kt.folio.error.enddate.before";
    String END_DATE_TOO_LATE = "kt.folio.error.enddate.too.late";
    String INVALID_DATE = "kt.folio.error.invalid.date";
    String FOLIO_OWNER_REQUIRED = "kt.folio.error.no_owner";
    /**
     * The only key here with the "kt.jira." prefix rather than "kt.folio." or another feature
     * prefix.
     */
    String FOLIO_ADMIN_NOT_FOUND = "kt.jira.user.notfound";
    String FOLIO_ADMIN_DUPLICATE = "kt.folio.error.admin.duplicate";
    String EARNED_FIELD_NOT_FOUND = "kt.folio.error.earned.field.not.found";
    String STATUS_ID_REQUIRED = "kt.folio.error.status.required";
    String STATUS_NOT_FOUND = "kt.folio.error.status.not.found";
    String HOURS_PER_DAY_REQUIRED = "kt.folio.error.hoursperday.required";
    String HOURS_PER_DAY_MUST_BE_POSITIVE = "kt.folio.error.hoursperday.mustbe.positive";
    String HOURS_PER_DAY_LOWER_24 = "kt.folio.error.hoursperday.lower.then24";
    String SEPARATOR_ARE_SAME = "kt.folio.error.separator.must.differ";
    String DATE_FORMAT_REQUIRED = "kt.folio.error.dateformat.required";
    String INVALID_DATE_FORMAT_REQUIRED = "kt.folio.error.dateformat.invalid";
    String FOLIO_CUSTOM_FIELD_NAME_REQUIRED = "kt.folio.configure.custom.fields.name.required";
    /**
     * FOLIO_NAME_TOO_LONG, this constant and OT_NAME_TOO_LONG all hold
     * "kt.folio.error.name.too.long".
     */
    String FOLIO_CUSTOM_FIELD_NAME_TOO_LONG = "kt.folio.error.name.too.long";
    String FOLIO_CUSTOM_FIELD_ERROR_DUPLICATE_ENTRY = "kt.cf.error.duplicate.name";
    String OT_NAME_REQUIRED = "kt.rule.error.name.required";
    String OT_NAME_TOO_LONG = "kt.folio.error.name.too.long";

    /**
     * Two overloads: this one takes a full FolioRequestEntry, and the next takes the copy request
     * type nested in FolioResource.
     */
    ErrorCollection validate(FolioUser user, FolioRequestEntry entry);
    ErrorCollection validate(FolioUser user, FolioResource.FolioCopyRequest entry);
    ErrorCollection validateName(FolioUser user,String name);
    ErrorCollection validateReserve(FolioUser user, Double reserve);
    ErrorCollection validateCustomFieldName(FolioUser user, CustomFieldEntry customFieldEntry);
    /**
     * Takes both the folio being copied and a list of CustomField models, unlike
     * validateCustomFieldName, which takes a single REST CustomFieldEntry.
     */
    ErrorCollection validateCustomFieldNamesForCopy(FolioUser user, Folio copiedEntry, List<CustomField> customFieldList);
    ErrorCollection validateTolerance(FolioUser user, Double toleranceEntry);
    ErrorCollection validateDateFormat(FolioUser user, String dateFormat);
    /**
     * Takes the start and closed dates as raw strings. validateClosedDate, by contrast, receives
     * an already typed joda LocalDate.
     */
    ErrorCollection validateFolioPeriod(FolioUser user, String startDateStr, String closedDateStr);
    ErrorCollection validateOwner(FolioUser user, String owner);
    /**
     * The owner name is passed with the admin list so that the admins can be checked against it.
     * The two boolean flags are passed through unchanged, and what they change is set by the
     * implementation.
     */
    ErrorCollection validateFolioAdmin(FolioUser user, List<FolioAdmin> admin, String owner, boolean present, boolean uiFlag);
    ErrorCollection validateFilter(FolioUser user, Long filterId);
    ErrorCollection validateEarnedField(FolioUser user, String earnedFieldId);
    ErrorCollection validateDescription(FolioUser user, String description);
    ErrorCollection validateStatus(FolioUser user, String status);
    ErrorCollection validateHoursPerDay(FolioUser user, Double hoursPerDay);
    ErrorCollection validateContingency(FolioUser user, Double contingency);
    ErrorCollection validateClosedDate(FolioUser user, LocalDate closedDate);
    /**
     * Takes two chars, the separator under check and a reference separator, matching the
     * SEPARATOR_ARE_SAME message key.
     */
    ErrorCollection validateSeparator(FolioUser user, char separator, char referenceSeparator);
    ErrorCollection validateRule(FolioUser user, OTRuleEditEntry entry);
    /**
     * Adds a Long id to the CustomFieldEntry, so this check has an existing identifier available,
     * which validateCustomFieldName does not receive.
     */
    ErrorCollection validateFolioCustomField(FolioUser user, Long id, CustomFieldEntry entry);
}
