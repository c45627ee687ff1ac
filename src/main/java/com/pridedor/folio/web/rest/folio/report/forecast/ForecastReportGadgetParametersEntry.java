/*
 * Builds forecast report parameters for a gadget and turns them into an expenditure query. The
 * static builders fill the inherited types list with the actual and planned collection types for a
 * cost-or-revenue string. The portfolio builder also limits folios to that portfolio's folio ids.
 * buildExpenditureSelection reads types and folios, so a builder should fill them before it is
 * called.
 */
package com.pridedor.folio.web.rest.folio.report.forecast;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.portfolio.Portfolio;

import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForecastReportGadgetParametersEntry extends ForecastReportParametersEntry {

	/**
	 * Starts from an uncached select-all, narrowed to the chosen types and folios. It then passes
	 * the selection through fillBaselines before returning it.
	 */
	@Override
	public ExpenditureSelection buildExpenditureSelection(IFolio folio, BaselineDao baselineDao) {
		ExpenditureSelection expenditureSelection = ExpenditureSelection.selectAll().noCache()
				.withCollectionTypeIn(this.types).withFoliosIn(this.folios);
		fillBaselines(folio, baselineDao, expenditureSelection);
		return expenditureSelection;
	}

	/**
	 * Replaces the folio list with the id of every folio in the portfolio, in stream order.
	 */
	public static ForecastReportGadgetParametersEntry build(Portfolio portfolio, String costsOrRevenue) {
		ForecastReportGadgetParametersEntry reportParameters = build(costsOrRevenue);
		reportParameters.folios = portfolio.getFolios().stream().map(IFolio::getId).collect(Collectors.toList());

		return reportParameters;
	}

	/**
	 * Types always holds exactly two entries for the parsed value, the actual collection type
	 * first and then the planned one.
	 */
	public static ForecastReportGadgetParametersEntry build(String costsOrRevenue) {
		ForecastReportGadgetParametersEntry reportParameters = new ForecastReportGadgetParametersEntry();
		CostOrRevenue costOrRevenue = CostOrRevenue.fromString(costsOrRevenue);
		reportParameters.types = Lists.newArrayList(ExpenditureCollectionType.actualExpenditureCollectionTypeFor(costOrRevenue),
				ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue));
		return reportParameters;
	}
}
