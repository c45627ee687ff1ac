/*
 * Base for Excel exporters of a report with parameter type P and data type R. It holds shared cell
 * styles and small cell helpers, and it writes the parameters sheet. The style fields stay null
 * until initializeStyles runs on a workbook, so that call must come before the style getters are
 * used or the parameter page is written. The parameters sheet holds a header row, the folio or
 * portfolio name, subclass-written parameter rows, and a generated-on row, then auto-sizes its
 * first columns.
 */
package com.pridedor.folio.service.report;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioPermissionService;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.report.expense.ReportExpenseEntry;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;

import static com.pridedor.folio.model.poi.CellBuilder.aCell;
import static com.pridedor.folio.model.poi.CellStyleBuilder.aStyle;
import static com.pridedor.folio.model.poi.FontBuilder.aFont;
import static com.pridedor.folio.util.calendaring.TimeUtils.today;

public abstract class AbstractExcelReportExporter<P, R> implements ExcelReportExporter<P, R> {

    /**
     * Each initializeStyles call replaces all five builders with ones bound to the new workbook,
     * so they belong to the last workbook initialized.
     */
    private CellStyleBuilder centerAligned;
    private CellStyleBuilder amountFormat;
    private CellStyleBuilder numberFormat;
    private CellStyleBuilder dateFormat;
    private CellStyleBuilder parametersHeaderStyle;

    @Autowired
    protected DateFormattingService datePickerHelper;
    @Autowired
    protected FolioPermissionService folioPermissionService;
    @Autowired
    protected I18nFactoryService i18nFactoryService;
    @Autowired
    protected AmountFormatFactory amountFormatFactory;

    @Override
    public void exportReportParameters(FolioUser user, Folio folio, P reportParameters, R reportData, Workbook workbook, TempoTeamRoles roles) {
        // The folio and portfolio variants differ only in the name source, the flag that picks the
        // label, and the container handed to the i18n helper.
        setParameterPage(user, folio.getName(), reportParameters, reportData, workbook, false, getI18nHelper(user, folio), roles);
    }

    @Override
    public void exportReportParameters(FolioUser user, Portfolio portfolio, P reportParameters, R reportData, Workbook workbook, TempoTeamRoles roles) {
        setParameterPage(user, portfolio.getName(), reportParameters, reportData, workbook, true, getI18nHelper(user, portfolio), roles);
    }

    /**
     * Built with the user's amount format, so amounts in labels follow that user's settings.
     * Subclasses may override it.
     */
    protected CommonI18nHelper getI18nHelper(FolioUser user, IFolio folio) {
        return new CommonI18nHelper(user, folio, amountFormatFactory.createAmountFormat(user));
    }

    protected CellStyleBuilder parametersHeaderStyle() {
        return parametersHeaderStyle;
    }

    protected CellStyleBuilder centerAligned() {
        return centerAligned;
    }

    protected CellStyleBuilder amountFormat() {
        return amountFormat;
    }

    protected CellStyleBuilder numberFormat() {
        return numberFormat;
    }

    protected CellStyleBuilder dateFormat() {
        return dateFormat;
    }

    /**
     * A null value creates no cell, leaving the column blank.
     */
    protected void createCellFor(Row row, int column, BigDecimal value, CellStyleBuilder format) {
        if (value != null) {
            aCell(row, column)
                    .withValue(value)
                    .withStyle(format);
        }
    }

    /**
     * True only when the key maps to a non-empty set, so a key holding an empty set counts as
     * absent. The overload below applies the same rule to integer role ids.
     */
    protected boolean mapContainsKey(Map<String, Set<ReportExpenseEntry>> expenseEntries, String expenseType) {
        return expenseEntries.containsKey(expenseType) && !expenseEntries.get(expenseType).isEmpty();
    }

    protected boolean mapContainsKey(Map<Integer, Set<ReportExpenseEntry>> expenseEntries, Integer roleId) {
        return expenseEntries.containsKey(roleId) && !expenseEntries.get(roleId).isEmpty();
    }

    private void setParameterPage(FolioUser user,
                                  String name,
                                  P reportParameters,
                                  R reportData,
                                  Workbook workbook,
                                  boolean isPortfolioReport,
                                  CommonI18nHelper labels,
                                  TempoTeamRoles roles) {
        // Row layout: row 0 is the header, row 1 holds the folio or portfolio label and name, and
        // subclass parameters start at row 2.
        Sheet parameterSheet = workbook.createSheet(labels.get(Labels.PARAMETERS));

        int i = 0;
        Row row = parameterSheet.createRow(i++);
        aCell(row, 0)
                .withValue(labels.get(Labels.REPORT_PARAMETERS))
                .withStyle(parametersHeaderStyle())
                .build();

        row = parameterSheet.createRow(i++);
        aCell(row, 0)
                .withValue(labels.get(isPortfolioReport ? Labels.PORTFOLIO : Labels.FOLIO))
                .withStyle(parametersHeaderStyle())
                .build();
        aCell(row, 1)
                .withValue(name)
                .build();

        // report-specific parameters start on the third row
        writeReportParameters(parameterSheet, parameterSheet.createRow(i), reportParameters, reportData, labels, roles);

        // last on new line
        i = parameterSheet.getLastRowNum() + 1;
        // Using getLastRowNum places this row after every row the subclass created. If the
        // subclass writes nothing, the empty row 2 is still the last row, so generated-on lands on
        // row 3.
        row = parameterSheet.createRow(i);

        aCell(row, 0)
                .withValue(labels.get(Labels.GENERATED_ON))
                .withStyle(parametersHeaderStyle())
                .build();
        aCell(row, 1)
                .withValue(datePickerHelper.parseDateToString(today()))
                .build();

        // Only the first three columns are auto-sized, so any wider layout a subclass writes keeps
        // default widths.
        parameterSheet.autoSizeColumn(0);
        parameterSheet.autoSizeColumn(1);
        parameterSheet.autoSizeColumn(2);
    }

    /**
     * Must run on each new workbook before any export call, since the style getters return null
     * until it does.
     */
    @Override
    public void initializeStyles(Workbook workbook) {
        centerAligned = aStyle(workbook)
                .withAlignmentCenter();
        amountFormat = aStyle(workbook)
                .withAmountFormat();
        numberFormat = aStyle(workbook)
                .withNumberFormat();
        dateFormat = aStyle(workbook)
                .withDefaultDateFormat();
        parametersHeaderStyle = aStyle(workbook)
                .withFont(aFont(workbook).bold())
                .withAlignmentLeft();
    }

    /**
     * Implementations write from the given row and may create further rows. The generated-on row
     * follows whichever row ends up last.
     */
    protected abstract void writeReportParameters(Sheet parameterSheet,
                                                  Row row,
                                                  P reportParameters,
                                                  R reportData,
                                                  CommonI18nHelper labels,
                                                  TempoTeamRoles roles);

}
