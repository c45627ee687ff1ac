/*
 * Wires the profitability report into the shared report export flow. The base exporter is typed by
 * the profitability parameter and result entries. This subclass only supplies the two
 * collaborators it needs: the service that computes the report and the Excel exporter that writes
 * it.
 */
package com.pridedor.folio.service.report.profitability;

import com.pridedor.folio.service.api.report.ProfitabilityReportService;
import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfitabilityReportExporter
    extends AbstractReportExporter<ProfitabilityReportParametersEntry, ProfitabilityReportEntry>
    implements ReportExporter {

  @Autowired
  private ProfitabilityReportService profitabilityReportService;

  @Autowired
  private ProfitabilityReportExcelExporter excelExporter;

  @Override
  protected ReportService<ProfitabilityReportParametersEntry, ProfitabilityReportEntry> getReportService() {
    // Hook the base class uses to obtain report data; returns the injected profitability service
    // unchanged.
    return profitabilityReportService;
  }

  @Override
  protected ExcelReportExporter<ProfitabilityReportParametersEntry, ProfitabilityReportEntry> getExcelReportExporter() {
    return excelExporter;
  }
}
