/*
 * Gives the earned-value report parameters their own XML root type, adding nothing to the
 * inherited fields.
 */
package com.pridedor.folio.web.rest.folio.report.earnedvalue;

import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class EarnedValueReportParametersEntry extends ReportParamEntry {}
