package com.pridedor.folio.web.rest.folio.report.bva;

import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

/**
 * Entry to define parameters of a folio Budget vs Actual report
 */
public class BudgetVsActualReportParamEntry extends ReportParamEntry {

}
