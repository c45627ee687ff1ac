/*
 * Resolves an import column id to the ImportFieldType that validates and converts that column's
 * cell text, and builds the labelled column entries offered for import. Built-in ids are looked up
 * in the static FIELD_TYPES map, which returns the single type instance held by an ImportFieldEnum
 * constant. Any other id is read as a numeric custom field id, loaded through customFieldDao and
 * wrapped in a new Custom* type chosen by the field's style. The static build* methods pair a
 * built-in id with a label from the user's i18n, and each id they emit is a key in FIELD_TYPES, so
 * getFieldType can resolve it.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring creates and injects this bean; an instance made with new would have a null
 * customFieldDao, and custom field ids would then fail.
 */
@Service
public class FieldFactoryImpl implements FieldFactory {
    /**
     * Used only for ids that are not found in FIELD_TYPES.
     */
    @Autowired
    private CustomFieldDao customFieldDao;

    /**
     * Each id is used both as a FIELD_TYPES key and as the FieldEntry id from the matching
     * builder, so changing a value changes both at once and keeps them paired.
     */
    public static final String EFFORT_FIELD = "effort";
    public static final String RECURRENCE_BY_FIELD = "recurrenceBy";
    public static final String TYPE_FIELD = "type";
    public static final String CATEGORY_FIELD = "category";
    public static final String ACCOUNT_FIELD = "account";
    public static final String WORKED_HOURS_FIELD = "workedHours";
    public static final String OT_WORKED_HOURS_FIELD = "otWorkedHours";
    public static final String DESCRIPTION_FIELD = "description";
    public static final String FREQUENCY_FIELD = "frequency";
    public static final String REPORTER_FIELD = "reporter";
    public static final String AMOUNT_FIELD = "amount";
    public static final String REQUIRED_AMOUNT_FIELD = "requiredAmount";
    public static final String WAGE_FIELD = "wage";
    public static final String WEIGHT_FIELD = "weight";
    public static final String START_DATE_FIELD = "startDate";
    public static final String END_DATE_FIELD = "endDate";
    public static final String ACTUAL_FIELD = "actual";
    public static final String REVENUE_FIELD = "revenue";
    public static final String AMORTIZED_FIELD = "amortized";
    public static final String MEMBER_FIELD = "member";
    public static final String RECURRENCE_ON_FIELD = "recurrenceOn";
    public static final String INTERVAL_FIELD = "interval";
    public static final String OCCURRENCE_FIELD = "occurrences";
    public static final String NAME_FIELD = "name";
    public static final String LABELS_FIELD = "labels";
    public static final String ISSUE_FIELD = "issue";
    public static final String SYNCH_FIELD = "synchedWithJIRA";
    public static final String OT_RULE_FIELD = "otRule";
    public static final String WORKLOAD_SCHEME_ID_FIELD = "workloadSchemeId";
    public static final String HOLIDAY_SCHEME_ID_FIELD = "holidaySchemeId";
    public static final String CURRENCY_FIELD = "currency";
    public static final String EXPENSE_CURRENCY_FIELD = "expenseCurrency";
    public static final String MAIN_CURRENCY_FIELD = "sourceCurrency";
    public static final String TARGET_CURRENCY_FIELD = "targetCurrency";
    public static final String EFFECTIVE_DATE_FIELD = "effectiveDate";
    public static final String USERNAME_FIELD = "username";
    public static final String ROLENAME_FIELD = "rolename";

