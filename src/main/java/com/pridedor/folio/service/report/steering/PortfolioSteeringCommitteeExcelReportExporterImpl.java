/*
 * Builds the Excel workbook for a portfolio steering committee report from report data that has
 * already been assembled. exportReport adds a summary sheet, then a health sheet and a cost sheet.
 * When the portfolio has revenue indices it also adds a revenue sheet and a second
 * budget-versus-actual block for revenues. Each sheet writer appends rows by creating the next row
 * after getLastRowNum, so rows come out in call order. Each writer then autosizes columns and
 * attaches the section's comment entries. Styles, index and item formatting, blank rows and
 * comments come from the inherited base exporter.
 */
package com.pridedor.folio.service.report.steering;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.poi.CellBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.EVMCostLabels;
import com.pridedor.folio.service.i18n.labels.EVMRevenueLabels;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewHealthIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioFinancialEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioHealthEntry;
import com.pridedor.folio.web.rest.portfolio.overview.FolioSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioFinancialEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioSteeringCommitteeReportEntry;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;

@Service
public class PortfolioSteeringCommitteeExcelReportExporterImpl
      extends AbstractSteeringCommitteeExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry>
      implements PortfolioSteeringCommitteeExcelReportExporter {

   /**
    * The sheets come in a fixed order: summary, health, costs, then revenues in the revenue branch
    * only, with the BVA rows written after the financial sheets. The data argument must be a
    * PortfolioSteeringCommitteeReportEntry, because it is cast without a check and any other type
    * throws ClassCastException.
    */
   @Override
   public void exportReport(FolioUser user, IFolio iFolio, SteeringCommitteeParamEntry reportParameters, SteeringCommitteeReportBaseEntry data,
         Workbook workbook, boolean canSeeSensibleData, TempoTeamRoles roles) {
      CommonI18nHelper labels = getI18nHelper(user, iFolio);
      PortfolioSteeringCommitteeReportEntry reportData = (PortfolioSteeringCommitteeReportEntry) data;

      setSummarySheet(labels, workbook, reportData, reportParameters);
      // hasRevenueIndices picks the health layout and also decides whether a revenue sheet and a
      // revenue BVA block are produced, so the two branches differ in sheet count.
      if (reportData.hasRevenueIndices()) {
         setHealthSheetWithRevenues(iFolio, labels, workbook, reportData);
         setFinancialSheet(iFolio, labels, workbook, reportData, false);
         setFinancialSheet(iFolio, labels, workbook, reportData, true);
         setBvaRows(user, reportData.bva.planned, reportData.bva.actual, reportData.bva.earned, reportData.bva.getCommentEntries(), workbook,
               labels, reportParameters, EVMCostLabels.BVA);
         setBvaRows(user, reportData.bvaRevenue.planned, reportData.bvaRevenue.actual, reportData.bvaRevenue.earned,
               reportData.bvaRevenue.getCommentEntries(), workbook,
               labels, reportParameters, EVMRevenueLabels.BVA);
      } else {
         setHealthSheetWithoutRevenues(iFolio, labels, workbook, reportData);
         setFinancialSheet(iFolio, labels, workbook, reportData, false);
         setBvaRows(user, reportData.bva.planned, reportData.bva.actual, reportData.bva.earned, reportData.bva.getCommentEntries(), workbook,
               labels, reportParameters, EVMCostLabels.BVA);
      }
   }

   /**
    * Lays out portfolio cost and revenue indices side by side: columns 1 and 2 hold cost CPI and
    * SPI, and columns 3 and 4 hold revenue CPI and SPI. The first two health items must be
    * OverviewHealthIndexEntry values: item 0 feeds the CPI columns and item 1 the SPI columns,
    * each giving a cost and a revenue index. The sheet is created even when isWithEarned is false,
    * and then it only receives the comments.
    */
   private void setHealthSheetWithRevenues(IFolio iFolio, CommonI18nHelper labels, Workbook workbook,
         PortfolioSteeringCommitteeReportEntry reportData) {
      Sheet healthSheet = workbook.createSheet(labels.get("HEALTH"));
      if (iFolio.isWithEarned()) {
         // The portfolio name lands in the first row of the empty sheet. Every later row adds +1
         // to getLastRowNum() to append after the row above.
         Row row = healthSheet.createRow(0);
         CellBuilder.aCell(row, 0).withValue(labels.get(Labels.PORTFOLIO)).withStyle(getSectionStyle(workbook)).build();
         CellBuilder.aCell(row, 1).withValue(reportData.summary.portfolio.name).build();
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 1).withValue(labels.get(Labels.COSTS)).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 3).withValue(labels.get(Labels.REVENUES)).withStyle(getHeaderStyle(workbook)).build();
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 1).withValue(labels.get("CPI")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 2).withValue(labels.get("SPI")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 3).withValue(labels.get("CPI")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 4).withValue(labels.get("SPI")).withStyle(getHeaderStyle(workbook)).build();
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         // Each health item carries both indices, so items 0 and 1 are each read twice, once for
         // costIndex and once for revenueIndex.
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(0)).costIndex, 1);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(1)).costIndex, 2);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(0)).revenueIndex, 3);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(1)).revenueIndex, 4);
         blankRow(healthSheet);
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOLIOS)).withStyle(getSectionStyle(workbook)).build();
         // Writes one row per folio, with the folio name in column 0 and the tolerance label in
         // column 5.
         for (FolioHealthEntry folioHealth : reportData.health.getFolios()) {
            row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
            CellBuilder.aCell(row, 0).withValue(folioHealth.name).build();
            writeIndex(workbook, row, folioHealth.getIndices().get(0), 1);
            writeIndex(workbook, row, folioHealth.getIndices().get(1), 2);
            // Revenue indices sit at positions 2 and 3 of a folio's list. When the list holds only
            // the two cost indices, columns 3 and 4 stay empty for that folio.
            if (folioHealth.getIndices().size() > 2) {
               writeIndex(workbook, row, folioHealth.getIndices().get(2), 3);
               writeIndex(workbook, row, folioHealth.getIndices().get(3), 4);
            }
            CellBuilder.aCell(row, 5).withValue(labels.get(Labels.TOLERANCE, folioHealth.tolerance)).build();
         }
         // Autosizes columns 0 through 7, which covers the name, the four index columns and the
         // tolerance.
         for (int j = 0; j < 8; j++) {
            healthSheet.autoSizeColumn(j);
         }
      }
      addComments(reportData.health.getCommentEntries(), healthSheet, 0);
   }

   /**
    * Writes the status-as-of date as the only report parameter. It goes on a row created at the
    * index of the row passed in, with the header in column 0 and the evaluation date in column 1.
    */
   @Override
   protected void writeReportParameters(Sheet reportParametersSheet, Row row, SteeringCommitteeParamEntry reportParameters,
         SteeringCommitteeReportBaseEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {
      int i = row.getRowNum();
      row = reportParametersSheet.createRow(i);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.STATUS_AS_OF)).withStyle(parametersHeaderStyle()).build();
      CellBuilder.aCell(row, 1).withValue(reportParameters.evaluationDate).build();
   }

   /**
    * Writes the portfolio header block (name, status date, owner and the first summary item), then
    * a Folios section with a header row and one row per folio. The first summary item's name is
    * resolved through labels.getText, unlike the fixed labels around it, and the summary item list
    * must not be empty.
    */
   private void setSummarySheet(CommonI18nHelper labels, Workbook workbook, PortfolioSteeringCommitteeReportEntry reportData,
         SteeringCommitteeParamEntry reportParameters) {
      Sheet summarySheet = workbook.createSheet(labels.get(Labels.STEERING_REPORT));
      Row row = summarySheet.createRow(0);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.PORTFOLIO)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(row, 1).withValue(reportData.summary.portfolio.name).build();
      row = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.STATUS_AS_OF)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(row, 1).withValue(reportParameters.evaluationDate).build();
      row = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.OWNER)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(row, 1).withValue(reportData.summary.portfolio.owner.displayName).build();
      row = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
      CellBuilder.aCell(row, 0).withValue(labels.getText(reportData.summary.getItems().get(0).name)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(row, 1).withValue(reportData.summary.getItems().get(0).displayValue).build();
      row = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOLIOS)).withStyle(getSectionStyle(workbook)).build();
      // Kept in its own variable because custom field headers are added to it later, while the
      // folio rows are being written.
      Row headerRow = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
      CellBuilder.aCell(headerRow, 0).withValue(labels.get(Labels.NAME)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 1).withValue(labels.get(Labels.OWNER)).withStyle(getHeaderStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 2).withValue(labels.get(Labels.START_DATE)).withStyle(getHeaderStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 3).withValue(labels.get(Labels.END_DATE)).withStyle(getHeaderStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 4).withValue(labels.get(Labels.COMPLETION)).withStyle(getHeaderStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 5).withValue(labels.get(Labels.STATUS)).withStyle(getHeaderStyle(workbook)).build();
      CellBuilder.aCell(headerRow, 6).withValue(labels.get(Labels.COMPLETION_RATIO_IN_PORTFOLIO)).withStyle(getHeaderStyle(workbook)).build();
      // Custom field headers are taken only from the first folio, so every folio is expected to
      // list the same custom fields in the same order. With no folios, no custom field header is
      // written.
      boolean isFirstFolio = true;
      for (FolioSummaryEntry folioSummary : reportData.summary.getFolios()) {
         row = summarySheet.createRow(summarySheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 0).withValue(folioSummary.name).withStyle(getSectionStyle(workbook)).build();
         CellBuilder.aCell(row, 1).withValue(folioSummary.owner.displayName).build();
         CellBuilder.aCell(row, 2).withValue(folioSummary.start).build();
         CellBuilder.aCell(row, 3).withValue(folioSummary.end).build();
         CellBuilder.aCell(row, 4).withValue(folioSummary.completionRatio).build();
         CellBuilder.aCell(row, 5).withValue(folioSummary.status).build();
         CellBuilder.aCell(row, 6).withValue(folioSummary.portfolioCompletionRatio).build();
         // Custom fields follow the seven fixed columns; a folio with three custom fields fills
         // columns 7, 8 and 9.
         int col = 7;
         for (CustomFieldEntry folioCustomFieldValue : folioSummary.folioCustomFieldValues) {
            CellBuilder.aCell(row, col).withValue(folioCustomFieldValue.value.value).build();
            if (isFirstFolio) {
               CellBuilder.aCell(headerRow, col).withValue(folioCustomFieldValue.name).withStyle(getHeaderStyle(workbook)).build();
            }
            col++;
         }
         isFirstFolio = false;
      }

      // Autosizes columns 0 through 19, so custom field columns beyond the thirteenth (column 19)
      // keep their default width.
      for (int i = 0; i < 20; i++) {
         summarySheet.autoSizeColumn(i);
      }
      addComments(reportData.summary.getCommentEntries(), summarySheet, 0);
   }

   /**
    * Cost-only health layout: columns 1 to 4 hold CV, SV, CPI and SPI, read from the costIndex of
    * the first four health items, which must all be OverviewHealthIndexEntry values. Each folio's
    * index list needs at least four entries, written to the same four columns. As in the revenue
    * layout, the sheet holds only comments when isWithEarned is false.
    */
   private void setHealthSheetWithoutRevenues(IFolio iFolio, CommonI18nHelper labels, Workbook workbook,
         PortfolioSteeringCommitteeReportEntry reportData) {
      Sheet healthSheet = workbook.createSheet(labels.get("HEALTH"));
      if (iFolio.isWithEarned()) {
         Row row = healthSheet.createRow(0);
         CellBuilder.aCell(row, 0).withValue(labels.get(Labels.PORTFOLIO)).withStyle(getSectionStyle(workbook)).build();
         CellBuilder.aCell(row, 1).withValue(reportData.summary.portfolio.name).build();
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 1).withValue(labels.get("CV")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 2).withValue(labels.get("SV")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 3).withValue(labels.get("CPI")).withStyle(getHeaderStyle(workbook)).build();
         CellBuilder.aCell(row, 4).withValue(labels.get("SPI")).withStyle(getHeaderStyle(workbook)).build();
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(0)).costIndex, 1);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(1)).costIndex, 2);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(2)).costIndex, 3);
         writeIndex(workbook, row, ((OverviewHealthIndexEntry) reportData.health.getItems().get(3)).costIndex, 4);
         blankRow(healthSheet);
         row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOLIOS)).withStyle(getSectionStyle(workbook)).build();
         for (FolioHealthEntry folioHealth : reportData.health.getFolios()) {
            row = healthSheet.createRow(healthSheet.getLastRowNum() + 1);
            CellBuilder.aCell(row, 0).withValue(folioHealth.name).build();
            writeIndex(workbook, row, folioHealth.getIndices().get(0), 1);
            writeIndex(workbook, row, folioHealth.getIndices().get(1), 2);
            writeIndex(workbook, row, folioHealth.getIndices().get(2), 3);
            writeIndex(workbook, row, folioHealth.getIndices().get(3), 4);
            CellBuilder.aCell(row, 5).withValue(labels.get(Labels.TOLERANCE, folioHealth.tolerance)).build();
         }
         for (int j = 0; j < 8; j++) {
            healthSheet.autoSizeColumn(j);
         }
      }
      addComments(reportData.health.getCommentEntries(), healthSheet, 0);
   }


   /**
    * Writes one financial sheet, costs or revenues as chosen by isRevenues. The revenue branch
    * calls it twice, and the sheet names come from the COSTS and REVENUES labels, which must
    * differ because POI rejects a duplicate sheet name. Portfolio totals come first as a header
    * row plus a value row, then a Folios section with one row per folio.
    */
   private void setFinancialSheet(IFolio iFolio, CommonI18nHelper labels, Workbook workbook, PortfolioSteeringCommitteeReportEntry reportData,
         boolean isRevenues) {
      PortfolioFinancialEntry entry = isRevenues ? reportData.revenues : reportData.costs;

      Sheet financialSheet = workbook.createSheet(labels.get(isRevenues ? Labels.REVENUES : Labels.COSTS));
      Row row = financialSheet.createRow(0);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.PORTFOLIO)).withStyle(getSectionStyle(workbook)).build();
      CellBuilder.aCell(row, 1).withValue(reportData.summary.portfolio.name).build();
      writePortfolioOverviewEntries(workbook, financialSheet, entry.getItems());

      blankRow(financialSheet);
      row = financialSheet.createRow(financialSheet.getLastRowNum() + 1);
      CellBuilder.aCell(row, 0).withValue(labels.get(Labels.FOLIOS)).withStyle(getSectionStyle(workbook)).build();
      // Folio values use fixed columns: AC in 1, BAC in 2, PV in 4, and EV in 6 only with earned
      // values. For revenues, PTD goes in column 15 with earned values or 13 without. These
      // positions do not depend on the packed portfolio columns above, which skip blank items.
      for (FolioFinancialEntry folioFinancial : entry.getFolios()) {
         row = financialSheet.createRow(financialSheet.getLastRowNum() + 1);
         CellBuilder.aCell(row, 0).withValue(folioFinancial.name).build();
         writeItem(row, folioFinancial.ac, 1);
         writeItem(row, folioFinancial.bac, 2);
         writeItem(row, folioFinancial.pv, 4);
         if (iFolio.isWithEarned()) {
            writeItem(row, folioFinancial.ev, 6);
         }
         if (isRevenues) {
            writeItem(row, folioFinancial.ptd, iFolio.isWithEarned() ? 15 : 13);
         }
      }

      // Autosizes as many leading columns as there are portfolio items, counting blank ones too;
      // with ten items, that is columns 0 through 9.
      for (int j = 0; j < entry.getItems().size(); j++) {
         financialSheet.autoSizeColumn(j);
      }
      addComments(entry.getCommentEntries(), financialSheet, 0);
   }

   /**
    * Adds a header row and a value row below the existing rows, starting at column 1. Items with a
    * blank display value are skipped without using a column, so the values are packed. For
    * example, items A, B (blank) and C land as A in column 1 and C in column 2. An empty list
    * leaves both rows empty.
    */
   private void writePortfolioOverviewEntries(Workbook workbook, Sheet sheet, List<OverviewItemEntry> items) {
      Row headerRow = sheet.createRow(sheet.getLastRowNum() + 1);
      // Created after headerRow so that getLastRowNum already counts the header row and the value
      // row lands directly below it.
      Row dataRow = sheet.createRow(sheet.getLastRowNum() + 1);
      int column = 1;
      for (OverviewItemEntry item : items) {
         if (StringUtils.isBlank(item.displayValue)) {
            continue;
         }
         writePortfolioOverviewItem(workbook, headerRow, dataRow, item, column++);
      }
   }

   /**
    * Writes the item's name unstyled into the header row and its value into the value row at the
    * same column. Index entries go through writeIndex and all other items through writeItem.
    */
   protected void writePortfolioOverviewItem(Workbook workbook, Row headerRow, Row dataRow, OverviewItemEntry item, int col) {
      CellBuilder.aCell(headerRow, col).withValue(item.name).build();
      if (item instanceof AbstractIndexEntry) {
         writeIndex(workbook, dataRow, (AbstractIndexEntry) item, col);
      } else {
         writeItem(dataRow, item, col);
      }
   }
}
