/*
 * Writes the issue cost report into an Excel workbook as one sheet: a bold, centered header row at
 * index 0, followed by data rows appended after the last existing row. When sensitive data may be
 * shown, each issue expands into one row per cost entry, with the entry's name and amounts placed
 * in the columns that match its kind. Otherwise each issue gets a single row of aggregated totals.
 * Every data row repeats the issue's type, key and summary, and the parameters sheet gets the
 * common parameters plus the selected issue types.
 */
package com.pridedor.folio.service.report.scope;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.poi.CellBuilder;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.poi.FontBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.report.scope.ExpenseIssueCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;
import com.pridedor.folio.web.rest.folio.report.scope.PositionIssueCostEntry;

import java.math.BigDecimal;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueCostReportExcelExporterImpl
    extends AbstractExcelReportExporter<IssueCostReportParametersEntry, IssuesCostEntry>
    implements IssueCostReportExcelExporter {

  @Autowired
  private JIRAService jiraService;

  @Override
  public void exportReport(
      FolioUser user, IFolio iFolio,
      IssueCostReportParametersEntry reportParameters,
      IssuesCostEntry reportData,
      Workbook workbook,
      boolean canSeeSensibleData,
      TempoTeamRoles roles
  ) {
    CommonI18nHelper labels = getI18nHelper(user, iFolio);

    Sheet mainSheet = workbook.createSheet(labels.get(Labels.ISSUE_COSTS_REPORT));

    CellStyleBuilder firstHeaderStyle = CellStyleBuilder.aStyle(workbook).withFont(FontBuilder.aFont(workbook).bold())
        .withAlignmentCenter();

    Row row = mainSheet.createRow(0);
    CellBuilder.aCell(row, ISSUE_TYPE_COL).withValue(labels.get(Labels.ISSUE_TYPES)).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, ISSUE_KEY_COL).withValue(labels.get(Labels.ISSUE_KEY)).withStyle(firstHeaderStyle).build();
    CellBuilder.aCell(row, ISSUE_SUMMARY_COL).withValue(labels.get(Labels.SUMMARY)).withStyle(firstHeaderStyle).build();
    CellBuilder.aCell(row, EXPENDITURE_NAME_COL).withValue(labels.get(Labels.NAME))
        .withStyle(firstHeaderStyle).build();
    CellBuilder.aCell(row, EFFORT_COL).withValue(labels.get(Labels.EFFORT)).withStyle(firstHeaderStyle).build();
    // Cost-valued headers switch between revenue and cost wording on the report's revenue flag;
    // the column positions stay the same either way.
    CellBuilder.aCell(row, COST_COL).withValue(
            reportParameters.isRevenue() ?
                labels.get(Labels.EFFORT_REVENUE) : labels.get(Labels.EFFORT_COST)
        ).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, INDIRECT_EFFORT_COL).withValue(labels.get(Labels.INDIRECT_EFFORT)).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, INDIRECT_COST_COL)
        .withValue(reportParameters.isRevenue() ?
            labels.get(Labels.INDIRECT_REVENUE) : labels.get(Labels.INDIRECT_COSTS)).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, PLANNED_EFFORT_COL).withValue(labels.get(Labels.PLANNED_EFFORT)).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, PLANNED_COST_COL).withValue(
            reportParameters.isRevenue() ?
                labels.get(Labels.PLANNED_EFFORT_REVENUE)
                : labels.get(Labels.PLANNED_EFFORT_COST)
        ).withStyle(firstHeaderStyle)
        .build();
    CellBuilder.aCell(row, PLANNED_EXPENSE_COL).withValue(
            reportParameters.isRevenue() ?
                labels.get(Labels.OTHER_PLANNED_REVENUE) :
                labels.get(Labels.OTHER_PLANNED_COSTS))
        .withStyle(firstHeaderStyle).build();

    // Rows are appended with getLastRowNum() + 1, so the first data row is 1, after the header.
    // For example, take an issue with two actual positions, one synchronized with worklogs and one
    // not, plus one actual expense. It produces three rows: effort and cost in columns 4 and 5,
    // then indirect effort and cost in 6 and 7, then the expense in column 7. In this mode, an
    // issue whose four lists are all empty gets no row.
    for (IssueCostEntry issueCostEntry : reportData.issueCostDataRowList) {
      if (canSeeSensibleData) {
        for (PositionIssueCostEntry positionCost : issueCostEntry.actualPositionsCosts) {
          row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
          // Positions synchronized with worklogs go to the direct effort and cost columns, all
          // others to the indirect ones.
          if (positionCost.synchronizedWithWorklogs) {
            writeExpenditureCostRow(row, issueCostEntry, positionCost, EFFORT_COL, COST_COL);
          } else {
            writeExpenditureCostRow(row, issueCostEntry, positionCost, INDIRECT_EFFORT_COL, INDIRECT_COST_COL);
          }
        }
        for (ExpenseIssueCostEntry expenseCost : issueCostEntry.actualExpensesCosts) {
          row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
          // Actual expenses carry no effort, so they only fill the indirect cost column.
          writeExpenditureCostRow(row, issueCostEntry, expenseCost, INDIRECT_COST_COL);
        }
        for (PositionIssueCostEntry positionCost : issueCostEntry.plannedPositionsCosts) {
          row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
          writeExpenditureCostRow(row, issueCostEntry, positionCost, PLANNED_EFFORT_COL, PLANNED_COST_COL);
        }
        for (ExpenseIssueCostEntry expenseCost : issueCostEntry.plannedExpensesCosts) {
          row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
          writeExpenditureCostRow(row, issueCostEntry, expenseCost, PLANNED_EXPENSE_COL);
        }
      } else {
        row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        // Without sensitive data the issue is collapsed into one totals row, so individual
        // position and expense names are not written.
        writeSensibleIssueCostRow(row, issueCostEntry);
      }
    }
  }

  /**
   * Each position row fills the issue columns, the name column and only the given effort and cost
   * columns; the other amount columns of the row stay empty.
   */
  private void writeExpenditureCostRow(
      Row row,
      IssueCostEntry issueCostEntry,
      PositionIssueCostEntry positionCost,
      int effortColumn, int costColumn
  ) {
    writeIssueInformation(row, issueCostEntry);

    CellBuilder.aCell(row, EXPENDITURE_NAME_COL).withValue(positionCost.name).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, effortColumn).withValue(positionCost.effort).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, costColumn).withValue(positionCost.cost).withStyle(amountFormat()).build();
  }

  /**
   * Expense variant: writes the issue columns, the name and the cost into a single given column,
   * with no effort cell.
   */
  private void writeExpenditureCostRow(
      Row row,
      IssueCostEntry issueCostEntry,
      ExpenseIssueCostEntry expenseCost,
      int column
  ) {
    writeIssueInformation(row, issueCostEntry);

    CellBuilder.aCell(row, EXPENDITURE_NAME_COL).withValue(expenseCost.name).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, column).withValue(expenseCost.cost).withStyle(amountFormat()).build();
  }

  private void writeSensibleIssueCostRow(Row row, IssueCostEntry issueCostEntry) {
    writeIssueInformation(row, issueCostEntry);

    // Indirect cost is the sum of indirect effort cost and indirect expense cost, starting from
    // zero; for example 100 and 50 give 150 in the indirect cost column.
    BigDecimal cost = MathUtils.add(BigDecimal.ZERO, issueCostEntry.getIndirectEffortCost());
    cost = MathUtils.add(cost, issueCostEntry.getIndirectExpenseCost());

    // Only effort, effort cost, combined indirect cost and planned cost are written; the name,
    // indirect effort, planned effort and planned expense columns stay empty.
    CellBuilder.aCell(row, EFFORT_COL).withValue(issueCostEntry.getEffort()).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, COST_COL).withValue(issueCostEntry.getEffortCost()).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, INDIRECT_COST_COL).withValue(cost).withStyle(amountFormat()).build();
    CellBuilder.aCell(row, PLANNED_COST_COL).withValue(issueCostEntry.getPlannedCost()).withStyle(amountFormat()).build();
  }

  /**
   * Issue cells are written without a style, unlike the amount cells.
   */
  private void writeIssueInformation(Row row, IssueCostEntry issueCostEntry) {
    CellBuilder.aCell(row, ISSUE_TYPE_COL).withValue(issueCostEntry.type.name).build();
    CellBuilder.aCell(row, ISSUE_KEY_COL).withValue(issueCostEntry.key).build();
    CellBuilder.aCell(row, ISSUE_SUMMARY_COL).withValue(issueCostEntry.summary).build();
  }

  @Override
  protected void writeReportParameters(
      Sheet reportParametersSheet, Row row,
      IssueCostReportParametersEntry reportParameters,
      IssuesCostEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {
    // Common parameters are written first through the parameters entry itself; the issue types
    // block then starts at the row index of the row passed in.
    reportParameters.exportToExcel(row, parametersHeaderStyle(), labels, roles);

    int i = row.getRowNum();
    row = reportParametersSheet.createRow(i++);
    CellBuilder.aCell(row, 0).withValue(labels.get(Labels.ISSUE_TYPES))
        .withStyle(parametersHeaderStyle()).build();
    // CollectionUtils.isEmpty treats both null and an empty list as no filter, shown as a single
    // ANY label.
    if (CollectionUtils.isEmpty(reportParameters.issueTypes)) {
      CellBuilder.aCell(row, 1).withValue(labels.get(Labels.ANY)).build();
    } else {
      // Each type id is resolved through the Jira service to its translated name. The label stays
      // on the first row, each name goes in column 1 of its own row, and a fresh row is created
      // after each name.
      for (String issueType : reportParameters.issueTypes) {
        String issueTypeName = jiraService.getIssueTypeById(issueType).getNameTranslation();
        CellBuilder.aCell(row, 1).withValue(issueTypeName).build();
        row = reportParametersSheet.createRow(i++);
      }
    }
  }

}