    // @formatter:off
    private static Map<String, ImportFieldEnum> FIELD_TYPES = new HashMap<String, ImportFieldEnum>() {{
        // Several ids share one enum constant and therefore one type instance: startDate, endDate
        // and effectiveDate all map to DATE, and four ids map to BOOLEAN.
        put(EFFORT_FIELD, ImportFieldEnum.EFFORT);
        put(RECURRENCE_BY_FIELD, ImportFieldEnum.RECURRENCE_BY);
        put(TYPE_FIELD, ImportFieldEnum.TYPE);
        put(CATEGORY_FIELD, ImportFieldEnum.CATEGORY);
        put(WORKED_HOURS_FIELD, ImportFieldEnum.WORKED_HOURS);
        put(OT_WORKED_HOURS_FIELD, ImportFieldEnum.OT_WORKED_HOURS);
        put(ACCOUNT_FIELD, ImportFieldEnum.ACCOUNT);
        put(DESCRIPTION_FIELD, ImportFieldEnum.DESCRIPTION);
        put(FREQUENCY_FIELD, ImportFieldEnum.FREQUENCY);
        put(REPORTER_FIELD, ImportFieldEnum.REPORTER);
        // amount and wage both map to plain DECIMAL, while requiredAmount maps to the
        // REQUIRED_DECIMAL variant.
        put(AMOUNT_FIELD, ImportFieldEnum.DECIMAL);
        put(REQUIRED_AMOUNT_FIELD, ImportFieldEnum.REQUIRED_DECIMAL);
        put(WAGE_FIELD, ImportFieldEnum.DECIMAL);
        put(WEIGHT_FIELD, ImportFieldEnum.WEIGHT);
        put(START_DATE_FIELD, ImportFieldEnum.DATE);
        put(END_DATE_FIELD, ImportFieldEnum.DATE);
        put(ACTUAL_FIELD, ImportFieldEnum.BOOLEAN);
        put(REVENUE_FIELD, ImportFieldEnum.BOOLEAN);
        put(AMORTIZED_FIELD, ImportFieldEnum.BOOLEAN);
        put(MEMBER_FIELD, ImportFieldEnum.MEMBER);
        put(RECURRENCE_ON_FIELD, ImportFieldEnum.RECURRENCE_ON);
        put(INTERVAL_FIELD, ImportFieldEnum.INTERVAL);
        put(OCCURRENCE_FIELD, ImportFieldEnum.OCCURRENCE);
        put(NAME_FIELD, ImportFieldEnum.NAME);
        put(LABELS_FIELD, ImportFieldEnum.LABELS);
        put(SYNCH_FIELD, ImportFieldEnum.BOOLEAN);
        put(OT_RULE_FIELD, ImportFieldEnum.OT_RULE);
        put(HOLIDAY_SCHEME_ID_FIELD, ImportFieldEnum.HOLIDAY_SCHEME);
        put(WORKLOAD_SCHEME_ID_FIELD, ImportFieldEnum.WORKLOAD_SCHEME);
        // currency, sourceCurrency and targetCurrency share CURRENCY, which ImportFieldEnum marks
        // required; expenseCurrency maps to EXPENSE_CURRENCY, which is not marked required.
        put(CURRENCY_FIELD, ImportFieldEnum.CURRENCY);
        put(MAIN_CURRENCY_FIELD, ImportFieldEnum.CURRENCY);
        put(TARGET_CURRENCY_FIELD, ImportFieldEnum.CURRENCY);
        put(EFFECTIVE_DATE_FIELD, ImportFieldEnum.DATE);
        put(USERNAME_FIELD, ImportFieldEnum.USERNAME);
        put(ROLENAME_FIELD, ImportFieldEnum.ROLENAME);
        put(EXPENSE_CURRENCY_FIELD, ImportFieldEnum.EXPENSE_CURRENCY);
        put(ISSUE_FIELD, ImportFieldEnum.ISSUE);
    }};
    // @formatter:on


    @Override
    public ImportFieldType getFieldType(String fieldId) {
        // The built-in map is checked first, so a built-in id never reaches the custom field
        // lookup.
        ImportFieldEnum field = FIELD_TYPES.get(fieldId);
        if (field != null) {
            return field.getTypeInstance();
        } else {
            // The id is taken as a custom field id: "42" becomes 42L, while blank or non-numeric
            // text such as "name2" becomes null before the dao is asked.
            CustomField customField = customFieldDao.getCustomField(parseTOLongSafely(fieldId));
            if (customField != null) {
                // The stored style is upper-cased to match the enum constant names, e.g. "select"
                // becomes SELECT; Enum.valueOf throws IllegalArgumentException for a name with no
                // constant.
                CustomFieldStyle style = CustomFieldStyle.valueOf(customField.getStyle().toUpperCase());

                // Unlike built-in types, every call creates a new Custom* instance bound to the
                // fetched CustomField, and any style not listed here is handled as text.
                switch (style) {
                    case DATE:
                        return new CustomDate(customField);
                    case AMOUNT:
                        return new CustomAmount(customField);
                    case NUMBER:
                        return new CustomNumber(customField);
                    case SELECT:
                        return new CustomSelect(customField);
                    case USER:
                        return new CustomUser(customField);
                    default:
                        return new CustomText(customField);
                }
            }
        }

        // Reached when the id is neither built in nor resolves to a custom field, so callers must
        // handle null.
        return null;
    }

    /**
     * Each builder returns the column id with its label in the given user's language; user and its
     * i18n must be non-null.
     */
    public static FieldEntry buildEffortField(FolioUser user) {
        return new FieldEntry(EFFORT_FIELD, user.getI18n().getText("kt.folio.effort"));
    }

    public static FieldEntry buildRecurrenceByField(FolioUser user) {
        return new FieldEntry(RECURRENCE_BY_FIELD, user.getI18n().getText("kt.folio.repeat.by"));
    }

    public static FieldEntry buildTypeField(FolioUser user) {
        return new FieldEntry(TYPE_FIELD, user.getI18n().getText("kt.folio.type"));
    }

    public static FieldEntry buildCategoryField(FolioUser user) {
        return new FieldEntry(CATEGORY_FIELD, user.getI18n().getText("kt.folio.category"));
    }

    public static FieldEntry buildAccountField(FolioUser user) {
        return new FieldEntry(ACCOUNT_FIELD, user.getI18n().getText("kt.folio.account"));
    }

    public static FieldEntry buildWorkedHours(FolioUser user) {
        return new FieldEntry(WORKED_HOURS_FIELD, user.getI18n().getText("kt.folio.workedhours"));
    }

