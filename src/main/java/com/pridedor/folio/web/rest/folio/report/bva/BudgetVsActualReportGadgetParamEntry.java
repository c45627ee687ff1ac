/*
 * Builds the parameters for a gadget's Budget vs Actual report and turns them into an expenditure
 * selection. The static factories fill the inherited fields: types gets the actual and planned
 * collection types for the cost-or-revenue string, from gets the given date, to gets today, and
 * the portfolio overload also limits folios to that portfolio's folio ids.
 * buildExpenditureSelection reads types and folios, so a factory must fill them before it is
 * called.
 */
package com.pridedor.folio.web.rest.folio.report.bva;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.service.api.DateFormattingService;

import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.joda.time.LocalDate;

/**
 * Entry to define parameters of a folio Budget vs Actual report
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class BudgetVsActualReportGadgetParamEntry extends BudgetVsActualReportParamEntry {

    @Override
    public ExpenditureSelection buildExpenditureSelection(final IFolio folio, final BaselineDao baselineDao) {
        // The selection is uncached and keeps only expenditures whose collection type is in types
        // and whose folio is in folios; fillBaselines then works on this filtered selection.
        final ExpenditureSelection expenditureSelection = ExpenditureSelection.selectAll().noCache().withCollectionTypeIn(types).withFoliosIn(folios);
        fillBaselines(folio, baselineDao, expenditureSelection);
        return expenditureSelection;
    }

    public static BudgetVsActualReportGadgetParamEntry build(final Portfolio portfolio, final String costsOrRevenue, final String from,
        final DateFormattingService dateFormattingService) {
        // Delegates so both overloads set types and dates the same way; the only difference is
        // that this one adds the folio filter.
        final BudgetVsActualReportGadgetParamEntry reportParameters = build(costsOrRevenue, from, dateFormattingService);
        // Only folio ids are kept, in the order the portfolio's getFolios returns them.
        reportParameters.folios = portfolio.getFolios().stream().map(IFolio::getId).collect(Collectors.toList());
        return reportParameters;
    }

    public static BudgetVsActualReportGadgetParamEntry build(final String costsOrRevenue, final String from, final DateFormattingService dateFormattingService) {
        final BudgetVsActualReportGadgetParamEntry reportParameters = new BudgetVsActualReportGadgetParamEntry();
        final CostOrRevenue costOrRevenue = CostOrRevenue.fromString(costsOrRevenue);
        // Both types come from one CostOrRevenue value, so a report covers either costs or revenue
        // and never mixes them; the actual type is listed first and the planned type second.
        reportParameters.types =
            Lists.newArrayList(ExpenditureCollectionType.actualExpenditureCollectionTypeFor(costOrRevenue), ExpenditureCollectionType.plannedExpenditureCollectionTypeFor(costOrRevenue));
        // The incoming string is parsed into a Joda LocalDate and then formatted through the
        // service, so from and to share one format; a string Joda cannot parse throws here.
        reportParameters.from = dateFormattingService.parseDateToString(new LocalDate(from));
        // The end date is always the day the parameters are built, taken in the default time zone.
        reportParameters.to = dateFormattingService.parseDateToString(LocalDate.now());
        return reportParameters;
    }
}
