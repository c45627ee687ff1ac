/*
 * Connects the issue cost report to the shared export flow. The base exporter, typed by the issue
 * cost parameter and result entries, obtains two collaborators from the overrides below: the
 * service that computes the report and the Excel exporter that writes it. Each override returns
 * its injected bean unchanged.
 */
package com.pridedor.folio.service.report.scope;

import com.pridedor.folio.service.api.report.IssueCostReportService;
import com.pridedor.folio.service.api.report.ReportService;
import com.pridedor.folio.service.report.AbstractReportExporter;
import com.pridedor.folio.service.report.ExcelReportExporter;
import com.pridedor.folio.service.report.ReportExporter;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueCostReportExporter
    extends AbstractReportExporter<IssueCostReportParametersEntry, IssuesCostEntry>
    implements ReportExporter {

  @Autowired
  private IssueCostReportService issueCostReportService;

  @Autowired
  private IssueCostReportExcelExporter excelExporter;

  @Override
  protected ReportService<IssueCostReportParametersEntry, IssuesCostEntry> getReportService() {
    return issueCostReportService;
  }

  @Override
  protected ExcelReportExporter<IssueCostReportParametersEntry, IssuesCostEntry> getExcelReportExporter() {
    return excelExporter;
  }
}