    public static FieldEntry buildOtWorkedHours(FolioUser user) {
        return new FieldEntry(OT_WORKED_HOURS_FIELD, user.getI18n().getText("kt.folio.ot.hours"));
    }

    public static FieldEntry buildDescriptionField(FolioUser user) {
        return new FieldEntry(DESCRIPTION_FIELD, user.getI18n().getText("kt.folio.description"));
    }

    public static FieldEntry buildFrequencyField(FolioUser user) {
        return new FieldEntry(FREQUENCY_FIELD, user.getI18n().getText("kt.folio.frequency"));
    }

    public static FieldEntry buildAmountField(FolioUser user) {
        return new FieldEntry(AMOUNT_FIELD, user.getI18n().getText("kt.folio.amount"));
    }

    public static FieldEntry buildCurrencyField(FolioUser user) {
        return new FieldEntry(CURRENCY_FIELD, user.getI18n().getText("kt.folio.currency"));
    }

    /**
     * Uses the same label key as buildCurrencyField, so both columns show the same text but carry
     * different ids and resolve to different types.
     */
    public static FieldEntry buildExpenseCurrencyField(FolioUser user) {
        return new FieldEntry(EXPENSE_CURRENCY_FIELD, user.getI18n().getText("kt.folio.currency"));
    }

    public static FieldEntry buildWageField(FolioUser user) {
        return new FieldEntry(WAGE_FIELD, user.getI18n().getText("kt.folio.wage"));
    }

    public static FieldEntry buildReporterField(FolioUser user) {
        return new FieldEntry(REPORTER_FIELD, user.getI18n().getText("kt.folio.reporter"));
    }

    public static FieldEntry buildSynchWithJira(FolioUser user) {
        return new FieldEntry(SYNCH_FIELD, user.getI18n().getText("kt.folio.synch.with.jira"));
    }

    public static FieldEntry buildOtRule(FolioUser user) {
        return new FieldEntry(OT_RULE_FIELD, user.getI18n().getText("kt.folio.ot.rule"));
    }

    public static FieldEntry buildWorkloadSchemeIdField(FolioUser user) {
        return new FieldEntry(WORKLOAD_SCHEME_ID_FIELD, user.getI18n().getText("kt.folio.workload.scheme.id"));
    }

    public static FieldEntry buildHolidaySchemeIdField(FolioUser user) {
        return new FieldEntry(HOLIDAY_SCHEME_ID_FIELD, user.getI18n().getText("kt.folio.holiday.scheme.id"));
    }

    /**
     * The weight column is labelled with the allocation text key.
     */
    public static FieldEntry buildWeightField(FolioUser user) {
        return new FieldEntry(WEIGHT_FIELD, user.getI18n().getText("kt.folio.allocation"));
    }

    public static FieldEntry buildStartDateField(FolioUser user) {
        return new FieldEntry(START_DATE_FIELD, user.getI18n().getText("kt.folio.startdate"));
    }

    public static FieldEntry buildEndDateField(FolioUser user) {
        return new FieldEntry(END_DATE_FIELD, user.getI18n().getText("kt.folio.enddate"));
    }

    public static FieldEntry buildAmortizedField(FolioUser user) {
        return new FieldEntry(AMORTIZED_FIELD, user.getI18n().getText("kt.folio.amortized"));
    }

    public static FieldEntry buildMemberField(FolioUser user) {
        return new FieldEntry(MEMBER_FIELD, user.getI18n().getText("kt.folio.member"));
    }

    public static FieldEntry buildRecurrenceOnField(FolioUser user) {
        return new FieldEntry(RECURRENCE_ON_FIELD, user.getI18n().getText("kt.folio.repeat.on"));
    }

    public static FieldEntry buildIntervalField(FolioUser user) {
        return new FieldEntry(INTERVAL_FIELD, user.getI18n().getText("kt.folio.interval"));
    }

    public static FieldEntry buildOccurrenceField(FolioUser user) {
        return new FieldEntry(OCCURRENCE_FIELD, user.getI18n().getText("kt.folio.occurrences"));
    }

    public static FieldEntry buildNameField(FolioUser user) {
        return new FieldEntry(NAME_FIELD, user.getI18n().getText("kt.folio.name.label"));
    }

    public static FieldEntry buildLabelsField(FolioUser user) {
        return new FieldEntry(LABELS_FIELD, user.getI18n().getText("kt.folio.labels"));
    }

    public static FieldEntry buildIssueField(FolioUser user) {
        return new FieldEntry(ISSUE_FIELD, user.getI18n().getText("kt.folio.issue"));
    }

    /**
     * Returns null for blank input and for any text Long.valueOf rejects, e.g. "12a", or
     * "99999999999999999999", which is beyond the long range.
     */
    private Long parseTOLongSafely(String id) {
        if (StringUtils.isBlank(id)) return null;
        try {
            return Long.valueOf(id);
        } catch (Exception ex) {
            return null;
        }
    }
}
