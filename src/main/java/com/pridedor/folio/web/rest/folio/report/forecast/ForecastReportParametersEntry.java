/*
 * Forecast report parameters with no fields of their own. Unknown JSON properties in the input are
 * ignored.
 */
package com.pridedor.folio.web.rest.folio.report.forecast;

import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForecastReportParametersEntry extends ReportParamEntry {

}
