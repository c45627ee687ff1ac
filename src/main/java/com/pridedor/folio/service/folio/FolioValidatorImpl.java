/*
 * Checks folio-related input and returns problems as an ErrorCollection: create and copy requests,
 * custom field names, admin entries, overtime rules, numeric settings, dates and saved filters.
 * Each error is keyed by a field context, carries VALIDATION_FAILED, and takes its text from the
 * acting user's I18n. Each method builds a fresh collection, so calls share no state beyond the
 * injected collaborators. The two validate overloads merge the single-field checks so that all
 * problems come back together. Existence checks go through JIRAService, UserRepository and the two
 * custom field DAOs. Date strings are checked and parsed through DateFormattingService.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.user.UserRepository;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioValidatorImpl extends AbstractLoggable implements FolioValidator {
    /**
     * Bounds for a folio period: validateFolioPeriod checks the start date against
     * EARLIEST_ALLOWED_START_DATE and the end date against LATEST_ALLOWED_END_DATE, and formats
     * the breached bound with datePickerHelper into the error message.
     */
    public static final LocalDate EARLIEST_ALLOWED_START_DATE = new LocalDate(2000, 1, 1);
    public static final LocalDate LATEST_ALLOWED_END_DATE = new LocalDate(2099, 12, 31);

    @Autowired
    private JIRAService jiraService;

    /**
     * Decides whether a date string is parseable and does the parsing. canBeParsed is consulted in
     * validateDate before parseToDate is called in validateFolioPeriod, so parseToDate only
     * receives strings that passed it.
     */
    @Autowired
    private DateFormattingService datePickerHelper;

    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private UserRepository userRepository;

    @Override
    public ErrorCollection validate(FolioUser owner, FolioRequestEntry requestEntry) {
        ErrorCollection errors = new SimpleErrorCollection();
        // No check short-circuits, so a request with a blank name and a negative reserve reports
        // both errors in one collection.
        errors.addErrorCollection(validateName(owner, requestEntry.name));
        errors.addErrorCollection(validateDescription(owner, requestEntry.description));
        errors.addErrorCollection(validateReserve(owner, requestEntry.reserve));
        errors.addErrorCollection(validateFolioPeriod(owner, requestEntry.startDate, requestEntry.endDate));
        errors.addErrorCollection(validateOwner(owner, requestEntry.ownerUserKey));
        return errors;
    }

    @Override
    public ErrorCollection validate(FolioUser owner, FolioResource.FolioCopyRequest requestEntry) {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorCollection(validateName(owner, requestEntry.name));
        errors.addErrorCollection(validateFolioPeriod(owner, requestEntry.startDate, requestEntry.endDate));
        return errors;
    }

    @Override
    public ErrorCollection validateName(FolioUser user, String name) {
        ErrorCollection errors = new SimpleErrorCollection();
        // isBlank covers null, empty and whitespace-only names, so the length check never sees
        // null. Exactly 255 characters pass, 256 fail, and 255 is passed as the message argument.
        if (StringUtils.isBlank(name)) {
            errors.addError("name", user.getI18n().getText("kt.folio.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (name.length() > 255) {
            errors.addError("name", user.getI18n().getText("kt.folio.error.name.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateStatus(FolioUser user, String statusId) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (StringUtils.isBlank(statusId)) {
            errors.addError("statuses", user.getI18n().getText("kt.folio.error.status.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            // A non-blank id passes only when jiraService resolves it to a status; both failures
            // use the "statuses" key.
            if (jiraService.getStatus(statusId) == null) {
                errors.addError("statuses", user.getI18n().getText("kt.folio.error.status.not.found"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        return errors;
    }


    @Override
    public ErrorCollection validateDescription(FolioUser user, String description) {
        ErrorCollection errors = new SimpleErrorCollection();
        // A null description is allowed. A 500-character description passes and one of 501
        // characters fails.
        if (description != null && description.length() > 500) {
            errors.addError("description", user.getI18n().getText("kt.folio.error.description.too.long", 500), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateReserve(FolioUser user, Double reserve) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Null is rejected as missing, while zero is accepted; only strictly negative values fail
        // the range check.
        if (reserve == null) {
            errors.addError("reserve", user.getI18n().getText("kt.folio.error.reserve.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (reserve < 0) {
            errors.addError("reserve", user.getI18n().getText("kt.folio.error.reserve.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateCustomFieldName(FolioUser user, CustomFieldEntry entry) {
        ErrorCollection errors = new SimpleErrorCollection();
        // The checks run in order, so the duplicate lookup is only reached for a non-blank name of
        // at most 255 characters. That lookup is scoped by the entry's folioId, type and id.
        if (StringUtils.isBlank(entry.name)) {
            errors.addError("customField", user.getI18n().getText("kt.folio.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (entry.name.length() > 255) {
            errors.addError("customField", user.getI18n().getText("kt.folio.error.name.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (customFieldDao.isDuplicate(entry.folioId, entry.name, entry.type, entry.id)) {
            errors.addError("customField", user.getI18n().getText("kt.cf.error.duplicate.name", entry.name), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateCustomFieldNamesForCopy(FolioUser user, Folio destination, List<CustomField> customFields) {
        ErrorCollection errors = new SimpleErrorCollection();
        for (CustomField customField : customFields) {
            // Each source field becomes an entry retargeted to the destination folio with its id
            // cleared, so the duplicate lookup runs against the destination with no existing id.
            CustomFieldEntry entry = CustomFieldEntry.entryFrom(customField);
            entry.folioId = destination.getId();
            entry.id = null;
            ErrorCollection fieldError = validateCustomFieldName(user, entry);
            if (fieldError.hasAnyErrors()) {
                // Errors are re-added as plain messages without their "customField" key, giving at
                // most one message per clashing field in customFields order. An empty list yields
                // an empty collection.
                for (String ctx : fieldError.getErrors().keySet()) {
                    errors.addErrorMessage(fieldError.getErrors().get(ctx));
                }
            }
        }
        return errors;
    }

    @Override
    public ErrorCollection validateContingency(FolioUser user, Double contingency) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (contingency == null) {
            errors.addError("contingency", user.getI18n().getText("kt.folio.error.contingency.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (contingency < 0 || contingency > 100) {
            errors.addError("contingency", user.getI18n().getText("kt.folio.error.contingency.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateClosedDate(FolioUser user, LocalDate closedDate) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (closedDate == null) {
            errors.addError("closedDate", user.getI18n().getText("kt.folio.error.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (closedDate.isAfter(TimeUtils.today())) {
            errors.addError("closedDate", user.getI18n().getText("kt.folio.error.closed.date.after"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateSeparator(FolioUser user, char separator, char OtherSeparator) {
        ErrorCollection errors = new SimpleErrorCollection();
        // This is plain char equality; for example, ',' against ',' fails and ',' against ';'
        // passes.
        if (separator == OtherSeparator) {
            errors.addError("separator", user.getI18n().getText("kt.folio.error.separator.must.differ"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateTolerance(FolioUser user, Double tolerance) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (tolerance == null) {
            errors.addError("tolerance", user.getI18n().getText("kt.folio.error.tolerance.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (tolerance < 0 || tolerance > 100) {
            errors.addError("tolerance", user.getI18n().getText("kt.folio.error.tolerance.inrange"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateOwner(FolioUser user, String owner) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Null and unknown keys produce the same "owner" message. An empty string is not null, so
        // it goes to the repository lookup.
        if (owner == null) {
            errors.addError("owner", user.getI18n().getText("kt.folio.error.no_owner"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            final boolean userExist = userRepository.getUserByKey(owner) !=null;
            if (!userExist) {
                errors.addError("owner", user.getI18n().getText("kt.folio.error.no_owner"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        return errors;
    }

    @Override
    public ErrorCollection validateFolioAdmin(FolioUser user, List<FolioAdmin> admins, String adminKey, boolean canRead, boolean canWrite) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Blank or unknown keys fail here, and the admin list is then not scanned at all.
        if (StringUtils.isBlank(adminKey) || userRepository.getUserByKey(adminKey) == null) {
            errors.addError("admins", user.getI18n().getText("kt.jira.user.notfound"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (!errors.hasAnyErrors()) {
            // only the first admin entry with the given key is checked
            for (FolioAdmin folioAdmin : admins) {
                if (folioAdmin.getUserKey().equals(adminKey)) {
                    // For the matching entry, a match on either flag is an error. For example, an
                    // entry with read true and write false, checked against canRead false and
                    // canWrite false, fails because the write flags match. Only an entry differing
                    // in both flags passes.
                    if (folioAdmin.canRead() == canRead || folioAdmin.canWrite() == canWrite) {
                        errors.addError("admins", user.getI18n().getText("kt.folio.error.admin.duplicate"), ErrorCollection.Reason.VALIDATION_FAILED);
                    }
                    return errors;
                }
            }
        }
        return errors;
    }

    @Override
    public ErrorCollection validateEarnedField(FolioUser user, String fieldId) {
        ErrorCollection errors = new SimpleErrorCollection();
        // A blank id means no earned field and passes. "key" and "timeoriginalestimate" pass
        // without a lookup. Any other id must resolve as a custom field through jiraService.
        if (!StringUtils.isBlank(fieldId) && !fieldId.equals("key") && !fieldId.equals("timeoriginalestimate")) {
            if (jiraService.getCustomField(fieldId) == null) {
                errors.addError("earnedField", user.getI18n().getText("kt.folio.error.earned.field.not.found"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        return errors;
    }

    @Override
    public ErrorCollection validateFilter(FolioUser user, Long savedFilterId) {
        ErrorCollection errors = new SimpleErrorCollection();

        // The stages are ordered as null, then existence, then fetching the filter as this user.
        // Errors from that fetch are copied with their own keys rather than "filterId".
        if (savedFilterId == null) {
            errors.addError("filterId", user.getI18n().getText("kt.folio.error.filter.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (!jiraService.savedFilterExist(savedFilterId)) {
            errors.addError("filterId", user.getI18n().getText("kt.folio.error.filter.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else {
            ServiceOutcome<IssueFilter> savedFilterOutcome = jiraService.getSavedFilter(user, savedFilterId);
            if (!savedFilterOutcome.isValid()) {
                errors.addErrorCollection(savedFilterOutcome.getErrorCollection());
            }
        }
        return errors;
    }

    @Override
    public ErrorCollection validateHoursPerDay(FolioUser user, Double hoursPerDay) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (hoursPerDay == null) {
            errors.addError("hoursPerDay", user.getI18n().getText("kt.folio.error.hoursperday.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (hoursPerDay < 0) {
            errors.addError("hoursPerDay", user.getI18n().getText("kt.folio.error.hoursperday.mustbe.positive"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (hoursPerDay > 24) {
            errors.addError("hoursPerDay", user.getI18n().getText("kt.folio.error.hoursperday.lower.then24"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateDateFormat(FolioUser user, String format) {
        ErrorCollection errors = new SimpleErrorCollection();
        // The parse attempt runs even after the blank error. A whitespace-only string such as " "
        // is a valid SimpleDateFormat pattern, so it gets only the required error. Null throws
        // NullPointerException and maps to the required text. A pattern with an unknown letter
        // such as "q" throws IllegalArgumentException and is reported as invalid.
        if (StringUtils.isBlank(format)) {
            errors.addError("dateFormat", user.getI18n().getText("kt.folio.error.dateformat.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        try {
            new SimpleDateFormat(format);
        } catch (NullPointerException e) {
            errors.addError("dateFormat", user.getI18n().getText("kt.folio.error.dateformat.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } catch (IllegalArgumentException e) {
            errors.addError("dateFormat", user.getI18n().getText("kt.folio.error.dateformat.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateFolioPeriod(FolioUser user, String start, String end) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Each date is validated under its own key, and the end-date errors are folded into
        // startDateErrors so one hasAnyErrors call covers both. Parsing only happens when both
        // strings passed validateDate.
        ErrorCollection startDateErrors = validateDate(user, start, "startDate");
        ErrorCollection endDateErrors = validateDate(user, end, "endDate");
        startDateErrors.addErrorCollection(endDateErrors);
        errors.addErrorCollection(startDateErrors);
        if (!startDateErrors.hasAnyErrors()) {
            LocalDate startDate = datePickerHelper.parseToDate(start);
            LocalDate endDate = datePickerHelper.parseToDate(end);
            // isAfter is strict, so a one-day period with equal dates passes. A reversed period
            // marks both the startDate and endDate fields.
            if (startDate.isAfter(endDate)) {
                errors.addError("startDate", user.getI18n().getText("kt.folio.error.startdate.after"), ErrorCollection.Reason.VALIDATION_FAILED);
                errors.addError("endDate", user.getI18n().getText("kt.folio.error.enddate.before"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
            // The bound checks run independently of the order check, so a reversed period can also
            // collect too-early or too-late errors.
            if (!DateUtils.afterOrEquals(EARLIEST_ALLOWED_START_DATE, startDate)) {
                errors.addError("startDate", user.getI18n().getText("kt.folio.error.startdate.too.early", datePickerHelper.parseDateToString(EARLIEST_ALLOWED_START_DATE)), ErrorCollection.Reason.VALIDATION_FAILED);
            }
            if (!DateUtils.beforeOrEquals(LATEST_ALLOWED_END_DATE, endDate)) {
                errors.addError("endDate", user.getI18n().getText("kt.folio.error.enddate.too.late", datePickerHelper.parseDateToString(LATEST_ALLOWED_END_DATE)), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }

        return errors;
    }

    @Override
    public ErrorCollection validateRule(FolioUser user, OTRuleEditEntry request) {
        ErrorCollection errors = new SimpleErrorCollection();
        // The rule name follows the same blank and 255-character rules as a folio name.
        if (StringUtils.isBlank(request.name)) {
            errors.addError("name", user.getI18n().getText("kt.rule.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (request.name.length() > 255) {
            errors.addError("name", user.getI18n().getText("kt.folio.error.name.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        // Null or below-zero regularHours and coefficient values fail, and zero passes. compareTo
        // ignores scale, so 0.00 counts as zero.
        if (request.regularHours == null) {
            errors.addError("hours", user.getI18n().getText("kt.rule.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (request.regularHours.compareTo(BigDecimal.ZERO) < 0) {
            errors.addError("hours", user.getI18n().getText("kt.rule.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (request.coefficient == null) {
            errors.addError("coefficient", user.getI18n().getText("kt.rule.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (request.coefficient.compareTo(BigDecimal.ZERO) < 0) {
            errors.addError("coefficient", user.getI18n().getText("kt.rule.error.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    @Override
    public ErrorCollection validateFolioCustomField(FolioUser user, Long folioId, CustomFieldEntry entry) {
        ErrorCollection errors = new SimpleErrorCollection();
        // This mirrors validateCustomFieldName, but with its own required-name text. The duplicate
        // lookup goes through folioCustomFieldDao, with folioId taken from the parameter and not
        // from the entry, and with no field type.
        if (StringUtils.isBlank(entry.name)) {
            errors.addError("customField", user.getI18n().getText("kt.folio.configure.custom.fields.name.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (entry.name.length() > 255) {
            errors.addError("customField", user.getI18n().getText("kt.folio.error.name.too.long", 255), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (folioCustomFieldDao.isDuplicate(folioId, entry.name, entry.id)) {
            errors.addError("customField", user.getI18n().getText("kt.cf.error.duplicate.name", entry.name), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return errors;
    }

    private ErrorCollection validateDate(FolioUser user, String date, String context) {
        ErrorCollection startDateErrors = new SimpleErrorCollection();
        if (StringUtils.isBlank(date)) {
            // The message key is derived from the context: "startDate" gives
            // "kt.folio.error.startdate.required" and "endDate" gives
            // "kt.folio.error.enddate.required". An unparseable date gets today's date, formatted
            // by datePickerHelper, as its message argument.
            startDateErrors.addError(context, user.getI18n().getText("kt.folio.error." + context.toLowerCase() + ".required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (!datePickerHelper.canBeParsed(date)) {
            startDateErrors.addError(context, user.getI18n().getText("kt.folio.error.invalid.date", datePickerHelper.parseDateToString(TimeUtils.today())), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return startDateErrors;
    }
}
