/*
 * Connects the indices report to the generic report exporter. It has no logic of its own: through
 * the two overridden hooks it only supplies the injected indices report service and the indices
 * Excel exporter.
 */
package com.pridedor.folio.service.report.indices;

import com.pridedor.folio.service.api.report.IndicesReportService;
import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesReportEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IndicesReportExporter extends AbstractReportExporter<IndicesParamEntry, IndicesReportEntry> {

    @Autowired
    private IndicesReportService indicesReportService;

    @Autowired
    private IndicesReportExcelExporter excelExporter;

    /**
     * Returns the same injected service on every call.
     */
    @Override
    protected ReportService<IndicesParamEntry, IndicesReportEntry> getReportService() {
        return indicesReportService;
    }

    @Override
    protected ExcelReportExporter<IndicesParamEntry, IndicesReportEntry> getExcelReportExporter() {
        return excelExporter;
    }
}
