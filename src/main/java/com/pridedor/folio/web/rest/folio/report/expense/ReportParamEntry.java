/*
 * Holds the report parameters that a client sends and turns them into an ExpenditureSelection, a
 * clipped Period, a CostOrRevenue choice and a parameters block in a spreadsheet. getSelection
 * validates first and throws ServiceException when revenue is asked of a folio without revenue. It
 * then builds the selection, and as a side effect fillBaselines appends the current baselines to
 * the transient baselines list that getBaselines returns. The first element of types alone decides
 * revenue versus costs, while isActual looks at the whole list.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.poi.CellBuilder;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.team.api.role.TeamRole;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.joda.time.LocalDate;

@XmlRootElement
public class ReportParamEntry extends RestTemplate {

    /**
     * I18n key that validate translates with the user's I18n when a revenue report targets a folio
     * without revenue.
     */
    public static final String REPORT_PARAMS_CANNOT_INCLUDE_REVENUE = "kt.folio.error.report.params.requires.revenue";

    @XmlElement
    public String from;

    @XmlElement
    public String to;

    @XmlElement
    public GroupingFrequency frequency;

    @XmlElement
    public boolean hideSensibleData;

    /**
     * The list fields start empty, so contains and isEmpty calls work when the client omits them.
     */
    @XmlElement
    public List<ExpenditureCollectionType> types = Lists.newArrayList();

    @XmlElement
    public List<Long> folios = Lists.newArrayList();

    @XmlElement
    public List<String> categories = Lists.newArrayList();

    @XmlElement
    public List<Integer> roles = Lists.newArrayList();

    @XmlElement
    public List<String> expenseTypes = Lists.newArrayList();

    @XmlElement
    public CustomFieldFiltersEntry customFieldFilters;

    @XmlElement
    public String label;

    @XmlElement
    public AccountEntry account;

    @XmlElement
    public String chartDisplay;

    /**
     * Not serialized, and it is filled only by fillBaselines. Nothing clears it, so every call to
     * getSelection appends again.
     */
    @XmlTransient
    public List<Baseline> baselines = Lists.newArrayList();

    public ReportParamEntry() {
    }

    public boolean isActual() {
        // Actual reports end at the folio's last active date in getSelectedPeriod, and revenue
        // counts as actual here.
        return types.contains(ExpenditureCollectionType.ACTUAL) || types.contains(ExpenditureCollectionType.REVENUE);
    }

    public boolean isRevenue() {
        // Only the first type is checked. For example, [BUDGET, REVENUE] gives false here while
        // isActual gives true.
        return !types.isEmpty() && types.get(0).isRevenue();
    }

    public ExpenditureSelection getSelection(final FolioUser user, final IFolio folio, final BaselineDao baselineDao) {
        // Validation runs first, so no baseline is looked up or recorded for invalid parameters.
        checkReportParams(user, folio);
        return buildExpenditureSelection(folio, baselineDao);
    }

    protected ExpenditureSelection buildExpenditureSelection(final IFolio folio, final BaselineDao baselineDao) {
        // A blank label, a missing customFieldFilters and a missing account each become null.
        // Grouping by categories is switched on only when ACTUAL is among the types.
        final ExpenditureSelection expenditureSelection = ExpenditureSelection.expenditures()
                .noCache()
                .withCollectionTypeIn(types)
                .withCategoryIn(categories)
                .withExpenseTypeIn(expenseTypes)
                .withPositionTypeIn(roles)
                .withLabel(StringUtils.isBlank(label) ? null : label)
                .withCustomFieldFilters(customFieldFilters == null ? null : customFieldFilters.toModel())
                .withFrequency(frequency)
                .withFoliosIn(folios)
                .groupedByCategories(types.contains(ExpenditureCollectionType.ACTUAL))
                .withAccountKey(account != null ? account.value : null)
                .withCustomField(true);

        // Runs after the builder chain because it attaches baselines to the finished selection and
        // records them in baselines.
        fillBaselines(folio, baselineDao, expenditureSelection);

        return expenditureSelection;
    }

    public boolean canSeeActualData(final boolean canSeeSensibleData) {
        // && binds before ||, so this reads canSeeSensibleData || (isRevenue() &&
        // !hideSensibleData). For example, a caller without rights on a revenue report with
        // hideSensibleData false still gets true.
        return canSeeSensibleData || isRevenue() && !hideSensibleData;
    }

    public Period getSelectedPeriod(final IFolio folio, DateFormattingService datePickerHelper) {
        // The start is the later of the parsed from date and the folio start. The end is the
        // earlier of the parsed to date and either the last active date (actual reports) or the
        // folio end date, so the period never leaves the folio's range.
        final LocalDate start = DateUtils.latest(datePickerHelper.parseToDate(from), folio.getStartDate());
        final LocalDate end = DateUtils.earliest(datePickerHelper.parseToDate(to), isActual() ? folio.getLastActiveDate() : folio.getEndDate());
        return new Period(start, end);
    }

    public CostOrRevenue getCostsOrRevenue() {
        // The revenue choice follows isRevenue, so it too depends only on the first type.
        return isRevenue() ? CostOrRevenue.REVENUES : CostOrRevenue.COSTS;
    }

    public void exportToExcel(Row row, final CellStyleBuilder parametersHeaderStyle, final CommonI18nHelper labels,
                              final TempoTeamRoles roles) {
        // Writes label/value pairs in columns 0 and 1, starting at the row index of the given row.
        // i always holds the index of the next row to create.
        final Sheet reportParametersSheet = row.getSheet();

        int i = row.getRowNum();

        // The first row created reuses the given row's index.
        row = reportParametersSheet.createRow(i++);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FROM)).withStyle(parametersHeaderStyle).build();
        CellBuilder.aCell(row, 1).withValue(from).build();

        row = reportParametersSheet.createRow(i++);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.TO)).withStyle(parametersHeaderStyle).build();
        CellBuilder.aCell(row, 1).withValue(to).build();

        // After a section ends, the current row is left empty for the next section, so skipped
        // sections leave no blank lines.
        row = reportParametersSheet.createRow(i++);
        if (types != null && !types.isEmpty()) {
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOR)).withStyle(parametersHeaderStyle).build();
            for (ExpenditureCollectionType type : types) {
                // The FOR header sits only on the first row of the block, and each type is written
                // in column 1 on its own row.
                CellBuilder.aCell(row, 1).withValue(labels.getText(type.getKey())).build();
                row = reportParametersSheet.createRow(i++);
            }
        }

        if (frequency != null) {
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.DISPLAY_RESULTS_BY)).withStyle(parametersHeaderStyle).build();
            CellBuilder.aCell(row, 1).withValue(labels.getText(frequency.getKey())).build();
            row = reportParametersSheet.createRow(i++);
        }

        if (categories != null && !categories.isEmpty()) {
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.CATEGORIES)).withStyle(parametersHeaderStyle).build();
            for (String category : categories) {
                CellBuilder.aCell(row, 1).withValue(category).build();
                row = reportParametersSheet.createRow(i++);
            }
        }

        // The account row is always written, with an empty value when no account was chosen.
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.ACCOUNT)).withStyle(parametersHeaderStyle).build();
        CellBuilder.aCell(row, 1).withValue(account != null ? account.name : "").build();

        row = reportParametersSheet.createRow(i++);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.LABEL)).withStyle(parametersHeaderStyle).build();
        CellBuilder.aCell(row, 1).withValue(label).build();

        row = reportParametersSheet.createRow(i++);
        // Each custom field filter gets its own row, with the field name as the header.
        final Map<String, String> valueByCustomField = CustomFieldFiltersEntry.getDisplayValueByCustomFieldName(customFieldFilters);
        for (Map.Entry<String, String> entry : valueByCustomField.entrySet()) {
            final String customFieldName = entry.getKey();
            final String value = entry.getValue();
            CellBuilder.aCell(row, 0).withValue(customFieldName).withStyle(parametersHeaderStyle).build();
            CellBuilder.aCell(row, 1).withValue(value).build();
            row = reportParametersSheet.createRow(i++);
        }

        // this.roles holds the selected role ids, and the roles parameter is the TempoTeamRoles
        // lookup that shadows it.
        if (this.roles != null && !this.roles.isEmpty()) {
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.ROLES)).withStyle(parametersHeaderStyle).build();
            for (Integer roleId : this.roles) {
                final TeamRole role = roles.getTeamRoleAsParam(roleId);
                // Ids that resolve to no role are skipped without using up a row.
                if (role != null) {
                    CellBuilder.aCell(row, 1).withValue(role.getName()).build();
                    row = reportParametersSheet.createRow(i++);
                }
            }
        }

        // Like every list section, this leaves one created but empty row at the end.
        if (expenseTypes != null && !expenseTypes.isEmpty()) {
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.TYPES)).withStyle(parametersHeaderStyle).build();
            for (String expenseType : expenseTypes) {
                CellBuilder.aCell(row, 1).withValue(expenseType).build();
                row = reportParametersSheet.createRow(i++);
            }
        }
    }

    public Baseline[] getBaselines() {
        // Returns a new array, so changes to the array do not alter the list.
        return baselines.toArray(new Baseline[baselines.size()]);
    }

    protected void fillBaselines(final IFolio folio, final BaselineDao baselineDao,
                                 final ExpenditureSelection expenditureSelection) {
        // Baselines are looked up only for BUDGET and PLANNED, and only when the folio is a
        // concrete Folio. The selection receives the Maybe even when it is empty, but only a
        // defined baseline is added to the list.
        if (types.contains(ExpenditureCollectionType.BUDGET) && folio instanceof Folio) {
            final Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.BUDGET);
            expenditureSelection.withBaseline(ExpenditureCollectionType.BUDGET, currentBaseline);
            if (currentBaseline.isDefined()) baselines.add(currentBaseline.get());
        }
        if (types.contains(ExpenditureCollectionType.PLANNED) && folio instanceof Folio) {
            final Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), ExpenditureCollectionType.PLANNED);
            expenditureSelection.withBaseline(ExpenditureCollectionType.PLANNED, currentBaseline);
            if (currentBaseline.isDefined()) baselines.add(currentBaseline.get());
        }
    }

    private void checkReportParams(final FolioUser user, final IFolio folio) {
        // validate returns an empty collection on success, so hasAnyErrors is the only gate.
        final ErrorCollection errorCollection = validate(user, folio);
        if (errorCollection.hasAnyErrors()) {
            throw new ServiceException(errorCollection);
        }
    }

    private ErrorCollection validate(final FolioUser user, final IFolio folio) {
        // This is the only rule checked: a revenue report on a folio that has no revenue.
        if (!folio.isWithRevenue() && isRevenue()) {
            return ErrorCollectionUtils.anErrorMessage(user.getI18n().getText(REPORT_PARAMS_CANNOT_INCLUDE_REVENUE), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return new SimpleErrorCollection();
    }
}
