/*
 * Writes the indices report into an Excel workbook. exportReport adds one sheet with a header row,
 * then one row per period entry. Each row holds the period end date and four base amounts, then
 * optional earned-schedule and actual-time columns, then one value per index.
 * writeReportParameters fills the sheet it is given with the chosen frequency, types and label,
 * followed by a legend of acronyms, descriptions and formulas. Both methods include
 * earned-schedule material only when hasEarnedScheduleIndices is set, and displayIndex applies the
 * same rule to individual indices.
 */
package com.pridedor.folio.service.report.indices;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.indices.IndexEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesReportEntry;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.poi.CellBuilder.aCell;
import static com.pridedor.folio.model.poi.CellStyleBuilder.aStyle;
import static com.pridedor.folio.model.poi.FontBuilder.aFont;

@Service
public class IndicesReportExcelExporterImpl extends AbstractExcelReportExporter<IndicesParamEntry, IndicesReportEntry>
    implements IndicesReportExcelExporter {

    @Override
    public void exportReport(FolioUser user, IFolio iFolio,
                             IndicesParamEntry reportParameters, IndicesReportEntry reportData,
                             Workbook workbook, boolean canSeeSensibleData, TempoTeamRoles roles) {
        // Labels are resolved for this user and folio, and the sheet name and every header go
        // through this helper.
        CommonI18nHelper labels = getI18nHelper(user, iFolio);

        // Captured once: the data loop walks index types in this declaration order, and the
        // auto-size loop uses its length.
        final IndexType[] types = IndexType.values();

        // Bold 12-point centred style shared by every header cell.
        final CellStyleBuilder header = aStyle(workbook)
            .withFont(aFont(workbook).bold().ofSize(12))
            .withAlignmentCenter();

        Sheet mainSheet = workbook.createSheet(labels.get(Labels.INDICES_REPORT));

        Row row;
        // Row 0 is created even when there are no entries, so an empty report yields a sheet
        // holding one blank row and nothing else.
        row = mainSheet.createRow(0);
        if (!reportData.indicesPerDateEntries.isEmpty()) {

            int i = 0;
            aCell(row, i++).withValue(labels.get(Labels.PERIOD_END)).withStyle(header).build();
            aCell(row, i++).withValue(labels.get("AV")).withStyle(header).build();
            aCell(row, i++).withValue(labels.get("EV")).withStyle(header).build();
            aCell(row, i++).withValue(labels.get("PV")).withStyle(header).build();
            aCell(row, i++).withValue(labels.get("PD")).withStyle(header).build();

            if (reportData.hasEarnedScheduleIndices) {
                // ES then AT, as the data rows write them.
                aCell(row, i++).withValue(labels.getText("kt.folio.indices.type.es")).withStyle(header).build();
                aCell(row, i++).withValue(labels.getText("kt.folio.indices.type.at")).withStyle(header).build();
            }

            // Index header cells follow getIndexTypes order. The data cells below follow IndexType
            // declaration order and skip missing indices. The columns line up only when both give
            // the same types in the same order.
            for (IndexEntry.TypeEntry type : reportData.getIndexTypes()) {
                aCell(row, i++).withValue(labels.getText(type.getAcronym())).withStyle(header).build();
            }
            // The amount style builder and the date style are made once and reused for every data
            // cell.
            CellStyleBuilder amountFormat = aStyle(workbook).withAmountFormat();

            CellStyle dateStyle = CellStyleBuilder.aDateStyle(workbook).build();
            int currentRow = 1;
            for (IndicesEntry indicesEntry : reportData.indicesPerDateEntries) {
                // The column index restarts for each entry, and the order of writes in this loop
                // must match the header order above.
                i = 0;
                Row typeRow = mainSheet.createRow(currentRow);
                aCell(typeRow, i++).withValue(indicesEntry.getDate()).withStyle(dateStyle).build();
                aCell(typeRow, i++).withValue(indicesEntry.getActualCost()).withStyle(amountFormat).build();
                aCell(typeRow, i++).withValue(indicesEntry.getEarnedValue()).withStyle(amountFormat).build();
                aCell(typeRow, i++).withValue(indicesEntry.getPlannedValue()).withStyle(amountFormat).build();
                aCell(typeRow, i++).withValue(indicesEntry.getPlannedDuration()).withStyle(amountFormat).build();
                if (reportData.hasEarnedScheduleIndices) {
                    aCell(typeRow, i++).withValue(indicesEntry.getEarnedSchedule()).withStyle(amountFormat).build();
                    aCell(typeRow, i++).withValue(indicesEntry.getActualTime()).withStyle(amountFormat).build();
                }
                for (IndexType type : types) {
                    // getIndex may return null for a type this entry lacks. Such a type gets no
                    // cell, and every later value in the row shifts one column to the left.
                    IndexEntry index = indicesEntry.getIndex(type);
                    if (index != null) {
                        //Non-ES indices are always shown, ES indices only when the report has earned schedule indices.
                        if (displayIndex(reportData, type)) {
                            aCell(typeRow, i++).withValue(index.value).withStyle(amountFormat).build();
                        }
                    }
                }
                // The next row is the sheet's last row number plus one, so it always follows the
                // row just created.
                currentRow = mainSheet.getLastRowNum() + 1;
            }
            // Sizes columns 0 through types.length inclusive, a count tied to the IndexType enum
            // rather than to the number of header cells written.
            for (int j = 0; j <= types.length; j++) {
                mainSheet.autoSizeColumn(j);
            }
        }
    }

    @Override
    protected void writeReportParameters(Sheet reportParametersSheet, Row row, IndicesParamEntry reportParameters, IndicesReportEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {
        // i is the next free row below the given one. Each later createRow takes i and advances
        // it, so rows are laid out strictly top to bottom.
        int i = row.getRowNum() + 1;

        aCell(row, 0)
            .withValue(labels.get(Labels.DISPLAY_RESULTS_BY)).withStyle(parametersHeaderStyle())
            .build();
        // The frequency is written as the localized text of its key, beside the header on the
        // given row.
        aCell(row, 1).withValue(labels.getText(reportParameters.frequency.getKey())).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.FOR)).withStyle(parametersHeaderStyle()).build();
        // Each type goes in column 1, and then a fresh row is created. With types [A, B] and a
        // starting row r, A sits beside the FOR header on r+1 and B on r+2. The label then lands
        // on the empty row r+3.
        for (ExpenditureCollectionType type : reportParameters.types) {
            aCell(row, 1).withValue(labels.getText(type.getKey())).build();
            row = reportParametersSheet.createRow(i++);
        }

        aCell(row, 0).withValue(labels.get(Labels.LABEL)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.label).build();

        // Blank spacer row before the legend.
        reportParametersSheet.createRow(i++);
        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.ACRONYM)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.get(Labels.DESCRIPTION)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 2).withValue(labels.get(Labels.FORMULA)).withStyle(parametersHeaderStyle()).build();

        // The four base measures get an acronym and a description but no formula cell.
        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get("AV")).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.get(Labels.ACTUAL_VALUE)).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get("EV")).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.get(Labels.EARNED_VALUE)).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get("PV")).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.get(Labels.PLANNED_TO_DATE)).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get("PD")).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.get(Labels.PLAN_DURATION_DESC)).build();

        //Only display this information when the report has earned schedule indices.
        if (reportData.hasEarnedScheduleIndices) {
            // ES gets a formula cell as well; AT gets only a description.
            row = reportParametersSheet.createRow(i++);
            aCell(row, 0).withValue(labels.getText("kt.folio.indices.type.es"))
                .withStyle(parametersHeaderStyle()).build();
            aCell(row, 1).withValue(labels.getText("kt.folio.indices.type.es.desc")).build();
            aCell(row, 2).withValue(labels.getText("kt.folio.indices.type.es.formula")).build();

            row = reportParametersSheet.createRow(i++);
            aCell(row, 0).withValue(labels.getText("kt.folio.indices.type.at"))
                .withStyle(parametersHeaderStyle()).build();
            aCell(row, 1).withValue(labels.getText("kt.folio.indices.type.at.desc")).build();
        }

        // A spacer row, then one legend row per index type in getIndexTypes order, the same order
        // as the data sheet's index headers.
        reportParametersSheet.createRow(i++);
        for (IndexEntry.TypeEntry type : reportData.getIndexTypes()) {
            row = reportParametersSheet.createRow(i++);
            aCell(row, 0).withValue(labels.getText(type.getAcronym())).withStyle(parametersHeaderStyle()).build();
            // The localized description goes through cleanDescriptionFromHTML, which keeps only
            // the text after the last '>'.
            aCell(row, 1).withValue(cleanDescriptionFromHTML(labels.getText(type.getDescription()))).build();
            aCell(row, 2).withValue(labels.getText(type.getFormula())).build();
        }

    }

    /**
     * True for every type that is not an earned-schedule type. Earned-schedule types pass only
     * when the report has earned-schedule indices.
     */
    private boolean displayIndex(IndicesReportEntry indicesData, IndexType type) {
        return (indicesData.hasEarnedScheduleIndices && type.isEarnedScheduleType()) ||
            !type.isEarnedScheduleType();
    }

    /**
     * Keeps the text after the last '>' and also drops the final character. For "<i>x</i>abc." the
     * last '>' is at index 7 and the length is 12, so substring(8, 11) gives "abc". Text with no
     * '>', or ending in '>', is returned unchanged. desc must not be null.
     */
    private String cleanDescriptionFromHTML(String desc) {
        int i = desc.lastIndexOf(">");
        if (i >= 0 && i < desc.length()- 1) {
            desc = desc.substring(i + 1, desc.length() - 1);
        }
        return desc;
    }
}
