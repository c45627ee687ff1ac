/*
 * Supplies the workload report service and the workload Excel exporter to the shared
 * AbstractReportExporter flow through the two overridden getters. Spring injects both, and the
 * class holds no other state.
 */
package com.pridedor.folio.service.report.workload;

import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.api.report.WorkloadReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkloadReportExporter extends AbstractReportExporter<WorkloadParameterEntry, WorkloadReportEntry> implements ReportExporter {

    /**
     * Builds the report data and is handed out by getReportService.
     */
    @Autowired
    private WorkloadReportService workloadReportService;

    /**
     * Injected by its interface type and handed out by getExcelReportExporter.
     */
    @Autowired
    private WorkloadReportExcelExporter excelExporter;

    @Override
    protected ReportService<WorkloadParameterEntry, WorkloadReportEntry> getReportService() {
        return workloadReportService;
    }

    @Override
    protected ExcelReportExporter<WorkloadParameterEntry, WorkloadReportEntry> getExcelReportExporter() {
        return excelExporter;
    }


}
