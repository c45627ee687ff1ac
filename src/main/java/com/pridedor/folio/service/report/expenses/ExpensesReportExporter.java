/*
 * Exports the expenses report as an Excel workbook. Each export overload parses the parameter
 * string into a ReportParamEntry and fetches the rows through the expenses report service. It
 * throws a ServiceException carrying the error collection when the outcome is invalid, then calls
 * exportToExcel. The folio overload checks the format before fetching, while the portfolio
 * overload fetches first and checks the format afterwards. exportToExcel writes a data sheet
 * followed by a parameter sheet. The data sheet's columns are: an optional portfolio column, eight
 * fixed columns, one column per distinct custom field name, optional wage/effort/overtime columns,
 * and the amount last.
 */
package com.pridedor.folio.service.report.expenses;

import static com.google.common.collect.Lists.newArrayList;
import static com.pridedor.folio.model.poi.CellBuilder.aCell;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.export.ExcelReportExport;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.poi.FontBuilder;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.report.ExpensesReportService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.service.report.ReportParametersParser;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportDataRow;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpensesReportExporter implements ReportExporter {

    /**
     * Added on top of the used column count when choosing how many columns to auto-size.
     */
    private static final int NUMBER_OF_COLUMNS = 6;

    @Autowired
    protected DateFormattingService datePickerHelper;

    @Autowired
    private ReportParametersParser reportParametersParser;

    @Autowired
    private ExpensesReportService expensesReportService;

    @Autowired
    private CustomFieldFactory customFieldFactory;

    @Autowired
    private AmountFormatFactory amountFormatFactory;

    @Override
    public DataExport export(FolioUser user, Folio folio,
                             String reportParameters, FileType format, boolean canSeeSensibleData, TempoTeamRoles roles) {
        switch (format) {
            case EXCEL:
                // Only EXCEL reaches parsing and fetching; any other format throws before the
                // service is called.
                ReportParamEntry reportParamEntry = reportParametersParser.parse(reportParameters, ReportParamEntry.class);
                final ServiceOutcome<Set<ExpensesReportDataRow>> expensesReportData = expensesReportService.getExpensesReportData(user, folio, reportParamEntry);
                if (!expensesReportData.isValid()) {
                    throw new ServiceException(expensesReportData.getErrorCollection());
                }
                // Custom field names come from the first report type only, so params.types must be
                // non-empty. A null portfolio suppresses the portfolio column, and the folio list
                // used for name lookup holds just this folio.
                return exportToExcel(user, folio, expensesReportData.getReturnedValue(), reportParamEntry, canSeeSensibleData, folio.getCustomFieldNames(reportParamEntry.types.get(0)), null, newArrayList(folio), roles);
            default:
                throw new UnsupportedOperationException("Unsupported report format: " + format);
        }
    }

    @Override
    public DataExport export(FolioUser user, Portfolio portfolio,
                             String reportParameters, FileType format, boolean canSeeSensibleData, TempoTeamRoles roles) {
        ReportParamEntry reportParamEntry = reportParametersParser.parse(reportParameters, ReportParamEntry.class);
        final ServiceOutcome<Set<ExpensesReportDataRow>> expensesReportData = expensesReportService.getExpensesReportData(user, portfolio, reportParamEntry);
        if (!expensesReportData.isValid()) {
            throw new ServiceException(expensesReportData.getErrorCollection());
        }
        switch (format) {
            case EXCEL:
                // Folio names are resolved against the folios returned by portfolio.expand(false).
                // Rows for folios outside that list get an empty name.
                return exportToExcel(user, portfolio, expensesReportData.getReturnedValue(), reportParamEntry, canSeeSensibleData, portfolio.getCustomFieldNames(reportParamEntry.types.get(0)), portfolio, newArrayList(portfolio.expand(false)), roles);
            default:
                throw new UnsupportedOperationException("Unsupported report format: " + format);
        }
    }

    private DataExport exportToExcel(FolioUser user, final IFolio folio, Set<ExpensesReportDataRow> expensesReportData,
                                     ReportParamEntry params, boolean canSeeSensibleData, Map<Long, String> customFields, Portfolio portfolio, List<Folio> folios, TempoTeamRoles roles) {
        I18n i18n = user.getI18n();
        // The first type decides revenue mode. Revenue-based reports always show wage, effort and
        // overtime columns, even without sensible-data rights.
        boolean isBasedRevenue = params.types.get(0).isRevenue();
        boolean canSeeActualData = canSeeSensibleData || isBasedRevenue;

        // HSSFWorkbook produces the binary .xls format.
        final Workbook workbook = new HSSFWorkbook();
        final Sheet expensesSheet = workbook.createSheet(i18n.getText("kt.folio.expense.report.excel.tab"));
        // The parameter sheet is created after the expenses sheet, so the expenses sheet stays the
        // first tab.
        createParameterSheet(user, folio, workbook, params, i18n, roles);
        expensesSheet.getPrintSetup().setLandscape(true);

        final CellStyleBuilder headerStyle = CellStyleBuilder.aStyle(workbook).withFont(FontBuilder.aFont(workbook).bold()).withAlignmentCenter();
        final CellStyle dateStyle = CellStyleBuilder.aDateStyle(workbook).build();
        final CellStyle amountFormat = CellStyleBuilder.aStyle(workbook).withAmountFormat().build();
        final CellStyle numberFormat = CellStyleBuilder.aStyle(workbook).withNumberFormat().build();

        // The header occupies row 0, so data row i is written at sheet row i + 1.
        final Row headerRow = expensesSheet.createRow(0);
        int nextColumnIndex = 0;
        if (portfolio != null) {
            aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.portfolio")).withStyle(headerStyle).build();
        }
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.folio")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.from")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.to")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.category")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.types")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.name.label")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.account")).withStyle(headerStyle).build();
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.description")).withStyle(headerStyle).build();
        // Keyed by field name, so custom fields with different ids but the same name share one
        // column. Columns are numbered in the iteration order of the customFields map.
        final Map<String, Integer> customFieldColumn = Maps.newTreeMap();
        for (String fieldName : customFields.values()) {
            if (!customFieldColumn.containsKey(fieldName)) {
                aCell(headerRow, nextColumnIndex).withValue(fieldName).withStyle(headerStyle).build();
                customFieldColumn.put(fieldName, nextColumnIndex++);
            }
        }
        // amountIndex marks the first column after the custom fields. With no portfolio and two
        // custom fields, the fixed columns are 0–7 and the custom fields 8–9. amountIndex is then
        // 10, giving wage 10, effort 11, overtime 12 and amount 13.
        final int amountIndex = nextColumnIndex;
        if (canSeeActualData) {
            aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.wage")).withStyle(headerStyle).build();
            aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.effort")).withStyle(headerStyle).build();
            aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.ot.rule.short")).withStyle(headerStyle).build();
        }
        aCell(headerRow, nextColumnIndex++).withValue(i18n.getText("kt.folio.amount")).withStyle(headerStyle).build();


        // The set is copied to a list so rows can be indexed. Row order follows the set's
        // iteration order.
        final List<ExpensesReportDataRow> rowList = newArrayList(expensesReportData);
        for (int i = 0; i < rowList.size(); i++) {
            ExpensesReportDataRow expenseReportLine = rowList.get(i);
            final Row dataRow = expensesSheet.createRow(i + 1);
            int columnIndex = 0;
            if (portfolio != null) {
                // Shows the name of the first portfolio that contains the row's folio, or an empty
                // cell if none does.
                Maybe<Portfolio> firstPortfolioContainingFolio = portfolio.getFirstPortfolioContainingFolio(expenseReportLine.folioId);
                aCell(dataRow, columnIndex++).withValue(firstPortfolioContainingFolio.isDefined() ? firstPortfolioContainingFolio.get().getName() : "");
            }
            aCell(dataRow, columnIndex++).withValue(getFolioName(folios, expenseReportLine.folioId));
            aCell(dataRow, columnIndex++).withValue(new LocalDate(expenseReportLine.from)).withStyle(dateStyle);
            aCell(dataRow, columnIndex++).withValue(new LocalDate(expenseReportLine.to)).withStyle(dateStyle);
            aCell(dataRow, columnIndex++).withValue(expenseReportLine.category.name);
            aCell(dataRow, columnIndex++).withValue(expenseReportLine.type);
            aCell(dataRow, columnIndex++).withValue(expenseReportLine.name);
            // A row without an account gets an empty account cell.
            aCell(dataRow, columnIndex++).withValue(expenseReportLine.account != null ? expenseReportLine.account.name : "");
            aCell(dataRow, columnIndex++).withValue(expenseReportLine.description);
            // Each custom field value is placed in the column registered for its name, and is
            // rendered through the custom field factory for this user.
            if (!customFieldColumn.isEmpty() && expenseReportLine.customFields != null) {
                for (CustomFieldEntry customField : expenseReportLine.customFields) {
                    Integer col = customFieldColumn.get(customField.name);
                    aCell(dataRow, col).withValue(customFieldFactory.getDisplayedValue(user, customField));
                }
            }
            if (canSeeActualData) {
                aCell(dataRow, amountIndex).withValue(expenseReportLine.wage).withStyle(numberFormat);
                aCell(dataRow, amountIndex + 1).withValue(expenseReportLine.effort);
                aCell(dataRow, amountIndex + 2).withValue(expenseReportLine.otEffort);
            }
            // The amount sits three columns after amountIndex when actual data is shown, otherwise
            // directly at amountIndex.
            aCell(dataRow, amountIndex + (canSeeActualData ? 3 : 0)).withValue(expenseReportLine.amount).withStyle(amountFormat);
        }

        // nextColumnIndex already includes the custom field columns, and they are added again
        // here. In the example above, nextColumnIndex ends at 14, so 6 + 14 + 2 = 22 columns
        // (0–21) are auto-sized.
        int nbCol = NUMBER_OF_COLUMNS + nextColumnIndex + customFieldColumn.size();
        for (int i = 0; i < nbCol; i++) {
            expensesSheet.autoSizeColumn(i);
        }

        return new ExcelReportExport(workbook);
    }

    /**
     * A linear search by id that returns an empty string when no folio in the list matches.
     */
    private String getFolioName(List<Folio> folios, final Long folioId) {
        Folio folio = Iterables.find(folios, new Predicate<Folio>() {
            @Override
            public boolean apply(Folio folio) {
                return folio.getId().equals(folioId);
            }
        }, null);
        return folio != null ? folio.getName() : "";
    }

    private void createParameterSheet(FolioUser user, IFolio folio, Workbook workbook,
                                      ReportParamEntry parameters, I18n i18n, TempoTeamRoles roles) {
        final Sheet parameterSheet = workbook.createSheet(i18n.getText("kt.folio.report.details.parameters.title"));
        final CellStyleBuilder headerStyle = CellStyleBuilder.aStyle(workbook).withFont(FontBuilder.aFont(workbook).bold()).withAlignmentLeft();

        int i = 0;
        // Row 0 holds the parameters header, and row 1 is handed to the parameter entry, which
        // writes its own rows from there.
        Row row = parameterSheet.createRow(i++);
        aCell(row, 0).withValue(i18n.getText("kt.folio.report.excel.parameters.header")).withStyle(headerStyle).build();

        row = parameterSheet.createRow(i++);
        parameters.exportToExcel(row, CellStyleBuilder.aStyle(workbook).withFont(FontBuilder.aFont(workbook).bold()).withAlignmentLeft(), new CommonI18nHelper(user, folio, amountFormatFactory.createAmountFormat(user)), roles);

        // The creation label and today's date go into whichever row is last after the parameters
        // export, in columns 0 and 1.
        row = parameterSheet.getRow(parameterSheet.getLastRowNum());
        aCell(row, 0).withValue(i18n.getText("kt.folio.report.excel.creation")).withStyle(headerStyle).build();
        aCell(row, 1).withValue(datePickerHelper.parseDateToString(TimeUtils.today())).build();

        // Only the label and value columns are auto-sized.
        parameterSheet.autoSizeColumn(0);
        parameterSheet.autoSizeColumn(1);
    }

}
