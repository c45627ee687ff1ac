/*
 * Picks which custom-field definitions apply to an expenditure and converts values between stored
 * strings and REST entries, in both directions. Definitions come from CustomFieldDao, chosen by
 * expenditure kind and collection type; for a portfolio the results of its expanded folios are
 * concatenated. Stored strings become ValueEntry objects through buildValueEntry for display or
 * buildExportValueEntry for export, dispatching on the style name, with user and date work
 * delegated to the inherited userFactory and datePickerHelper. Posted CustomFieldEntry objects go
 * back to storage strings through convertCustomFieldValue(FolioUser, CustomFieldEntry) and
 * mapCustomFieldEntryToMap.
 */
package com.pridedor.folio.service.customfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comparator.AlphaNumericComparator;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.web.rest.DateValueEntry;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomFieldFactoryImpl extends AbstractFactory implements CustomFieldFactory {

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;

    /**
     * Any expenditure that is not an Expense, null included, is handled as a position.
     */
    @Override
    public List<CustomField> getCustomFields(Folio folio, Expenditure expenditure, ExpenditureCollectionType collectionType) {
        if (expenditure instanceof Expense) {
            return getCustomFieldsForExpenses(folio, collectionType);
        }
        return getCustomFieldsForPositions(folio, collectionType);
    }

    @Override
    public List<CustomField> getCustomFieldsForExpenses(IFolio folio, ExpenditureCollectionType collectionType) {
        // Any IFolio that is not a Folio is cast to Portfolio, so another implementation would
        // throw ClassCastException here.
        return folio instanceof Folio ? getCustomFieldsForExpenses((Folio) folio, collectionType) : getCustomFieldsForExpenses((Portfolio) folio, collectionType);
    }

    private List<CustomField> getCustomFieldsForExpenses(Folio folio, ExpenditureCollectionType collectionType) {
        // collectionType must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (collectionType) {
            case BUDGET:
            case ACTUAL:
                return customFieldDao.getCustomFieldsFor(folio, CustomFieldType.ACTUAL);
            case PLANNED:
            case REVENUE:
                return customFieldDao.getCustomFieldsFor(folio, CustomFieldType.REVENUE);
            // Any other collection type gets a new empty list rather than a query.
            default:
                return Lists.newArrayList();
        }
    }

    /**
     * Per-folio lists are concatenated in the order expand(false) returns the folios, with no
     * duplicates removed.
     */
    private List<CustomField> getCustomFieldsForExpenses(Portfolio portfolio, ExpenditureCollectionType collectionType) {
        List<CustomField> customFields = Lists.newArrayList();
        for (Folio folio : portfolio.expand(false)) {
            customFields.addAll(getCustomFieldsForExpenses(folio, collectionType));
        }
        return customFields;
    }

    @Override
    public List<CustomField> getCustomFieldsForPositions(IFolio folio, ExpenditureCollectionType collectionType) {
        return folio instanceof Folio ? getCustomFieldsForPositions((Folio) folio, collectionType) : getCustomFieldsForPositions((Portfolio) folio, collectionType);
    }

    /**
     * Same mapping as for expenses, except BUDGET and ACTUAL positions use TEAM fields instead of
     * ACTUAL fields.
     */
    private List<CustomField> getCustomFieldsForPositions(Folio folio, ExpenditureCollectionType collectionType) {
        switch (collectionType) {
            case BUDGET:
            case ACTUAL:
                return customFieldDao.getCustomFieldsFor(folio, CustomFieldType.TEAM);
            case PLANNED:
            case REVENUE:
                return customFieldDao.getCustomFieldsFor(folio, CustomFieldType.REVENUE);
            default:
                return Lists.newArrayList();
        }
    }

    private List<CustomField> getCustomFieldsForPositions(Portfolio portfolio, ExpenditureCollectionType collectionType) {
        List<CustomField> customFields = Lists.newArrayList();
        for (Folio folio : portfolio.expand(false)) {
            customFields.addAll(getCustomFieldsForPositions(folio, collectionType));
        }
        return customFields;
    }

    /**
     * The value is looked up by field id, and a blank or missing value makes buildValueEntry
     * return null. Optional fields are then dropped, but required ones are kept with a null value.
     * Example: required field A and optional field B with stored values {B: ""} gives one entry, A
     * with null.
     */
    @Override
    public List<CustomFieldEntry> getCustomFieldEntriesFor(FolioUser user, Expenditure<? extends Expenditure> expenditure, List<CustomField> customFields) {
        List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
        for (CustomField customField : customFields) {
            ValueEntry valueEntry = convertCustomFieldValue(user, customField.getStyle(), expenditure.getCustomFieldValues().get(customField.getId()));
            if (valueEntry == null && !customField.isRequired()) {
                continue;
            }
            customFieldEntries.add(CustomFieldEntry.fieldValue(customField.getId(), valueEntry));
        }
        return customFieldEntries;
    }

    @Override
    public List<CustomFieldEntry> getCustomFieldEntriesFor(FolioUser user, Folio folio, Expenditure<? extends Expenditure> expenditure, ExpenditureCollectionType expenditureCollectionType) {
        return getCustomFieldEntriesFor(user, expenditure, getCustomFields(folio, expenditure, expenditureCollectionType));
    }

    /**
     * Returns null rather than an empty list when the expenditure has no stored values at all.
     * Otherwise only fields with a non-blank value appear, labelled with the field name, and the
     * required flag is ignored.
     */
    @Override
    public List<CustomFieldEntry> getCustomFieldExportEntriesFor(FolioUser user, Folio folio, Expenditure<? extends Expenditure> expenditure, List<CustomField> customFields) {
        if (expenditure.getCustomFieldValues().isEmpty()) {
            return null;
        }
        List<CustomFieldEntry> customFieldEntries = Lists.newArrayList();
        for (CustomField customField : customFields) {
            ValueEntry valueEntry = convertCustomFieldExportValue(user, folio, customField.getStyle(), expenditure.getCustomFieldValues().get(customField.getId()));
            if (valueEntry != null) {
                customFieldEntries.add(CustomFieldEntry.fieldValue(customField.getId(), customField.getName(), valueEntry));
            }
        }
        return customFieldEntries;
    }

    @Override
    public ValueEntry convertCustomFieldValue(FolioUser user, String style, String value) {
        return buildValueEntry(user, style, value, null);
    }

    /**
     * Shows the option label when it has text and falls back to the option value otherwise.
     */
    @Override
    public String convertCustomFieldValueToDisplay(FolioUser user, CustomFieldStyle style, String value) {
        ValueEntry entry = convertCustomFieldValue(user, style.name(), value);
        if (entry == null) {
            return null;
        }
        OptionEntry optionEntry = entry.asOption();
        return StringUtils.isBlank(optionEntry.label) ? optionEntry.value : optionEntry.label;
    }

    /**
     * Each stored value is converted with the folio's export date format, so date options are
     * shown in that format. Blank values are skipped, and the order follows the set returned by
     * the DAO.
     */
    @Override
    public List<OptionEntry> getCustomFieldExistingValues(FolioUser user, Folio folio, Long customFieldId, CustomFieldType customFieldType, CustomFieldStyle customFieldStyle) {
        Set<String> existingValues = customFieldDao.getAllValues(customFieldId, customFieldType);
        List<OptionEntry> options = Lists.newArrayList();
        for (String existingValue : existingValues) {
            ValueEntry valueEntry = buildValueEntry(user, customFieldStyle.name(), existingValue, folio.getExportDateFormat());
            if (valueEntry != null) {
                options.add(valueEntry.asOption());
            }
        }
        return options;
    }

    /**
     * Passing a null date format makes date values go through datePickerHelper instead of a fixed
     * pattern.
     */
    @Override
    public List<ValueEntry> getCustomFieldExistingValues(FolioUser user, FolioCustomField customField) {
        Set<String> existingValues = folioCustomFieldDao.getAllValues(customField.getId());
        List<ValueEntry> options = Lists.newArrayList();
        for (String existingValue : existingValues) {
            ValueEntry valueEntry = buildValueEntry(user, customField.getFieldStyle().name(), existingValue, null);
            if (valueEntry != null) {
                options.add(valueEntry);
            }
        }
        return options;
    }

    @Override
    public ValueEntry convertCustomFieldExportValue(FolioUser user, Folio folio, String style, String value) {
        return buildExportValueEntry(user, folio, style, value);
    }

    /**
     * Normalises a posted entry into the string that is stored. Numbers become plain BigDecimal
     * text, so "1.5E3" becomes "1500", and dates become epoch milliseconds. Any exception, such as
     * a null or unknown style or an unparsable number, returns the raw value unchanged. A blank
     * value gives null, and so can an unparsable date.
     */
    @Override
    public String convertCustomFieldValue(FolioUser user, CustomFieldEntry customFieldEntry) {
        if (customFieldEntry == null || customFieldEntry.value == null || StringUtils.isBlank(customFieldEntry.value.value)) {
            return null;
        }
        try {
            switch (CustomFieldStyle.valueOf(customFieldEntry.style.name().toUpperCase())) {
                case AMOUNT:
                case NUMBER:
                    return new BigDecimal(customFieldEntry.value.value).toPlainString();
                case DATE:
                    return convertCustomFieldDateValue(customFieldEntry);
                default:
                    return customFieldEntry.value.value;
            }
        } catch (Exception ex) {
            return customFieldEntry.value.value;
        }
    }

    /**
     * For USER style the value is cast to UserEntry. If it is some other ValueEntry, the
     * ClassCastException is caught and the raw value is returned.
     */
    @Override
    public String getDisplayedValue(FolioUser user, CustomFieldEntry customFieldEntry) {
        if (customFieldEntry == null || customFieldEntry.value == null || StringUtils.isBlank(customFieldEntry.value.value)) {
            return null;
        }
        try {
            switch (CustomFieldStyle.valueOf(customFieldEntry.style.name().toUpperCase())) {
                case USER:
                    UserEntry userEntry = (UserEntry) customFieldEntry.value;
                    return userEntry.displayName;
                default:
                    return customFieldEntry.value.value;
            }
        } catch (Exception ex) {
            return customFieldEntry.value.value;
        }
    }

    /**
     * A null list gives an empty map. Entries that convert to null are left out, and a repeated id
     * keeps the later entry's value.
     */
    @Override
    public Map<Long, String> mapCustomFieldEntryToMap(FolioUser user, List<CustomFieldEntry> customFieldEntries) {
        Map<Long, String> customFieldValues = Maps.newHashMap();
        if (customFieldEntries != null) {
            for (CustomFieldEntry customFieldEntry : customFieldEntries) {
                String value = convertCustomFieldValue(user, customFieldEntry);
                if (value != null) {
                    customFieldValues.put(customFieldEntry.id, convertCustomFieldValue(user, customFieldEntry));
                }
            }
        }
        return customFieldValues;
    }

    /**
     * Works on a copy, so the argument is not changed. SELECT becomes TEXT with its options
     * cleared, and every other style becomes SELECT with options built from the values already
     * stored.
     */
    @Override
    public CustomField toggleTextFieldStyle(CustomField customField) {
        CustomField customFieldCopy = customField.copy();
        switch (customField.getFieldStyle()) {
            case SELECT:
                customFieldCopy.setStyle(CustomFieldStyle.TEXT.name());
                customFieldCopy.setOptions(null);
                break;
            default:
                customFieldCopy.setStyle(CustomFieldStyle.SELECT.name());
                setExistingValuesAsOptions(customFieldCopy);
                break;
        }
        return customFieldCopy;
    }

    /**
     * Changes the passed field in place. Stored values are sorted with AlphaNumericComparator
     * before being joined into one options string, so the option order is the same on every call.
     */
    @Override
    public void setExistingValuesAsOptions(CustomField customField) {
        List<String> options = Lists.newArrayList(customFieldDao.getAllValues(customField.getId(), customField.getType()));
        Collections.sort(options, new AlphaNumericComparator());
        customField.setOptions(CollectionUtils.listToPipeSeparatedString(options));
    }

    /**
     * Returns null for a blank value, which callers use to skip or flag the field. The style is
     * matched by upper-casing it. An unknown style makes valueOf throw IllegalArgumentException,
     * and a null style throws NullPointerException. Both are caught and yield a plain ValueEntry,
     * as does a failing user lookup.
     */
    private ValueEntry buildValueEntry(FolioUser user, String style, String value, String dateFormat) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            switch (CustomFieldStyle.valueOf(style.toUpperCase())) {
                case DATE:
                    return buildDateValue(value, dateFormat);
                case USER:
                    return userFactory.buildUserEntry(user, value);
                default:
                    return new ValueEntry(value);
            }
        } catch (Exception ex) {
            return new ValueEntry(value);
        }
    }

    /**
     * Like buildValueEntry, but AMOUNT and NUMBER values are formatted with the folio's export
     * grouping and decimal separators, and dates use the folio's export date format. A non-numeric
     * value under a number style makes BigDecimal throw NumberFormatException, which is caught,
     * and the raw value is exported unchanged.
     */
    private ValueEntry buildExportValueEntry(FolioUser user, Folio folio, String style, String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            switch (CustomFieldStyle.valueOf(style.toUpperCase())) {
                case AMOUNT:
                case NUMBER:
                    return new ValueEntry(NumberFormat.formatNumber(Locale.US, new BigDecimal(value), folio.getExportGroupingSeparator(), folio.getExportDecimalSeparator(), Integer.MIN_VALUE));
                case DATE:
                    return buildDateValue(value, folio.getExportDateFormat());
                case USER:
                    return userFactory.buildUserEntry(user, value);
                default:
                    return new ValueEntry(value);
            }
        } catch (Exception ex) {
            return new ValueEntry(value);
        }
    }

    /**
     * If DateUtils cannot parse the value, the raw string fills both parts of the entry. Otherwise
     * the date is formatted with the given pattern, or by datePickerHelper when the pattern is
     * null, and the stored value is kept as the second part. If the pattern is invalid,
     * SimpleDateFormat throws IllegalArgumentException, and an entry built from the epoch
     * milliseconds and the date-picker text is returned instead.
     */
    private DateValueEntry buildDateValue(String value, String dateFormat) {
        LocalDate date = DateUtils.parseToLocaleDateSafely(value);
        if (date != null) {
            try {
                String sDate = dateFormat != null ? new SimpleDateFormat(dateFormat).format(date.toDate()) : datePickerHelper.parseDateToString(date);
                return new DateValueEntry(sDate, value);
            } catch (Exception e) {
                return new DateValueEntry(String.valueOf(date.toDate().getTime()), datePickerHelper.parseDateToString(date));
            }
        }
        return new DateValueEntry(value, value);
    }

    /**
     * All-digit strings, by StringUtils.isNumeric, are parsed by DateUtils, and anything else,
     * including a leading minus sign, is parsed as date-picker text. Joda's LocalDate.toDate()
     * uses midnight in the JVM default time zone, so the stored milliseconds depend on that zone.
     * Returns null when no date is found.
     */
    private String convertCustomFieldDateValue(CustomFieldEntry customFieldEntry) {
        String dateValue = customFieldEntry.value.value;
        LocalDate date;
        if (StringUtils.isNumeric(dateValue)) {
            date = DateUtils.parseToLocaleDateSafely(dateValue);
        } else {
            date = datePickerHelper.parseToDate(dateValue);
        }
        return date != null ? String.valueOf(date.toDate().getTime()) : null;
    }

}
