package com.pridedor.folio.service.report.scope;

import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;

/**
 * Column indexes for the issue cost sheet; header and data rows both use them, so moving one moves
 * both.
 */
public interface IssueCostReportExcelExporter
    extends ExcelReportExporter<IssueCostReportParametersEntry, IssuesCostEntry> {

  int ISSUE_TYPE_COL = 0;
  int ISSUE_KEY_COL = 1;
  int ISSUE_SUMMARY_COL = 2;

  int EXPENDITURE_NAME_COL = 3;

  /**
   * Effort and cost for worklog-synchronized positions go in these columns; the rest go in the
   * indirect ones.
   */
  int EFFORT_COL = 4; // actual effort synchronized with worklogs
  int COST_COL = 5; // actual cost synchronized with worklogs
  int INDIRECT_EFFORT_COL = 6; // actual effort NOT synchronized with worklogs
  int INDIRECT_COST_COL = 7; // actual cost NOT synchronized with worklogs
  int PLANNED_EFFORT_COL = 8;
  int PLANNED_COST_COL = 9;
  int PLANNED_EXPENSE_COL = 10;
}
