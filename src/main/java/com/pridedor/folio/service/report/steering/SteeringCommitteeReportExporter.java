/*
 * Plugs the steering committee report into the generic AbstractReportExporter. Two overrides
 * supply the service that produces the report data and the Excel exporter that writes it, both
 * injected Spring beans typed with the same parameter and data entries.
 */
package com.pridedor.folio.service.report.steering;

import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.api.report.SteeringCommitteeService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportBaseEntry;
import com.pridedor.folio.web.rest.folio.report.steeringcommittee.SteeringCommitteeParamEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SteeringCommitteeReportExporter
        extends AbstractReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry>
        implements ReportExporter {

    @Autowired
    private SteeringCommitteeService steeringCommitteeService;

    /**
     * Injected by interface; SteeringCommitteeExcelReportExporterImpl in this package implements
     * it.
     */
    @Autowired
    private SteeringCommitteeExcelReportExporter excelExporter;

    @Override
    protected ReportService<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> getReportService() {
        return steeringCommitteeService;
    }

    @Override
    protected ExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> getExcelReportExporter() {
        return excelExporter;
    }
}
