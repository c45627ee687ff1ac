/*
 * Provides shared building blocks for overview factories that work from a folio status: profit,
 * currency, comments, remaining effort and a complete timeline summary. buildTimelineSummaryEntry
 * ties them together. It fills the folio's identity, dates and status on the evaluation date, then
 * leaves the schedule to the subclass's buildScheduleForTimeline. Cost, revenue and profit
 * sections are all built from the same status. Revenue and profit sections are filled only for
 * folios with revenue.
 */
package com.pridedor.folio.service.overview;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.indexes.CurrentProfitIndex;
import com.pridedor.folio.model.indexes.GrossProfitMarginIndex;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.ProfitEntry;
import com.pridedor.folio.web.rest.folio.overview.ScheduleEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;

import java.math.BigDecimal;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class FolioStatusOverviewFactory extends AbstractOverviewFactory
{
    @Autowired
    private CommentService commentService;

    /**
     * Returns null for folios without revenue, so callers must allow a missing profit section.
     * With revenue, the value comes from the current profit index, and the percentage and status
     * both come from the gross profit margin index.
     */
    public ProfitEntry buildProfit( final IFolioStatus folioStatus )
    {
        if( folioStatus.getFolio().isWithRevenue() )
        {
            final ProfitabilityIndices profitabilityIndices = folioStatus.getProfitabilityIndices();
            // The casts assume getIndex returns these concrete index classes for these types; any
            // other class would throw ClassCastException.
            final CurrentProfitIndex currentProfitIndex = ((CurrentProfitIndex)profitabilityIndices.getIndex( IndexType.CURRENT_PROFIT ));
            final GrossProfitMarginIndex grossProfitMarginIndex = ((GrossProfitMarginIndex)profitabilityIndices.getIndex( IndexType.GROSS_PROFIT_MARGIN ));

            final ProfitEntry profit = new ProfitEntry();
            profit.value = currentProfitIndex.getValue();
            profit.grossMarginPercent = grossProfitMarginIndex.getValue();
            profit.status = grossProfitMarginIndex.getStatus();
            return profit;
        }
        else
        {
            return null;
        }
    }

    /**
     * Scales the estimated working days to zero fractional digits, so a fractional estimate such
     * as 12.6 becomes a whole number by MathUtils.scaled's rounding rule.
     */
    protected BigDecimal getTimeEstimateToCompletionDays( final IFolioStatus folioStatus )
    {
        return MathUtils.scaled( folioStatus.getEstimatedWorkingDaysToCompletion(), 0 );
    }

    public CurrencyEntry buildCurrencyEntry( final IFolio folio )
    {
        final CurrencyEntry currency = new CurrencyEntry();
        currency.code = folio.getCurrencyCode();
        return currency;
    }

    /**
     * Uses only the outcome's returned value; its error collection is not read here.
     */
    public CommentEntries buildCommentEntries( final FolioUser user, final IFolio folio, final CommentType type )
    {
        final ServiceOutcome<CommentEntries> getCommentsOutcome = commentService.getAllComments( user, folio, type.name() );
        return getCommentsOutcome.getReturnedValue();
    }

    /**
     * Subclasses decide how the timeline's schedule section is derived from the status.
     */
    protected abstract ScheduleEntry buildScheduleForTimeline( final IFolioStatus folioStatus );

    protected BigDecimal getRemainingPlannedEffort( final IFolioStatus folioStatus )
    {
        return folioStatus.getRemainingBudgetedEffort();
    }

    protected TimelineSummaryEntry buildTimelineSummaryEntry( final FolioUser user, final IFolioStatus folioStatus, final LocalDate evaluationDate )
    {
        final TimelineSummaryEntry timeline = new TimelineSummaryEntry();
        final IFolio folio = folioStatus.getFolio();

        timeline.folioId = folio.getId();
        // Only a concrete Folio the user can edit is editable; any other IFolio, such as a
        // portfolio, gets false.
        timeline.canEdit = folio instanceof Folio && user.canEdit( folio );
        timeline.name = folio.getName();
        timeline.description = folio.getDescription();
        timeline.startDate = datePickerHelper.parseDateToString( folio.getStartDate() );
        timeline.endDate = datePickerHelper.parseDateToString( folio.getEndDate() );
        // The status depends on the evaluation date, so the same folio can show different statuses
        // on different days.
        timeline.status = folio.getStatusOn( evaluationDate );
        timeline.currency = buildCurrencyEntry( folio );
        timeline.schedule = buildScheduleForTimeline( folioStatus );
        // Costs always carry actual, planned, earned, cost status index and known future actual
        // values; revenues use the identical chain when present.
        timeline.costs = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor( folioStatus, CostOrRevenue.COSTS ).withActual().withPlanned().withEarned().withCostStatusIndex().withKnownFutureActual().build();
        if( folio.isWithRevenue() )
        {
            timeline.revenues = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor( folioStatus, CostOrRevenue.REVENUES ).withActual().withPlanned().withEarned().withCostStatusIndex().withKnownFutureActual().build();
        }
        // Null for folios without revenue, matching the revenues field, which is left unset in
        // that case.
        timeline.profits = buildProfit( folioStatus );

        return timeline;
    }
}
