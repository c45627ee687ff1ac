/*
 * Turns parsed expenditure import rows into expense or position records through the expense
 * service, and counts each row as imported or rejected in the shared stats entry.
 * getAvailableFields lists the mappable columns, setImportRowField fills custom-field columns
 * itself and passes every other column to the parent, and createImportRow numbers rows from one.
 * addExpense and addPosition build edit entries from a row, including recurrence, reporter, wage
 * and allocation, then call the service as user.sudo(). Either an invalid outcome or a thrown
 * exception rejects the row and returns null. An allocation weight is the row's explicit weight
 * or, failing that, one computed from its effort by the folio service.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.budget.BudgetFactory;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.importexport.fields.CustomImportField;
import com.pridedor.folio.service.importexport.fields.FieldFactoryImpl;
import com.pridedor.folio.service.importexport.fields.ImportFieldType;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.ExpenditureImportRow;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.cost.MaxWorkLoadEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.folio.web.rest.folio.imports.MappedEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Subclasses call addExpense or addPosition once per row; the protected converters below can also
 * be reused to build worked-hours, wage and allocation entries.
 */
public abstract class AbstractExpenseBasedFolioImporter extends AbstractImporter {

  @Autowired
  protected BudgetFactory budgetFactory;

  /**
   * Receives every expense and position creation made by this importer.
   */
  @Autowired
  protected ExpenseService expenseService;

  /**
   * Used only to turn an effort in hours into an allocation weight.
   */
  @Autowired
  private FolioService folioService;

  @Autowired
  private WorkloadService workloadService;

  @Autowired
  private HolidayService holidayService;

  /**
   * Converts raw custom-field column text into a ValueEntry for the field's style.
   */
  @Autowired
  private CustomFieldFactory customFieldFactory;

