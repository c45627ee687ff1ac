/*
 * Shared Excel (POI HSSF) writing for steering committee reports: a budget-versus-actual sheet,
 * index and item cells with labels, status-colored styles, and comment blocks. Each row is created
 * at the sheet's last row number plus an offset, so output stacks downward in call order, and
 * callers interleave blankRow with these writers to lay out a sheet. Styles are built through the
 * CellStyleBuilder fluent builders. Index colors need the workbook to be an HSSFWorkbook because
 * getIndexCellStyle casts it to reach the palette.
 */
package com.pridedor.folio.service.report.steering;

import static com.pridedor.folio.model.poi.CellBuilder.aCell;
import static com.pridedor.folio.model.poi.CellStyleBuilder.aStyle;
import static com.pridedor.folio.model.poi.FontBuilder.aFont;

import com.pridedor.folio.model.indexes.IndexVarianceStatus;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import java.math.BigDecimal;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.LocalDate;

public abstract class AbstractSteeringCommitteeExcelReportExporter<P, R> extends AbstractExcelReportExporter<P, R> {
    /**
     * Creates a new sheet named by the localized sheetName. Row 0 holds the title, merged over
     * columns 0 to 4; a header row follows, then one row per planned entry up to the evaluation
     * date cut-off, then comments in column 0. actual and, when given, earned are read at the same
     * index as planned, so they must be at least as long as the rows written.
     */
    protected void setBvaRows(FolioUser user, List<CostEntry> planned, List<CostEntry> actual, List<CostEntry> earned, List<CommentEntry> comments,
                              Workbook workbook, CommonI18nHelper labels,
                              SteeringCommitteeParamEntry reportParameters, LocalizedEnum sheetName) {
        String localizedSheetName = labels.get(sheetName);
        Sheet bvaSheet = workbook.createSheet(localizedSheetName);

        CellStyleBuilder headerStyle = getHeaderStyle(workbook);

        LocalDate evaluationDate = datePickerHelper.parseToDate(reportParameters.evaluationDate);

        int rowNum = 0;
        Row row = bvaSheet.createRow(rowNum);
        aCell(row, 0).withValue(localizedSheetName + " - " + labels.get("BVA_DESC")).withStyle(getSectionStyle(workbook)).build();

        bvaSheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 4));

        row = bvaSheet.createRow(bvaSheet.getLastRowNum() + 1);
        aCell(row, 0).withValue(labels.get(Labels.WEEK_STARTING)).withStyle(headerStyle).build();
        aCell(row, 1).withValue(labels.get(Labels.PLANNED)).withStyle(headerStyle).build();
        aCell(row, 2).withValue(labels.get(Labels.ACTUAL)).withStyle(headerStyle).build();
        // A null earned list drops the EARNED column from the header and from every data row.
        if (earned != null){
            aCell(row, 3).withValue(labels.get(Labels.EARNED)).withStyle(headerStyle).build();
        }

        int i;
        // Rows are written while DateUtils.beforeOrEquals(evaluationDate, date) holds, and the
        // check after the loop writes one more row for the first entry that failed the test.
        // Example: with five planned entries and the test failing at index 2, rows for indexes 0,
        // 1 and 2 are written.
        for (i = 0; i < planned.size() && DateUtils.beforeOrEquals(evaluationDate, planned.get(i).getDate()); i++) {
            addBVALine(workbook, bvaSheet, planned.get(i).getDate(), planned.get(i).getAmount(), actual.get(i).getAmount(), earned != null ? earned.get(i).getAmount() : null);
        }

        if (i < planned.size()) {
            addBVALine(workbook, bvaSheet, planned.get(i).getDate(), planned.get(i).getAmount(), actual.get(i).getAmount(), earned != null ? earned.get(i).getAmount() : null);
        }

        // Only columns 0 to 3 are autosized, which matches the widest data row.
        for (int j = 0; j < 4; j++) {
            bvaSheet.autoSizeColumn(j);
        }
        addComments(comments, bvaSheet,0);
    }

    protected void writeIndex(Workbook workbook, Row row, AbstractIndexEntry index, int col) {
        aCell(row, col)
                .withValue(index.displayValue)
                .withStyle(getIndexCellStyle(workbook, index.status))
                .build();
    }

    protected void writeItem(Row row, OverviewItemEntry index, int col) {
        aCell(row, col)
                .withValue(index.displayValue)
                .build();
    }

    /**
     * Writes the name at startAt, the value at startAt + 1 and, if present, the variance at
     * startAt + 2.
     */
    protected void writeIndexWithLabel(Workbook workbook, Row row, AbstractIndexEntry index, int startAt) {
        aCell(row, startAt++)
                .withValue(index.name)
                .build();

        addIndexValue(workbook, row, index, startAt);
    }

    /**
     * Uses three columns: the label, the centered value, and a blank cell.
     */
    protected void writeItemWithLabel(Row row, OverviewItemEntry index, int startAt, Workbook workbook) {
        // A label or value of `&nbsp;` (an HTML placeholder) or null becomes an empty cell.
        String label = index.name != null && !index.name.equals("&nbsp;") ? index.name : "";
        String value = index.displayValue != null && !index.displayValue.equals("&nbsp;") ? index.displayValue : "";

        aCell(row, startAt++)
                .withValue(label)
                .build();

        aCell(row, startAt++)
                .withValue(value)
                .withStyle(aStyle(workbook).withAlignmentCenter())
                .build();

        blankColumn(row, startAt);
    }

    protected CellStyleBuilder getIndexCellStyle(Workbook workbook, String status){
        CellStyleBuilder cellStyleBuilder = aStyle(workbook).withAlignmentCenter();
        // The light red is resolved on every call, even when the status picks another color or
        // none; resolving it may replace a palette slot, as setColor explains.
        HSSFColor lightred = setColor((HSSFWorkbook) workbook, (byte) 255, (byte) 153, (byte) 153);
        // Two status vocabularies map to the same fills: success, error and current match exactly,
        // while IndexVarianceStatus names match case-insensitively. Any other status, including
        // null, gets no fill.
        if ("success".equals(status) || IndexVarianceStatus.IMPROVEMENT.name().equalsIgnoreCase(status)) {
            return cellStyleBuilder.withFillColor(HSSFColor.HSSFColorPredefined.LIGHT_GREEN.getIndex());
        } else if ("error".equals(status) || IndexVarianceStatus.DEGRADATION.name().equalsIgnoreCase(status)) {
            return cellStyleBuilder.withFillColor(lightred.getIndex());
        } else if ("current".equals(status) || IndexVarianceStatus.WARNING.name().equalsIgnoreCase(status)) {
            return cellStyleBuilder.withFillColor(HSSFColor.HSSFColorPredefined.LIGHT_YELLOW.getIndex());
        } else {
            return cellStyleBuilder;
        }
    }

    protected void blankRow(Sheet sheet) {
        sheet.createRow(sheet.getLastRowNum() + 1);
    }

    protected CellStyleBuilder getHeaderStyle(Workbook workbook) {
        return aStyle(workbook).withFont(aFont(workbook).bold().ofSize(11)).withAlignmentCenter();
    }

    protected CellStyleBuilder getAmountStyle(Workbook workbook) {
        return aStyle(workbook).withAmountFormat().withAlignmentRight();
    }

    protected CellStyleBuilder getDateStyle(Workbook workbook) {
        return aStyle(workbook).withDefaultDateFormat();
    }

    protected CellStyleBuilder getSectionStyle(Workbook workbook) {
        return aStyle(workbook).withFont(aFont(workbook).bold().ofSize(11)).withAlignmentLeft();
    }

    protected void blankColumn(Row row, int i) {
        aCell(row, i).withValue("").build();
    }

    /**
     * Reuses a palette color that matches the given RGB exactly. If none matches, it overwrites
     * the predefined RED slot with the RGB, so cells using RED in this workbook then show the new
     * color. Exceptions are swallowed and the current value, possibly null, is returned.
     */
    protected HSSFColor setColor(HSSFWorkbook workbook, byte r ,byte g, byte b){
         HSSFPalette palette = workbook.getCustomPalette();
         HSSFColor hssfColor = null;
        try {
         hssfColor= palette.findColor(r, g, b);
        if (hssfColor == null ){
            palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.RED.getIndex(), r, g, b);
          hssfColor = palette.getColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
        }
        } catch (Exception e) {

        }

        return hssfColor;

    }

    /**
     * Puts comments in column 1 by default; setBvaRows uses column 0 instead.
     */
    protected void addComments(List<CommentEntry> comments,Sheet sheet){
        addComments(comments, sheet, 1);
    }

    /**
     * Each entry with a non-null comment adds two rows: its created value one blank row below the
     * current last row, then its plain text on the next row, merged from column to column 6.
     * Example: with the last row at 10, the comment takes rows 12 and 13.
     */
    protected void addComments(List<CommentEntry> comments,Sheet sheet, int column){
        for (CommentEntry entry : comments) {
            if (entry.comment != null) {
                Row row = sheet.createRow(sheet.getLastRowNum() + 2);
                aCell(row, column).withValue(entry.created).build();
                int rownum = (sheet.getLastRowNum() + 1);
                row = sheet.createRow(rownum);
                aCell(row, column).withValue(entry.plainTxt).build();
                sheet.addMergedRegion(new CellRangeAddress(rownum, rownum, column, 6));
            }
        }

    }

    /**
     * The variance cell is written only when displayVariance is non-null, and it is styled by its
     * own varianceStatus.
     */
    private void addIndexValue(Workbook workbook, Row row, AbstractIndexEntry index, int startAt) {
        aCell(row, startAt++)
                .withValue(index.displayValue)
                .withStyle(getIndexCellStyle(workbook, index.status))
                .build();

        if (index.displayVariance != null) {
            aCell(row, startAt)
                    .withValue(index.displayVariance)
                    .withStyle(getIndexCellStyle(workbook, index.varianceStatus))
                    .build();
        }
    }

    private void addBVALine(Workbook workbook, Sheet bvaSheet, LocalDate date, BigDecimal planned, BigDecimal actual, BigDecimal earned) {
        Row row = bvaSheet.createRow(bvaSheet.getLastRowNum() + 1);
        aCell(row, 0).withValue(date).withStyle(getDateStyle(workbook)).build();
        aCell(row, 1).withValue(planned).withStyle(getAmountStyle(workbook)).build();
        aCell(row, 2).withValue(actual).withStyle(getAmountStyle(workbook)).build();
        if (earned != null){
            aCell(row, 3).withValue(earned).withStyle(getAmountStyle(workbook)).build();
        }
    }
}
