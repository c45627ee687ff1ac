/*
 * Renders a budget-vs-actual report entry into one Excel sheet: two header rows, then for each
 * type entry a block of rows per category, with planned expenditures in columns 2–3 and actual
 * ones in columns 4–5 side by side. exportReport walks the types and their category names and uses
 * getDataByCategory to look up each category's expenditure list on the budget side and on the
 * actual side. It passes each list to writeExpenditureCollectionData, starting both sides from the
 * same row. That writer moves down the sheet and reuses rows the budget pass already created, so
 * the next category begins below whichever side ran longer. Report parameters go to a separate
 * sheet through writeReportParameters.
 */
package com.pridedor.folio.service.report.bva;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.comparator.ExpenseCategoryStringComparator;
import com.pridedor.folio.model.poi.CellBuilder;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.poi.FontBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportExpenditureCollectionEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportTypeEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportCategoryEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportExpenseEntry;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.stereotype.Service;

@Service
public class BudgetVsActualReportExcelExporterImpl extends AbstractExcelReportExporter<BudgetVsActualReportParamEntry, BvaReportEntry> implements BudgetVsActualReportExcelExporter {
    /**
     * Columns 0 to 5 hold the type, the category, then name and amount for planned and for actual;
     * this count drives auto-sizing of every written column.
     */
    private static final int NUMBER_OF_COLUMNS = 6;

    /**
     * The planned name goes in this column and its amount in the next one, and the row-0 title is
     * merged across both.
     */
    public static final int BUDGET_FIRST_COLUMN = 2;

    /**
     * The actual name column; its amount goes in column 5, and the row-0 title is merged across
     * columns 4 and 5.
     */
    public static final int ACTUAL_FIRST_COLUMN = 4;