  /**
   * The returned list keeps the order of the additions below, and the outcome is always ok; folio
   * is not read, so every folio gets the same standard fields, and no custom fields are added
   * here.
   */
  @Override
  public ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio) {
    List<FieldEntry> fields = Lists.newArrayList();

    fields.add(FieldFactoryImpl.buildCategoryField(user));
    fields.add(FieldFactoryImpl.buildTypeField(user));
    fields.add(FieldFactoryImpl.buildNameField(user));
    fields.add(FieldFactoryImpl.buildAccountField(user));
    fields.add(FieldFactoryImpl.buildDescriptionField(user));
    fields.add(FieldFactoryImpl.buildMemberField(user));
    fields.add(FieldFactoryImpl.buildFrequencyField(user));
    fields.add(FieldFactoryImpl.buildAmountField(user));
    fields.add(FieldFactoryImpl.buildExpenseCurrencyField(user));
    fields.add(FieldFactoryImpl.buildAmortizedField(user));
    fields.add(FieldFactoryImpl.buildStartDateField(user));
    fields.add(FieldFactoryImpl.buildEndDateField(user));
    fields.add(FieldFactoryImpl.buildIntervalField(user));
    fields.add(FieldFactoryImpl.buildOccurrenceField(user));
    fields.add(FieldFactoryImpl.buildRecurrenceOnField(user));
    fields.add(FieldFactoryImpl.buildRecurrenceByField(user));
    fields.add(FieldFactoryImpl.buildReporterField(user));
    fields.add(FieldFactoryImpl.buildLabelsField(user));

    return ServiceOutcomeImpl.ok(fields);
  }

  /**
   * Returns the created expense after counting the row as imported; on an invalid service outcome
   * or any exception the row is rejected with the error message and null is returned, so callers
   * must check for null.
   */
  protected Expense addExpense(FolioUser user, Folio folio, ExpenditureImportRow row, ImportStatsEntry stats) {
    try {
      ExpenseEntry entry = new ExpenseEditEntry(user.getI18n());
      RecurrenceEntry recurrenceEntry = new RecurrenceEntry();
      // Frequency and recurrence-by are wrapped as localized enum entries, and dates are
      // reformatted to strings by datePickerHelper before they reach the service.
      recurrenceEntry.frequency = LocalizedEnumEntry.create(row.getFrequency());
      recurrenceEntry.startDate = datePickerHelper.parseDateToString(row.getStartDate());
      recurrenceEntry.endDate = datePickerHelper.parseDateToString(row.getEndDate());
      recurrenceEntry.recurrenceOn = row.getRecurrenceOn();
      recurrenceEntry.recurrenceBy = LocalizedEnumEntry.create(row.getRecurrenceBy());
      recurrenceEntry.occurrences = row.getOccurrences();
      recurrenceEntry.interval = row.getInterval();

      entry.name = row.getName();
      entry.actual = row.isActual();
      entry.revenue = row.isRevenue();
      entry.setAmount(row.getAmount());
      entry.currencyCode = row.getExpenseCurrency();
      entry.reporter = toReporterEntry(user, row);
      entry.description = row.getDescription();
      entry.amortized = row.isAmortized();
      entry.recurrence = recurrenceEntry;
      entry.customFieldValues = row.getCustomFieldValues();
      entry.labels = row.getLabels();

      // An account is attached only when the row names one; otherwise the entry keeps its default.
      if (row.getAccount() != null) {
        entry.account = AccountEntry.createAccountEntry(row.getAccount(), null, null);
      }

      // A null, empty or whitespace-only type such as "   " falls back to the localized
      // "kt.folio.no.type" text, so the service always gets a non-blank type.
      String type = StringUtils.isBlank(row.getType()) ? user.getI18n().getText("kt.folio.no.type") : row.getType();
      ServiceOutcome<Expense> expense =
          expenseService.addExpense(user.sudo(), folio, ExpenseCategory.valuesOf(row.getCategory()), type, entry);

      if (!expense.isValid()) {
        row.rejected(stats, retrieveErrorMessage(expense.getErrorCollection()));
        return null;
      }
      row.imported(stats);
      return expense.getReturnedValue();
    } catch (Exception e) {
      row.rejected(stats, retrieveErrorMessage(e));
      return null;
    }
  }

  /**
   * Follows the same outcome pattern as addExpense: the created position on success, otherwise a
   * rejected row and null.
   */
  protected Position addPosition(FolioUser user, Folio folio, ExpenditureImportRow row, ImportStatsEntry stats,
      TempoTeamRoles roles) {
    try {
      PositionEditEntry entry = new PositionEditEntry(user.getI18n());
      // The row's type selects the team role. If getTeamRole returns null, role.getName() throws,
      // and the catch below turns that into a rejected row.
      TeamRole role = roles.getTeamRole(row.getType());

      // One position per imported row.
      entry.times = 1;
      entry.actual = row.isActual();
      entry.revenue = row.isRevenue();
      entry.name = row.getName();
      entry.type = role.getName();
      entry.teamRoleId = role.getId();
      entry.description = row.getDescription();
      // The member string is passed as both arguments of UserEntry.create.
      entry.setMember(UserEntry.create(row.getMember(), row.getMember()));
      entry.reporter = toReporterEntry(user, row);
      // Each position gets exactly one wage and one allocation, both starting at the row's start
      // date.
      entry.setWages(Lists.newArrayList(toWageEntry(user, folio, row)));
      entry.setAllocations(Lists.newArrayList(toAllocationEntry(user, folio, row)));
      entry.customFieldValues = row.getCustomFieldValues();
      entry.labels = row.getLabels();

      if (row.getAccount() != null) {
        entry.account = AccountEntry.createAccountEntry(row.getAccount(), null, null);
      }

      ServiceOutcome<Position> position = expenseService.addPosition(user.sudo(), folio, entry);

      if (!position.isValid()) {
        row.rejected(stats, retrieveErrorMessage(position.getErrorCollection()));
        return null;
      }
      row.imported(stats);
      return position.getReturnedValue();
    } catch (Exception e) {
      row.rejected(stats, retrieveErrorMessage(e));
      return null;
    }
  }

  /**
   * Copies worked and overtime hours with the row's date range and reporter.
   */
  protected WorkedHoursEntry toWorkedHoursEntry(FolioUser user, ExpenditureImportRow row) {
    WorkedHoursEntry entry = new WorkedHoursEntry();
    entry.setEffort(row.getWorkedHours());
    entry.setOtEffort(row.getOtWorkedHours());
    entry.startDate = datePickerHelper.parseDateToString(row.getStartDate());
    entry.endDate = datePickerHelper.parseDateToString(row.getEndDate());
    entry.reporter = toReporterEntry(user, row);

    return entry;
  }

  /**
   * Only the start date and the wage are set; no end date is given.
   */
  protected WageEntry toWageEntry(FolioUser user, Folio folio, ExpenditureImportRow row) {
    WageEntry entry = new WageEntry();
    entry.startDate = datePickerHelper.parseDateToString(row.getStartDate());
    entry.setWage(row.getWage());
    return entry;
  }

  /**
   * Uses the row's member as the user key and passes no holiday or workload scheme id.
   */
  protected AllocationEntry toAllocationEntry(FolioUser user, Folio folio, ExpenditureImportRow row) {
    return toAllocationEntry(user, folio, row, row.getMember(), null, null);
  }

  protected AllocationEntry toAllocationEntry(FolioUser user, Folio folio, ExpenditureImportRow row, String userKey,
      Integer holidaySchemeId, Integer workloadSchemeId) {
    AllocationEntry entry = new AllocationEntry();
    entry.startDate = datePickerHelper.parseDateToString(row.getStartDate());
    entry.endDate = datePickerHelper.parseDateToString(row.getEndDate());
    // The workload scheme id comes before the holiday scheme id here, matching
    // getAllocationPercentage's parameter order rather than this method's.
    entry.weight = getAllocationPercentage(user, folio, row, entry.startDate, entry.endDate, userKey, workloadSchemeId,
        holidaySchemeId);
    return entry;
  }

  /**
   * Precedence is explicit weight, then effort, then null. For example, weight 50 with effort 10
   * returns 50 and ignores the effort. Effort alone is converted to hours and passed as a double,
   * with the date strings and scheme ids, to computeWorkloadWeight.
   */
  private BigDecimal getAllocationPercentage(FolioUser user, Folio folio, ExpenditureImportRow row, String startDate,
      String endDate, String userKey, Integer workloadSchemeId, Integer holidaySchemeId) {
    if (row.getWeight() != null) {
      return row.getWeight();
    }

    if (row.getEffort() != null) {
      // Can work only with Weight or Effort, giving preference to explicit weight
      ServiceOutcome<MaxWorkLoadEntry> workloadWeight = folioService.computeWorkloadWeight(user, folio, userKey,
          workloadSchemeId, holidaySchemeId, startDate, endDate, row.getEffortInHours().doubleValue());
      // An outcome without a returned value leaves the weight null, and the outcome's errors are
      // not reported.
      MaxWorkLoadEntry maxWorkLoadEntry = workloadWeight.getReturnedValue();
      return maxWorkLoadEntry != null ? maxWorkLoadEntry.weight : null;
    }

    return null;
  }

  protected UserEntry toReporterEntry(FolioUser user, ExpenditureImportRow row) {
    return toReporterEntry(user, row.getReporter());
  }

  /**
   * A null reporter falls back to the importing user. Any other string, even an empty one, is used
   * as both arguments of UserEntry.create.
   */
  protected UserEntry toReporterEntry(FolioUser user, String reporter) {
    return reporter != null ? UserEntry.create(reporter, reporter) : UserEntry.create(user);
  }

  /**
   * Returns null without a lookup for a null id, and null when the holiday service outcome is
   * invalid.
   */
  protected HolidaySchemeEntry getHolidaySchemeEntry(Integer holidaySchemeId) {
    if (holidaySchemeId == null)
      return null;
    ServiceOutcome<HolidayScheme> holidayScheme = holidayService.getHolidayScheme(holidaySchemeId);

    return holidayScheme.isValid() ? new HolidaySchemeEntry(holidayScheme.getReturnedValue(), false) : null;
  }

  /**
   * Returns null for a null id or when the workload service finds no scheme.
   */
  protected WorkloadSchemeEntry getWorkloadSchemeEntry(Integer workloadSchemeId) {
    if (workloadSchemeId == null)
      return null;
    WorkloadScheme workloadScheme = workloadService.getScheme(workloadSchemeId);

    return workloadScheme != null ? new WorkloadSchemeEntry(workloadScheme, false) : null;
  }

  /**
   * Custom-field columns are converted with the mapping's format entry, turned into a ValueEntry
   * by style and appended to the row's custom field values. The style is upper-cased to match
   * CustomFieldStyle constant names, so an unknown style makes valueOf throw out of this method.
   * The cast relies on rows coming from createImportRow.
   */
  @Override
  protected void setImportRowField(FolioUser user, Folio folio, ImportMappedEntry importMappedEntry, ImportRow row,
      MappedEntry field, String colValue, ImportFieldType fieldType) throws Exception {
    if (fieldType instanceof CustomImportField) {
      CustomImportField cf = (CustomImportField) fieldType;
      String rawValue = cf.convert(colValue, importMappedEntry.formatEntry);
      ValueEntry value = customFieldFactory.convertCustomFieldValue(user, cf.getStyle(), rawValue);
      ((ExpenditureImportRow) row)
          .addCustomFieldValues(CustomFieldEntry.entryFrom(cf.getId(), folio.getId(),
              CustomFieldStyle.valueOf(cf.getStyle().toUpperCase()), null, null, value, cf.getType(), cf.isRequired()));
    } else {
      super.setImportRowField(user, folio, importMappedEntry, row, field, colValue, fieldType);
    }
  }

  /**
   * A lineIndex of 0 becomes row number 1.
   */
  @Override
  protected ExpenditureImportRow createImportRow(int lineIndex) {
    return new ExpenditureImportRow(lineIndex + 1);
  }
}
