/*
 * Binds the generic report exporter base class to the earned value report by filling its two
 * abstract hooks: one returns the Spring-injected earned value report service, the other the Excel
 * exporter for this report's parameter and entry types.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.pridedor.folio.service.api.report.EarnedValueReportService;
import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EarnedValueReportExporter
        extends AbstractReportExporter<EarnedValueReportParametersEntry, EarnedValueReportEntry>
        implements ReportExporter {

    @Autowired
    private EarnedValueReportService earnedValueReportService;

    @Autowired
    private EarnedValueReportExcelExporter excelExporter;

    /**
     * Both getters return the injected beans unchanged on every call, typed with the same
     * parameters as the class.
     */
    @Override
    protected ReportService<EarnedValueReportParametersEntry, EarnedValueReportEntry> getReportService() {
        return earnedValueReportService;
    }

    @Override
    protected ExcelReportExporter<EarnedValueReportParametersEntry, EarnedValueReportEntry> getExcelReportExporter() {
        return excelExporter;
    }
}
