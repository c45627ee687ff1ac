/*
 * Builds the earned-value gadget's report parameters from raw request strings. The string-based
 * build turns the cost-or-revenue value into the actual and planned collection types and formats
 * the range from the given start date up to today. It defaults the grouping frequency to weekly.
 * The portfolio overload calls it first and then replaces the folios with that portfolio's folio
 * ids. buildExpenditureSelection turns the stored types and folios into an uncached selection and
 * attaches baselines through the inherited fillBaselines.
 */
package com.pridedor.folio.web.rest.folio.report.earnedvalue;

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
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.joda.time.LocalDate;

@XmlRootElement()
@JsonIgnoreProperties(ignoreUnknown = true)
public class EarnedValueReportGadgetParametersEntry extends EarnedValueReportParametersEntry {
    @Override
    public ExpenditureSelection buildExpenditureSelection(IFolio folio, BaselineDao baselineDao) {
        // The selection is filtered by the types and folios that build stored; the folio argument
        // is used only to look up baselines.
        final ExpenditureSelection expenditureSelection = ExpenditureSelection.selectAll().noCache()
                .withCollectionTypeIn(types)
                .withFoliosIn(folios);
        fillBaselines(folio, baselineDao, expenditureSelection);
        return expenditureSelection;
    }

    public static EarnedValueReportGadgetParametersEntry build(Portfolio portfolio,
                                                               String costsOrRevenue,
                                                               String from,
                                                               String frequency,
                                                               String chartDisplay,
                                                               DateFormattingService dateFormattingService
    ) {
        final EarnedValueReportGadgetParametersEntry reportParameters = build(costsOrRevenue, from, frequency,
                chartDisplay, dateFormattingService);
        // Overwrites any folio list with the portfolio's folio ids, so an empty portfolio yields
        // an empty list.
        reportParameters.folios = portfolio.getFolios().stream().map(IFolio::getId).collect(Collectors.toList());
        return reportParameters;
    }

    public static EarnedValueReportGadgetParametersEntry build(String costsOrRevenue,
                                                               String from,
                                                               String frequency,
                                                               String chartDisplay,
                                                               DateFormattingService dateFormattingService
    ) {
        final EarnedValueReportGadgetParametersEntry reportParameters = new EarnedValueReportGadgetParametersEntry();

        final CostOrRevenue costOrRevenue = CostOrRevenue.fromString(costsOrRevenue);
        // Both collection types come from the same cost-or-revenue side, actual first and planned
        // second, so one selection loads both halves of the earned-value comparison.
        reportParameters.types = Lists.newArrayList(
                ExpenditureCollectionType.actualExpenditureCollectionTypeFor(costOrRevenue),
                ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue)
        );

        // The start string goes through Joda's LocalDate(Object) constructor, which accepts ISO
        // year-month-day text and throws IllegalArgumentException on other formats.
        reportParameters.from = dateFormattingService.parseDateToString(new LocalDate(from));
        // The end of the range is always the date of the call, so a stored parameter set does not
        // move with later days.
        reportParameters.to = dateFormattingService.parseDateToString(LocalDate.now());
        // A null or blank frequency gives WEEKLY; any other value must match an enum constant name
        // exactly, or valueOf throws IllegalArgumentException.
        reportParameters.frequency = StringUtils.isBlank(frequency) ? GroupingFrequency.WEEKLY :
                GroupingFrequency.valueOf(frequency);
        reportParameters.chartDisplay = chartDisplay;
        return reportParameters;
    }
}
