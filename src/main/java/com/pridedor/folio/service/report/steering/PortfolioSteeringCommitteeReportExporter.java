/*
 * Spring service that plugs the portfolio steering committee parts into the generic
 * AbstractReportExporter. Its two getters return the injected report service, which supplies the
 * report data, and the injected Excel exporter.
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
public class PortfolioSteeringCommitteeReportExporter
      extends AbstractReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry>
      implements ReportExporter {

   /**
    * Spring injects this by the type SteeringCommitteeService; if several beans of that type
    * exist, the field name serves as the qualifier.
    */
   @Autowired
   private SteeringCommitteeService portfolioSteeringCommitteeService;

   @Autowired
   private PortfolioSteeringCommitteeExcelReportExporter excelExporter;

   @Override
   protected ReportService<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> getReportService() {
      return portfolioSteeringCommitteeService;
   }

   @Override
   protected ExcelReportExporter<SteeringCommitteeParamEntry, SteeringCommitteeReportBaseEntry> getExcelReportExporter() {
      return excelExporter;
   }
}
