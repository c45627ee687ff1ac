/*
 * Builds the steering committee report into an Apache POI workbook. exportReport creates one sheet
 * named from a localized label and appends sections to it in a fixed order: header, summary,
 * health, cost financials, then revenue financials when the report has revenue indices. It then
 * sizes the columns and hands the cost and, if present, revenue BVA data to setBvaRows. Apart from
 * the header, which starts at row 0, every section appends at the sheet's last row number plus
 * one, so the sheet itself is the shared cursor and the sections must be written in this order.
 * Overview items go into two halves starting at columns 1 and 4, with the date column captions at
 * columns 2, 3, 5 and 6.
 */
package com.pridedor.folio.service.report.steering;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.poi.CellBuilder;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.EVMCostLabels;
import com.pridedor.folio.service.i18n.labels.EVMRevenueLabels;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; the base class is typed with the steering committee parameter
 * and base data entries, and exportReport narrows that data to the full report entry.
 */
@Service
public class SteeringCommitteeExcelReportExporterImpl
        extends AbstractSteeringCommitteeExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry>
        implements SteeringCommitteeExcelReportExporter {

    /**
     * Columns 0 to 9 are autosized after the main sections are written; cells beyond column 9 keep
     * their default width.
     */
    private final static int NUMBER_OF_COLUMNS = 10;
    /**
     * Column for the first item of each pair written by writeOverviewItems; health rows use the
     * same column as a literal 1.
     */
    private final static int FIRST_COLUMN_INDEX = 1;
    /**
     * Column for the second item of a pair; it matches the literal 4 used for revenue indices and
     * the Revenues sub-header in the health rows.
     */
    private final static int SECOND_COLUMN_INDEX = 4;

    @Override
    public void exportReport(final FolioUser user,
                             final IFolio folio,
                             final SteeringCommitteeParamEntry reportParameters,
                             final SteeringCommitteeReportBaseEntry data,
                             final Workbook workbook, boolean canSeeSensibleData,
                             TempoTeamRoles roles) {
        // The cast assumes the caller passes a SteeringCommitteeReportEntry; any other subtype of
        // the base entry fails here with a ClassCastException before any sheet is created.
        final SteeringCommitteeReportEntry reportData = (SteeringCommitteeReportEntry) data;
        final CommonI18nHelper labels = getI18nHelper(user, folio);
        // POI's createSheet rejects a name already present in the workbook, so this export can add
        // its main sheet only once per workbook.
        final Sheet mainSheet = workbook.createSheet(labels.get(Labels.STEERING_REPORT));

        // The header goes first because setHeader writes row 0 explicitly while every later
        // section appends after the last row; reordering these calls would reshuffle the layout.
        setHeader(user, reportData, folio, workbook, labels, mainSheet);

        setSummaryRows(reportData, workbook, labels, mainSheet, reportParameters);

        setHealthRows(folio, reportData, workbook, labels, mainSheet);

        setFinancialRows(reportData, workbook, labels, mainSheet);

        // Revenue financial rows are added only when the report carries revenue indices; the same
        // flag gates the revenue column in the health rows and the revenue BVA call below.
        if (reportData.hasRevenueIndices()) {
            setRevenueFinancialRows(reportData, workbook, labels, mainSheet);
        }

        // autoSizeColumn measures the cells present when it is called, so it runs after all four
        // sections and before the BVA data is handed on.
        for (int j = 0; j < NUMBER_OF_COLUMNS; j++) {
            mainSheet.autoSizeColumn(j);
        }

        // The cost BVA series (planned, actual, earned) and their comments go with the cost label
        // set; the workbook rather than mainSheet is passed, so setBvaRows decides where these
        // rows land.
        setBvaRows(user,
                reportData.bva.planned,
                reportData.bva.actual,
                reportData.bva.earned,
                reportData.bva.getCommentEntries(),
                workbook, labels, reportParameters,
                EVMCostLabels.BVA);

        // The revenue series go through the same writer with the revenue label set, and only when
        // revenue indices exist.
        if (reportData.hasRevenueIndices()) {
            setBvaRows(user,
                    reportData.bvaRevenue.planned,
                    reportData.bvaRevenue.actual,
                    reportData.bvaRevenue.earned,
                    reportData.bvaRevenue.getCommentEntries(),
                    workbook, labels, reportParameters,
                    EVMRevenueLabels.BVA);
        }
    }

    /**
     * Writes three label/value rows (status date, comparison date, label) into the parameters
     * sheet, starting at the index of the row it is given. For row 5 they land on rows 5, 6 and 7.
     * Labels go in column 0 with the parameters header style, and the raw parameter strings go
     * unformatted in column 1. The row argument is used only for its index and is then reassigned.
     */
    @Override
    protected void writeReportParameters(final Sheet reportParametersSheet,
                                         Row row,
                                         final SteeringCommitteeParamEntry reportParameters,
                                         final SteeringCommitteeReportBaseEntry data,
                                         final CommonI18nHelper labels,
                                         final TempoTeamRoles roles) {
        // Post-increment on the first two createRow calls and none on the third places the rows at
        // i, i+1 and i+2.
        int i = row.getRowNum();

        row = reportParametersSheet.createRow(i++);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.STATUS_AS_OF)).withStyle(parametersHeaderStyle()).build();
        CellBuilder.aCell(row, 1).withValue(reportParameters.evaluationDate).build();

        row = reportParametersSheet.createRow(i++);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.COMPARE_TO)).withStyle(parametersHeaderStyle()).build();
        CellBuilder.aCell(row, 1).withValue(reportParameters.referenceDate).build();

        row = reportParametersSheet.createRow(i);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.LABEL)).withStyle(parametersHeaderStyle()).build();
        CellBuilder.aCell(row, 1).withValue(reportParameters.label).build();
    }

    /**
     * Writes the folio block. Traced from an empty sheet: name on row 0, a blank spacer on row 1,
     * description on row 2 with its value merged across columns 1 to 6, owner on 3, start date on
     * 4, end date on 5, and scope on 6, where the filter name is merged across columns 2 to 6.
     */
    private void setHeader(final FolioUser user,
                           final SteeringCommitteeReportEntry reportData,
                           final IFolio folio,
                           final Workbook workbook,
                           final CommonI18nHelper labels,
                           final Sheet mainSheet) {
        // The header is written first, so the folio name row is the fresh sheet's first row.
        Row row = mainSheet.createRow(0);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOLIO)).withStyle(getSectionStyle(workbook)).build();
        CellBuilder.aCell(row, 1).withValue(reportData.summary.name).build();

        // Creates an empty row to leave one blank line between the folio name and the description.
        mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        // The index is kept so the merged region can be added on the same row after its cells are
        // written.
        int rownum = mainSheet.getLastRowNum() + 1;
        row = mainSheet.createRow(rownum);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.DESCRIPTION)).withStyle(getSectionStyle(workbook)).build();
        CellBuilder.aCell(row, 1).withValue(reportData.summary.description).build();
        mainSheet.addMergedRegion(new CellRangeAddress(rownum, rownum, 1, 6));

        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.OWNER)).withStyle(getSectionStyle(workbook)).build();
        CellBuilder.aCell(row, 1).withValue(reportData.summary.owner.displayName).build();

        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.START_DATE)).withStyle(getSectionStyle(workbook)).build();
        // Start and end dates come from the folio, not from the report entry, and are written as
        // text through the date picker helper.
        CellBuilder.aCell(row, 1).withValue(datePickerHelper.parseDateToString(folio.getStartDate())).build();

        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.END_DATE)).withStyle(getSectionStyle(workbook)).build();
        // The end date shown is the folio's last active date.
        CellBuilder.aCell(row, 1).withValue(datePickerHelper.parseDateToString(folio.getLastActiveDate())).build();

        rownum = mainSheet.getLastRowNum() + 1;
        row = mainSheet.createRow(rownum);
        CellBuilder.aCell(row, 0).withValue(labels.get(Labels.SCOPE)).withStyle(getSectionStyle(workbook)).build();
        // The scope row holds a fixed Filter caption in column 1 and the current filter's name
        // from column 2 onward.
        CellBuilder.aCell(row, 1).withValue(labels.get(Labels.FILTER)).build();
        CellBuilder.aCell(row, 2).withValue(reportData.summary.currentFilter.name).build();
        mainSheet.addMergedRegion(new CellRangeAddress(rownum, rownum, 2, 6));
    }

    /**
     * Summary block: a section header with the date captions, the general items paired across both
     * halves, a spacer row, the total effort alone in the left half, the scope items, the folio
     * custom fields when present, and finally the summary comments.
     */
    private void setSummaryRows(final SteeringCommitteeReportEntry reportData,
                                final Workbook workbook,
                                final CommonI18nHelper labels,
                                final Sheet mainSheet,
                                final SteeringCommitteeParamEntry reportParameters) {
        blankRow(mainSheet);
        addHeader(workbook, "kt.folio.summary", labels, reportParameters, mainSheet);
        writeOverviewItems(workbook, mainSheet, reportData.summary.general);
        // Two blank items fill exactly one row, which gives a visual gap without breaking the
        // two-per-row pairing.
        writeOverviewItems(workbook, mainSheet, Lists.newArrayList(OverviewItemEntry.BLANK_ITEM, OverviewItemEntry.BLANK_ITEM));
        // Pairing total effort with a blank item keeps it alone on its row, so the scope items
        // start a fresh row in the left half; the effort value is formatted by labels.toEffort.
        writeOverviewItems(workbook, mainSheet, Lists.newArrayList(
                OverviewItemEntry.anInfoItem(labels.toEffort(reportData.summary.totalEffort.value), reportData.summary.totalEffort.name), OverviewItemEntry.BLANK_ITEM));
        writeOverviewItems(workbook, mainSheet, reportData.summary.scope);

        // When the folio has no custom field values object, the custom fields are skipped
        // entirely, spacer row included.
        if (reportData.summary.folioCustomFieldValues != null) {
            writeOverviewItems(workbook, mainSheet, Lists.newArrayList(OverviewItemEntry.BLANK_ITEM, OverviewItemEntry.BLANK_ITEM));
            List<OverviewItemEntry> customFields = Lists.newArrayList();

            for (CustomFieldEntry cf : reportData.summary.folioCustomFieldValues.customFields) {
                // A custom field without a value is written with an empty string, so each field
                // still gets its own labeled slot.
                customFields.add(OverviewItemEntry.anInfoItem(cf.value != null ? cf.value.value : "", cf.name));
            }
            writeOverviewItems(workbook, mainSheet, customFields);
        }
        addComments(reportData.summary.getCommentEntries(), mainSheet);
    }

    // Writes the items two per row: first in the first column, next in the second column
    private void writeOverviewItems(Workbook workbook, Sheet mainSheet, List<OverviewItemEntry> items) {
        Row row;
        // Traced with five items: i=0 writes items 0 and 1 and moves on to 2, i=2 writes items 2
        // and 3, and i=4 writes only item 4 in the left half; an empty list creates no rows.
        for (int i = 0; i < items.size(); i++) {
            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            OverviewItemEntry item = items.get(i);
            addOverviewItem(row, item, FIRST_COLUMN_INDEX, workbook);
            if (i + 1 < items.size()) {
                addOverviewItem(row, items.get(i + 1), SECOND_COLUMN_INDEX, workbook);
                // Skips the item just placed in the second column so it is not written again on
                // the next row.
                i++;
            }
        }
    }

    /**
     * Index entries go through writeIndexWithLabel and all other items through writeItemWithLabel,
     * both inherited; columnIndex decides which half of the row the item occupies.
     */
    private void addOverviewItem(Row row, OverviewItemEntry item, int columnIndex, Workbook workbook) {
        if (item instanceof AbstractIndexEntry) {
            writeIndexWithLabel(workbook, row, (AbstractIndexEntry) item, columnIndex);
        } else {
            writeItemWithLabel(row, item, columnIndex, workbook);
        }
    }

    /**
     * Writes the health block only for folios with earned values. It reads eight index rows from
     * health.items by position, so the list must hold at least eight entries or get() throws
     * IndexOutOfBoundsException. Each row puts an item's cost index in column 1 and, when revenue
     * indices exist, the same item's revenue index in column 4. Health comments are added even
     * when the block is skipped.
     */
    private void setHealthRows(final IFolio folio,
                               final SteeringCommitteeReportEntry reportData,
                               final Workbook workbook,
                               final CommonI18nHelper labels,
                               final Sheet mainSheet) {
        blankRow(mainSheet);

        if (folio.isWithEarned()) {
            Row row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            CellBuilder.aCell(row, 0).withValue(labels.get(Labels.HEALTH)).withStyle(getSectionStyle(workbook)).build();
            // The Costs and Revenues sub-header row appears only when there is a revenue column to
            // label.
            if (reportData.hasRevenueIndices()) {
                row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
                CellBuilder.aCell(row, 1).withValue(labels.get(Labels.COSTS)).withStyle(getSectionStyle(workbook)).build();
                CellBuilder.aCell(row, 4).withValue(labels.get(Labels.REVENUES)).withStyle(getSectionStyle(workbook)).build();
            }
            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);

            writeIndexWithLabel(workbook, row, reportData.health.items.get(0).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(0).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(1).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(1).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(2).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(2).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(3).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(3).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(4).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(4).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(5).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(5).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(6).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(6).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            writeIndexWithLabel(workbook, row, reportData.health.items.get(7).costIndex, 1);
            if (reportData.hasRevenueIndices()) {
                writeIndexWithLabel(workbook, row, reportData.health.items.get(7).revenueIndex, 4);
            }

            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            // The tolerance value is passed as a parameter into the localized TOLERANCE message.
            CellBuilder.aCell(row, 1).withValue(labels.get(Labels.TOLERANCE, reportData.health.tolerance)).build();
        }

        addComments(reportData.health.getCommentEntries(), mainSheet);
    }

    /**
     * Cost financial block: section title, cost items paired two per row, a reserve row in column
     * 1 built from the RESERVE message with the reserve value, then the cost comments.
     */
    private void setFinancialRows(final SteeringCommitteeReportEntry reportData,
                                  final Workbook workbook,
                                  final CommonI18nHelper labels,
                                  final Sheet mainSheet) {
        blankRow(mainSheet);
        Row row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.get(EVMCostLabels.FINANCIAL)).withStyle(getSectionStyle(workbook)).build();
        writeOverviewItems(workbook, mainSheet, reportData.costs.items);
        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 1).withValue(labels.get(Labels.RESERVE, reportData.costs.reserve)).build();

        addComments(reportData.costs.getCommentEntries(), mainSheet);
    }

    /**
     * Same layout as setFinancialRows but reads revenues and uses the revenue section title; the
     * reserve row reuses the shared RESERVE message.
     */
    private void setRevenueFinancialRows(final SteeringCommitteeReportEntry reportData,
                                         final Workbook workbook,
                                         final CommonI18nHelper labels,
                                         final Sheet mainSheet) {
        blankRow(mainSheet);
        Row row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.get(EVMRevenueLabels.FINANCIAL)).withStyle(getSectionStyle(workbook)).build();
        writeOverviewItems(workbook, mainSheet, reportData.revenues.items);
        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 1).withValue(labels.get(Labels.RESERVE, reportData.revenues.reserve)).build();

        addComments(reportData.revenues.getCommentEntries(), mainSheet);
    }

    /**
     * Writes two header rows: first the section title, resolved from a raw key through getText,
     * with the Status as of and Compare to captions, then the evaluation and reference dates
     * beneath them. Each caption and date is written twice, at columns 2/3 and 5/6, once for each
     * half of the item layout.
     */
    private void addHeader(final Workbook workbook,
                           final String section,
                           final CommonI18nHelper labels,
                           final SteeringCommitteeParamEntry reportParameters,
                           final Sheet mainSheet) {
        CellStyleBuilder headerStyle = getHeaderStyle(workbook);
        Row row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 0).withValue(labels.getText(section)).withStyle(getSectionStyle(workbook)).build();
        CellBuilder.aCell(row, 2).withValue(labels.get(Labels.STATUS_AS_OF)).withStyle(headerStyle).build();
        CellBuilder.aCell(row, 5).withValue(labels.get(Labels.STATUS_AS_OF)).withStyle(headerStyle).build();
        // The comparison cells are written only when a non-empty reference date was given, and the
        // same test guards both rows so captions and dates stay aligned; without a reference date,
        // columns 3 and 6 stay blank.
        if (reportParameters.referenceDate != null && !reportParameters.referenceDate.isEmpty()) {
            CellBuilder.aCell(row, 3).withValue(labels.get(Labels.COMPARE_TO)).withStyle(headerStyle).build();
            CellBuilder.aCell(row, 6).withValue(labels.get(Labels.COMPARE_TO)).withStyle(headerStyle).build();
        }

        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        CellBuilder.aCell(row, 2).withValue(reportParameters.evaluationDate).withStyle(headerStyle).build();
        CellBuilder.aCell(row, 5).withValue(reportParameters.evaluationDate).withStyle(headerStyle).build();
        if (reportParameters.referenceDate != null && !reportParameters.referenceDate.isEmpty()) {
            CellBuilder.aCell(row, 3).withValue(reportParameters.referenceDate).withStyle(headerStyle).build();
            CellBuilder.aCell(row, 6).withValue(reportParameters.referenceDate).withStyle(headerStyle).build();
        }
    }
}