    @Override
    public void exportReport(FolioUser user, IFolio folio, BudgetVsActualReportParamEntry reportParameters,
                             BvaReportEntry reportData, Workbook wb, boolean canSeeSensitiveData, TempoTeamRoles roles) {

        // Labels come from a helper built for this user and folio and supply the sheet name and
        // every header text.
        final CommonI18nHelper labels = getI18nHelper(user, folio);

        final Sheet mainSheet = wb.createSheet(labels.get(Labels.BVA_REPORT));

        final CellStyleBuilder firstHeaderStyle = CellStyleBuilder.aStyle(wb)
                .withFont(FontBuilder.aFont(wb).bold().ofSize(14))
                .withAlignmentCenter();

        // Row 0 holds only the two group titles, each at the first column of its group; they are
        // merged over their pair of columns once the data is written.
        Row headerRow = mainSheet.createRow(0);
        CellBuilder.aCell(headerRow, BUDGET_FIRST_COLUMN)
                .withValue(labels.get(Labels.PLANNED))
                .withStyle(firstHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, ACTUAL_FIRST_COLUMN)
                .withValue(labels.get(Labels.ACTUAL))
                .withStyle(firstHeaderStyle)
                .build();

        final CellStyleBuilder secondHeaderStyle = CellStyleBuilder.aStyle(wb)
                .withFont(FontBuilder.aFont(wb).bold().ofSize(12))
                .withAlignmentCenter();

        // Row 1 labels each of the six columns; name and amount appear twice, once per group.
        headerRow = mainSheet.createRow(1);
        CellBuilder.aCell(headerRow, 0)
                .withValue(labels.get(Labels.TYPE))
                .withStyle(secondHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, 1)
                .withValue(labels.get(Labels.CATEGORY))
                .withStyle(secondHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, 2)
                .withValue(labels.get(Labels.NAME))
                .withStyle(secondHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, 3)
                .withValue(labels.get(Labels.AMOUNT))
                .withStyle(secondHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, 4)
                .withValue(labels.get(Labels.NAME))
                .withStyle(secondHeaderStyle)
                .build();
        CellBuilder.aCell(headerRow, 5)
                .withValue(labels.get(Labels.AMOUNT))
                .withStyle(secondHeaderStyle)
                .build();

        // Data starts on row 2, right under the two header rows.
        int currentTypeRowIndex = 2;

        for (BvaReportTypeEntry reportTypeEntry : reportData.types) {

            // The first category of a type shares this row; later categories get rows appended
            // below.
            Row typeRow = mainSheet.createRow(currentTypeRowIndex);

            final List<String> categories = reportTypeEntry.getCategoryNames();
            // categoryRow is the starting row for both the planned and the actual list of the
            // current category, so the two groups line up side by side.
            Row categoryRow = typeRow;
            for (int j = 0; j < categories.size(); j++) {

                String category = categories.get(j);

                // A category missing on one side leaves that side's columns empty on these rows.
                Map<String, ReportCategoryEntry> budgetDataByCategory = getDataByCategory(reportTypeEntry.getBudget());
                if (budgetDataByCategory.containsKey(category)) {
                    List<ReportExpenseEntry> expenditures = budgetDataByCategory.get(category).getExpenditures();
                    writeExpenditureCollectionData(wb, mainSheet, categoryRow, BUDGET_FIRST_COLUMN, expenditures, reportTypeEntry.type, category, canSeeSensitiveData);
                }

                Map<String, ReportCategoryEntry> actualDataByCategory = getDataByCategory(reportTypeEntry.getActual());
                if (actualDataByCategory.containsKey(category)) {
                    List<ReportExpenseEntry> expenditures = actualDataByCategory.get(category).getExpenditures();
                    writeExpenditureCollectionData(wb, mainSheet, categoryRow, ACTUAL_FIRST_COLUMN, expenditures, reportTypeEntry.type, category, canSeeSensitiveData);
                }


                // A new row is added only between categories and is placed after the last row
                // either group wrote. For example, if planned wrote rows 2–4 and actual wrote rows
                // 2–3, the next category starts on row 5; no extra row is created after the final
                // category.
                if (j < categories.size() - 1) {
                    categoryRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
                }
            }

            // Skipping one row leaves a blank line between types: if the last type ended on row 6,
            // the next one begins on row 8.
            currentTypeRowIndex = mainSheet.getLastRowNum() + 2;
        }

        // Merges the row-0 titles over columns 2–3 and 4–5.
        mainSheet.addMergedRegion(new CellRangeAddress(0, 0, BUDGET_FIRST_COLUMN, BUDGET_FIRST_COLUMN + 1));
        mainSheet.addMergedRegion(new CellRangeAddress(0, 0, ACTUAL_FIRST_COLUMN, ACTUAL_FIRST_COLUMN + 1));

        // Sizing runs after all rows exist, so widths reflect the data and not just the headers.
        for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
            mainSheet.autoSizeColumn(i);
        }
    }

    /**
     * The parameter entry writes its own rows, using the header style provided by the base class.
     */
    @Override
    protected void writeReportParameters(Sheet reportParametersSheet, Row row, BudgetVsActualReportParamEntry reportParameters,
                                         BvaReportEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {

        reportParameters.exportToExcel(row, parametersHeaderStyle(), labels, roles);
    }

    /**
     * Walks one expenditure list downward from the given row, addressing the name column and the
     * amount column next to it for one group. row is a local copy, so the caller's categoryRow is
     * untouched and the other group starts from the same row. An empty list addresses no cells.
     */
    private void writeExpenditureCollectionData(Workbook wb, Sheet sheet, Row row, int column, List<ReportExpenseEntry> expenditures, String type,
                                                String category, boolean canSeeSensitiveData) {

        final CellStyleBuilder centerAligned = CellStyleBuilder.aStyle(wb)
                .withAlignmentCenter();

        final CellStyleBuilder amountFormat = CellStyleBuilder.aStyle(wb)
                .withAmountFormat();

        for (int i = 0; i < expenditures.size(); i++) {

            ReportExpenseEntry expenditure = expenditures.get(i);

            // Columns 0 and 1 are addressed with the type and category on each row the list
            // covers.
            CellBuilder.aCell(row, 0)
                    .withValue(type)
                    .withStyle(centerAligned);
            CellBuilder.aCell(row, 1)
                    .withValue(category)
                    .withStyle(centerAligned);

            // The name is used only when the caller may see sensitive data or the expenditure
            // carries no effort; otherwise the name column is not addressed, while the amount
            // below has no such condition.
            if (canSeeSensitiveData || !expenditure.hasEffort) {
                CellBuilder.aCell(row, column)
                        .withValue(expenditure.name);
            }

            CellBuilder.aCell(row, column + 1)
                    .withValue(expenditure.getTotalCost())
                    .withStyle(amountFormat);

            // The row advances only when another expenditure follows, so the last entry does not
            // leave a trailing empty row.
            if (i < expenditures.size() - 1) {

                // reuse rows already written by the other column group, otherwise append a new one
                if (row.getRowNum() < sheet.getLastRowNum()) {
                    // For example, if planned filled rows 5–7, actual starting at 5 reuses rows 6
                    // and 7; a fourth actual entry then finds row 7 is the last row and appends
                    // row 8.
                    row = sheet.getRow(row.getRowNum() + 1);
                } else {
                    row = sheet.createRow(sheet.getLastRowNum() + 1);
                }
            }
        }
    }

    /**
     * Indexes one side's categories by category name, so they can be matched against the type's
     * list of category names.
     */
    private Map<String, ReportCategoryEntry> getDataByCategory(BvaReportExpenditureCollectionEntry collectionEntry) {

        // Keys are compared with ExpenseCategoryStringComparator, so lookups and collisions follow
        // that comparator rather than String.equals; when two names compare equal, the later
        // category replaces the earlier one.
        Map<String, ReportCategoryEntry> dataByCategory = Maps.newTreeMap(new ExpenseCategoryStringComparator());

        for (ReportCategoryEntry category : collectionEntry.getPeriod().getCategories()) {
            dataByCategory.put(category.category.name, category);
        }

        return dataByCategory;
    }
}
