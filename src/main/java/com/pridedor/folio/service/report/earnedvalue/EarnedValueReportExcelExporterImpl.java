/*
 * Builds the earned value sheet of an Excel workbook. Two header rows group the planned, actual
 * and earned columns, and each report period then gets its own block of rows. Within a period,
 * position entries grouped by role are written first under a consulting or salary heading,
 * followed by every expense category that has entries. Planned and actual entries for the same
 * role or type start on the same row and walk down shared rows, side by side. The helpers write
 * from a given row and return nothing, so callers find the next free row from the sheet's last row
 * number.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportPeriodEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportExpenseEntry;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.poi.CellBuilder.aCell;
import static com.pridedor.folio.model.poi.CellStyleBuilder.aStyle;
import static com.pridedor.folio.model.poi.FontBuilder.aFont;
import static com.pridedor.folio.service.i18n.labels.Labels.AMOUNT;
import static com.pridedor.folio.service.i18n.labels.Labels.CATEGORY;
import static com.pridedor.folio.service.i18n.labels.Labels.CONSULTING;
import static com.pridedor.folio.service.i18n.labels.Labels.EFFORT;
import static com.pridedor.folio.service.i18n.labels.Labels.FROM;
import static com.pridedor.folio.service.i18n.labels.Labels.NAME;
import static com.pridedor.folio.service.i18n.labels.Labels.OVERTIME;
import static com.pridedor.folio.service.i18n.labels.Labels.PLANNED;
import static com.pridedor.folio.service.i18n.labels.Labels.SALARY;
import static com.pridedor.folio.service.i18n.labels.Labels.TO;
import static com.pridedor.folio.service.i18n.labels.Labels.TYPE;
import static com.pridedor.folio.service.i18n.labels.Labels.WAGE;
import static com.pridedor.folio.util.CollectionUtils.COLLATOR;

@Service
public class EarnedValueReportExcelExporterImpl
        extends AbstractExcelReportExporter<EarnedValueReportParametersEntry, EarnedValueReportEntry>
        implements EarnedValueReportExcelExporter {
    /**
     * Counts columns 0 to 13, from the from-date column through the earned value column, and
     * bounds the autosize loop at the end of exportReport.
     */
    private static final int NUMBER_OF_COLUMNS = 14;

    /**
     * First columns of the planned and actual groups: planned is name, wage, effort and amount in
     * columns 4 to 7, while actual adds an overtime column and fills 8 to 12.
     */
    private static final int BUDGET_FIRST_COLUMN = 4;
    private static final int ACTUAL_FIRST_COLUMN = 8;
    private static final int EARNED_COLUMN = 13;

    /**
     * Column positions of the fixed leading cells that are repeated on every data row;
     * EARNED_VALUE_COLUMN holds the same index, 13, as EARNED_COLUMN.
     */
    public static final int FROM_COLUMN = 0;
    public static final int TO_COLUMN = 1;
    public static final int CATEGORY_COLUMN = 2;
    public static final int TYPE_COLUMN = 3;
    public static final int EARNED_VALUE_COLUMN = 13;

    @Override
    public void exportReport(FolioUser user, IFolio iFolio, EarnedValueReportParametersEntry params,
                             EarnedValueReportEntry reportData, Workbook workbook, boolean canSeeSensibleData, TempoTeamRoles roles) {
        CommonI18nHelper labels = getI18nHelper(user, iFolio);
        // Only the first requested type decides revenue mode, so params.types must hold at least
        // one element or get(0) throws; in revenue mode the actual columns show individual entries
        // even without the sensitive data right.
        boolean isBasedRevenue = params.types.get(0).isRevenue();
        boolean canSeeActualData = canSeeSensibleData || isBasedRevenue;
        Sheet mainSheet = workbook.createSheet(labels.get(Labels.EARNED_REPORT));

        // headers
        CellStyleBuilder firstHeaderStyle = aStyle(workbook).withFont(aFont(workbook).bold().ofSize(14)).withAlignmentCenter();
        // Row 0 carries the group headings and row 1 the per-column headings, so data begins at
        // row 2.
        Row headerRow = mainSheet.createRow(0);
        aCell(headerRow, BUDGET_FIRST_COLUMN).withValue(labels.get(PLANNED)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, ACTUAL_FIRST_COLUMN).withValue(labels.get(Labels.ACTUAL)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, EARNED_COLUMN).withValue(labels.get(Labels.EARNED)).withStyle(firstHeaderStyle).build();

        CellStyleBuilder secondHeaderStyle = aStyle(workbook).withFont(aFont(workbook).bold().ofSize(12)).withAlignmentCenter();
        Row subHeaderRow = mainSheet.createRow(1);
        aCell(subHeaderRow, FROM_COLUMN).withValue(labels.get(FROM)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, TO_COLUMN).withValue(labels.get(TO)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, CATEGORY_COLUMN).withValue(labels.get(CATEGORY)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, TYPE_COLUMN).withValue(labels.get(TYPE)).withStyle(secondHeaderStyle).build();
        //budget
        aCell(subHeaderRow, 4).withValue(labels.get(NAME)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 5).withValue(labels.get(WAGE)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 6).withValue(labels.get(EFFORT)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 7).withValue(labels.get(AMOUNT)).withStyle(secondHeaderStyle).build();
        //actual
        aCell(subHeaderRow, 8).withValue(labels.get(NAME)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 9).withValue(labels.get(WAGE)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 10).withValue(labels.get(EFFORT)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 11).withValue(labels.get(OVERTIME)).withStyle(secondHeaderStyle).build();
        aCell(subHeaderRow, 12).withValue(labels.get(AMOUNT)).withStyle(secondHeaderStyle).build();

        aCell(subHeaderRow, EARNED_VALUE_COLUMN).withValue(labels.get(AMOUNT)).withStyle(secondHeaderStyle).build();

        // merged region for headers
        mainSheet.addMergedRegion(new CellRangeAddress(0, 0, BUDGET_FIRST_COLUMN, BUDGET_FIRST_COLUMN + 3));
        mainSheet.addMergedRegion(new CellRangeAddress(0, 0, ACTUAL_FIRST_COLUMN, ACTUAL_FIRST_COLUMN + 3));

        int currentPeriodRowIndex = 2;
        for (EarnedValueReportPeriodEntry periodEntry : reportData.getPeriods()) {
            Row periodRow = mainSheet.createRow(currentPeriodRowIndex);
            // Period bounds arrive as display strings and are parsed back into dates so the cells
            // hold real dates with the date format.
            LocalDate from = datePickerHelper.parseToDate(periodEntry.displayFrom);
            LocalDate to = datePickerHelper.parseToDate(periodEntry.displayTo);

            aCell(periodRow, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
            aCell(periodRow, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();

            aCell(periodRow, EARNED_VALUE_COLUMN).withValue(periodEntry.getEarnedValue()).withStyle(amountFormat());

            // The first block of a period goes on the period row itself, beside its dates and
            // earned value.
            Row categoryRow = periodRow;
            Map<Integer, Set<ReportExpenseEntry>> budgetPositionEntries = Maps.newHashMap();
            Map<Integer, Set<ReportExpenseEntry>> actualPositionEntries = Maps.newHashMap();
            // Only roles listed in params.roles are looked at, and a role is kept for a side only
            // when that side's expenses exist and have entries for it; a null planned or actual
            // expense object just leaves its map empty.
            for (Integer roleId : params.roles) {
                if (periodEntry.getPlannedExpenses() != null && !periodEntry.getPlannedExpenses().getPositionEntries(roleId).isEmpty()) {
                    budgetPositionEntries.put(roleId, periodEntry.getPlannedExpenses().getPositionEntries(roleId));
                }
                if (periodEntry.getActualExpenses() != null && !periodEntry.getActualExpenses().getPositionEntries(roleId).isEmpty()) {
                    actualPositionEntries.put(roleId, periodEntry.getActualExpenses().getPositionEntries(roleId));
                }
            }
            // Records whether positions or a category took the period row, so the first expense
            // category reuses it only when no positions were written.
            boolean categoryRowUsed = false;
            if (!budgetPositionEntries.isEmpty() || !actualPositionEntries.isEmpty()) {
                categoryRowUsed = true;
                // Positions are labelled consulting for revenue reports and salary otherwise;
                // planned positions always show per-entry detail, while actual ones depend on
                // canSeeActualData.
                writeCategoryPositions(from, to, labels.get(params.isRevenue() ? CONSULTING : SALARY), mainSheet,
                        categoryRow, budgetPositionEntries, actualPositionEntries, canSeeActualData, roles);
            }
            // Categories are visited in enum declaration order, and their expense types are
            // filtered the same way as roles, by params.expenseTypes and non-empty entries per
            // side.
            for (ExpenseCategory expenseCategory : ExpenseCategory.values()) {
                Map<String, Set<ReportExpenseEntry>> budgetExpenseEntries = Maps.newHashMap();
                Map<String, Set<ReportExpenseEntry>> actualExpenseEntries = Maps.newHashMap();
                for (String expenseType : params.expenseTypes) {
                    if (periodEntry.getPlannedExpenses() != null && !periodEntry.getPlannedExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType).isEmpty()) {
                        budgetExpenseEntries.put(expenseType, periodEntry.getPlannedExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType));
                    }
                    if (periodEntry.getActualExpenses() != null && !periodEntry.getActualExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType).isEmpty()) {
                        actualExpenseEntries.put(expenseType, periodEntry.getActualExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType));
                    }
                }
                if (!budgetExpenseEntries.isEmpty() || !actualExpenseEntries.isEmpty()) {
                    if (categoryRowUsed) {
                        // A category written after positions or another category starts on a fresh
                        // row below everything written so far, since the helpers may have added
                        // rows beneath their starting row.
                        categoryRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
                    }
                    aCell(categoryRow, CATEGORY_COLUMN).withValue(expenseCategory.name()).withStyle(centerAligned()).build();
                    writeCategoryExpenses(from, to, expenseCategory.name(), mainSheet, categoryRow, budgetExpenseEntries,
                            actualExpenseEntries);
                    categoryRowUsed = true;
                }
            }
            // Leaves one blank row between periods: if a period's block ends on row 5, the next
            // period starts on row 7, and row 6 stays empty.
            currentPeriodRowIndex = mainSheet.getLastRowNum() + 2;
        }
        // Autosizing runs once, after all periods, so column widths account for every written
        // cell.
        for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
            mainSheet.autoSizeColumn(i);
        }
    }

    private void writeCategoryExpenses(LocalDate from, LocalDate to, String category, Sheet mainSheet, Row categoryRow,
                                       Map<String, Set<ReportExpenseEntry>> budgetExpenseEntries, Map<String, Set<ReportExpenseEntry>> actualExpenseEntries) {
        Row typeRow = categoryRow;

        // Union of planned and actual type names without duplicates, sorted by COLLATOR so the
        // output follows collation order rather than map iteration order.
        SortedSet<String> categoryTypes = Sets.newTreeSet(COLLATOR);
        categoryTypes.addAll(budgetExpenseEntries.keySet());
        categoryTypes.addAll(actualExpenseEntries.keySet());

        Iterator<String> expenseTypeIterator = categoryTypes.iterator();
        while (expenseTypeIterator.hasNext()) {
            String expenseType = expenseTypeIterator.next();
            if (mapContainsKey(budgetExpenseEntries, expenseType) || mapContainsKey(actualExpenseEntries, expenseType)) {
                // Planned and actual lists start on the same typeRow, and the actual call walks
                // down rows the planned call already created, appending rows only when its list is
                // longer; for example, 3 planned and 2 actual entries fill rows r to r+2 and r to
                // r+1.
                writeTypeExpenses(mainSheet, from, to, category, expenseType, typeRow, 4,
                        budgetExpenseEntries.get(expenseType), false);
                writeTypeExpenses(mainSheet, from, to, category, expenseType, typeRow, 8,
                        actualExpenseEntries.get(expenseType), true);
                // A new row is created only when another type follows, so the last type leaves no
                // trailing empty row; it goes after the sheet's last row, below the longer of the
                // two lists.
                if (expenseTypeIterator.hasNext()) {
                    typeRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
                }
            }
        }
    }

    private void writeCategoryPositions(LocalDate from, LocalDate to, String category, Sheet mainSheet,
                                        Row categoryRow, Map<Integer, Set<ReportExpenseEntry>> budgetPositionEntries,
                                        Map<Integer, Set<ReportExpenseEntry>> actualPositionEntries, boolean canSeeActualData, TempoTeamRoles roles) {
        Row typeRow = categoryRow;

        // A HashSet keeps each role once but gives no defined iteration order, so roles may come
        // out in any order, unlike the collated expense types.
        Set<Integer> categoryTypes = Sets.newHashSet();
        categoryTypes.addAll(budgetPositionEntries.keySet());
        categoryTypes.addAll(actualPositionEntries.keySet());

        Iterator<Integer> expenseTypeIterator = categoryTypes.iterator();
        while (expenseTypeIterator.hasNext()) {
            Integer roleId = expenseTypeIterator.next();
            if (mapContainsKey(budgetPositionEntries, roleId) || mapContainsKey(actualPositionEntries, roleId)) {
                // Planned positions are always written with per-entry detail (true), while actual
                // positions follow canSeeActualData and may be collapsed into one summary row.
                writeRolePositions(mainSheet, from, to, category, roleId, typeRow, 4,
                        budgetPositionEntries.get(roleId), false, true, roles);
                writeRolePositions(mainSheet, from, to, category, roleId, typeRow, 8,
                        actualPositionEntries.get(roleId), true, canSeeActualData, roles);
                if (expenseTypeIterator.hasNext()) {
                    typeRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
                }
            }
        }
    }

    private void writeTypeExpenses(Sheet sheet, LocalDate from, LocalDate to, String category, String type,
                                   Row row, int column, Set<ReportExpenseEntry> expenditures, boolean showOtColumn) {
        // A side with no entries for this type is skipped and leaves its columns on these rows
        // blank.
        if (expenditures == null) {
            return;
        }
        List<ReportExpenseEntry> expendituresAsList = Lists.newArrayList(expenditures);
        // Each entry gets its own row, and the period dates, category and type are repeated on
        // every row so each one reads on its own.
        for (int i = 0; i < expenditures.size(); i++) {
            aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
            aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
            aCell(row, CATEGORY_COLUMN).withValue(category).withStyle(centerAligned()).build();
            aCell(row, TYPE_COLUMN).withValue(type).withStyle(centerAligned()).build();
            ReportExpenseEntry expenditure = expendituresAsList.get(i);
            aCell(row, column).withValue(expenditure.name);
            // j walks the columns after the name: with column 8 and overtime shown, wage goes to
            // 9, effort to 10, overtime to 11 and amount to 12; with column 4 and no overtime,
            // amount lands on 7.
            int j = 1;
            createCellFor(row, column + j++, expenditure.getWage(), numberFormat());
            // Effort is passed as null when hasEffort is false, rather than as zero.
            createCellFor(row, column + j++, expenditure.hasEffort ? expenditure.getEffort() : null, amountFormat());
            if (showOtColumn) {
                createCellFor(row, column + j++, expenditure.hasOtEffort ? expenditure.getOtEffort() : null, amountFormat());
            }
            aCell(row, column + j).withValue(expenditure.getTotalCost()).withStyle(amountFormat());

            // Moves to a next row only between entries: an existing row below, already written by
            // the other side, is reused; otherwise a row is appended after the sheet's last row.
            if (i < expenditures.size() - 1) {
                if (row.getRowNum() < sheet.getLastRowNum()) {
                    row = sheet.getRow(row.getRowNum() + 1);
                } else {
                    row = sheet.createRow(sheet.getLastRowNum() + 1);
                }
            }
        }
    }

    private void writeRolePositions(Sheet sheet, LocalDate from, LocalDate to, String category, Integer roleId, Row row,
                                    int column, Set<ReportExpenseEntry> expenditures, boolean showOtColumn, boolean canSeeSensibleData, TempoTeamRoles roles) {
        if (expenditures == null) {
            return;
        }
        List<ReportExpenseEntry> expendituresAsList = Lists.newArrayList(expenditures);
        // Running totals used only when detail is hidden; because they start at zero, a role whose
        // entries all lack effort reports an effort of zero.
        BigDecimal roleCost = BigDecimal.ZERO;
        BigDecimal roleEffort = BigDecimal.ZERO;
        BigDecimal roleOTEffort = BigDecimal.ZERO;

        for (int i = 0; i < expenditures.size(); i++) {
            ReportExpenseEntry expenditure = expendituresAsList.get(i);
            // With detail allowed, each entry is written as in writeTypeExpenses, except that the
            // type column shows the team role's name looked up by roleId.
            if (canSeeSensibleData) {
                aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
                aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
                aCell(row, CATEGORY_COLUMN).withValue(category).withStyle(centerAligned()).build();
                //set role name
                aCell(row, TYPE_COLUMN).withValue(roles.getTeamRole(roleId).getName()).withStyle(centerAligned()).build();
                aCell(row, column).withValue(expenditure.name);
                int j = 1;
                createCellFor(row, column + j++, expenditure.getWage(), numberFormat());
                createCellFor(row, column + j++, expenditure.hasEffort ? expenditure.getEffort() : null, amountFormat());
                if (showOtColumn) {
                    createCellFor(row, column + j++, expenditure.hasOtEffort ? expenditure.getOtEffort() : null, amountFormat());
                }
                aCell(row, column + j).withValue(expenditure.getTotalCost()).withStyle(amountFormat());

                if (i < expenditures.size() - 1) {
                    if (row.getRowNum() < sheet.getLastRowNum()) {
                        row = sheet.getRow(row.getRowNum() + 1);
                    } else {
                        row = sheet.createRow(sheet.getLastRowNum() + 1);
                    }
                }
            } else {
                // With detail hidden, entries are summed instead of written, and missing effort or
                // overtime counts as zero; for example, costs 100 and 50 with efforts 8 and 4 and
                // no overtime give amount 150, effort 12 and overtime 0.
                roleCost = roleCost.add(expenditure.getTotalCost());
                roleEffort = roleEffort.add(expenditure.hasEffort ? expenditure.getEffort() : BigDecimal.ZERO);
                roleOTEffort = roleOTEffort.add(expenditure.hasOtEffort ? expenditure.getOtEffort() : BigDecimal.ZERO);
            }
        }
        // The single summary row goes on the starting row with an empty name and a null wage, so
        // individual names and wages never appear.
        if (!canSeeSensibleData) {
            aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
            aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
            aCell(row, CATEGORY_COLUMN).withValue(category).withStyle(centerAligned()).build();
            //set role name
            aCell(row, TYPE_COLUMN).withValue(roles.getTeamRole(roleId).getName()).withStyle(centerAligned()).build();
            aCell(row, column).withValue("");
            int j = 1;
            createCellFor(row, column + j++, null, numberFormat());
            createCellFor(row, column + j++, roleEffort, amountFormat());
            if (showOtColumn) {
                createCellFor(row, column + j++, roleOTEffort, amountFormat());
            }
            aCell(row, column + j).withValue(roleCost).withStyle(amountFormat());

            row = sheet.createRow(sheet.getLastRowNum() + 1);
        }
    }

    @Override
    protected void writeReportParameters(Sheet reportParametersSheet, Row row, EarnedValueReportParametersEntry reportParameters,
                                         EarnedValueReportEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {
        // Parameter output is handed to the parameters entry, which writes itself into the given
        // row using the shared parameters header style.
        reportParameters.exportToExcel(row, parametersHeaderStyle(), labels, roles);
    }
}
