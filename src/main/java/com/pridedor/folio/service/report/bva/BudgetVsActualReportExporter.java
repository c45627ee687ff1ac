/*
 * Plugs the budget-vs-actual report service and its Excel writer into the shared report exporter
 * base class through two overridden getters. This lets the base class work with budget-vs-actual
 * parameters and report entries.
 */
package com.pridedor.folio.service.report.bva;

import com.pridedor.folio.service.api.report.BudgetVsActualReportService;
import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetVsActualReportExporter extends AbstractReportExporter<BudgetVsActualReportParamEntry, BvaReportEntry> {

    @Autowired
    private BudgetVsActualReportService budgetVsActualReportService;

    /**
     * Injected by interface; BudgetVsActualReportExcelExporterImpl is the service implementing it.
     */
    @Autowired
    private BudgetVsActualReportExcelExporter excelExporter;

    @Override
    protected ReportService<BudgetVsActualReportParamEntry, BvaReportEntry> getReportService() {
        return budgetVsActualReportService;
    }

    @Override
    protected ExcelReportExporter<BudgetVsActualReportParamEntry, BvaReportEntry> getExcelReportExporter() {
        return excelExporter;
    }
}
