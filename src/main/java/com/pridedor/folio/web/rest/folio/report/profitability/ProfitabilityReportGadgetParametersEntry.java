/*
 * Builds profitability report parameters for a gadget and turns them into an expenditure query.
 * The static builders pick actual and planned collection types from a cost-or-revenue string and
 * format a date range from a given start to today. They also set a grouping frequency and a chart
 * display, and the portfolio builder limits folios to that portfolio's folio ids.
 * buildExpenditureSelection then queries by the stored types and folios.
 */
package com.pridedor.folio.web.rest.folio.report.profitability;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.DateFormattingService;

import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

@XmlRootElement
public class ProfitabilityReportGadgetParametersEntry extends ProfitabilityReportParametersEntry {

    /**
     * Starts from an uncached select-all, narrowed to the chosen types and folios. It is passed
     * through fillBaselines before being returned.
     */
    @Override
    public ExpenditureSelection buildExpenditureSelection(IFolio folio, BaselineDao baselineDao) {
        ExpenditureSelection expenditureSelection = ExpenditureSelection.selectAll().noCache().withCollectionTypeIn(this.types)
                .withFoliosIn(this.folios);
        fillBaselines(folio, baselineDao, expenditureSelection);
        return expenditureSelection;
    }

    /**
     * Same as the portfolio-free builder, then sets folios to the ids of all the portfolio's
     * folios.
     */
    public static ProfitabilityReportGadgetParametersEntry build(Portfolio portfolio, String costsOrRevenue,
                                                                 final String from, final String frequency,
                                                                 final String chartDisplay,
                                                                 DateFormattingService dateFormattingService) {
        ProfitabilityReportGadgetParametersEntry reportParameters = build(costsOrRevenue, from, frequency, chartDisplay, dateFormattingService);
        reportParameters.folios = portfolio.getFolios().stream().map(IFolio::getId).collect(Collectors.toList());

        return reportParameters;
    }

    public static ProfitabilityReportGadgetParametersEntry build(String costsOrRevenue,
                                                                 final String from, final String frequency,
                                                                 final String chartDisplay,
                                                                 DateFormattingService dateFormattingService) {
        ProfitabilityReportGadgetParametersEntry reportParameters = new ProfitabilityReportGadgetParametersEntry();
        CostOrRevenue costOrRevenue = CostOrRevenue.fromString(costsOrRevenue);
        reportParameters.types = Lists.newArrayList(ExpenditureCollectionType.actualExpenditureCollectionTypeFor(costOrRevenue), ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue));
        // from must be a string that Joda's LocalDate constructor accepts, such as an ISO-style
        // date. Otherwise that constructor throws.
        reportParameters.from = dateFormattingService.parseDateToString(new LocalDate(from));
        // The end of the range is always the current date at build time.
        reportParameters.to = dateFormattingService.parseDateToString(LocalDate.now());
        // A blank or null frequency falls back to WEEKLY. Any other value must exactly match a
        // GroupingFrequency constant name, or valueOf throws IllegalArgumentException.
        reportParameters.frequency = StringUtils.isBlank(frequency) ? GroupingFrequency.WEEKLY : GroupingFrequency.valueOf(frequency);
        reportParameters.chartDisplay = chartDisplay;
        return reportParameters;
    }
}
