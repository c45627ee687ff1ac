/*
 * Profitability report parameters that add a single folio id to the inherited report parameters.
 */
package com.pridedor.folio.web.rest.folio.report.profitability;

import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProfitabilityReportParametersEntry extends ReportParamEntry{
    @XmlElement
    public Long folioId;

}
