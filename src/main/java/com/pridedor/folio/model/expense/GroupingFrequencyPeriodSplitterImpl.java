/*
 * Splits a Period into consecutive sub-periods sized by a GroupingFrequency, using Period's own
 * helpers. Fixed-length groupings use the DAY, WEEK, TWO_WEEKS and FOUR_WEEKS constants, while
 * calendar groupings use the monthly, quarterly, yearly and fiscal-year helpers.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.PeriodSplitter;

import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class GroupingFrequencyPeriodSplitterImpl implements PeriodSplitter
{
    private final GroupingFrequency grouping;
    private final FolioDao folioDao;

    public GroupingFrequencyPeriodSplitterImpl(GroupingFrequency grouping, FolioDao folioDao)
    {
        this.grouping = grouping;
        this.folioDao = folioDao;
    }

    @Override
    public List<Period> getPeriodsFrom(Period period)
    {
        // A null grouping makes this switch throw NullPointerException.
        switch (grouping)
        {
            case DAILY:
                return period.getPeriods(Period.DAY);
            case WEEKLY:
                return period.getPeriods(Period.WEEK);
            case WEEKLY2:
                return period.getPeriods(Period.TWO_WEEKS);
            case WEEKLY4:
                return period.getPeriods(Period.FOUR_WEEKS);
            case MONTHLY:
                return period.getMonthlyPeriods();
            case QUARTERLY:
                return period.getQuarterlyPeriods();
            case YEARLY:
                return period.getYearlyPeriods();
            case YEARLY_FISCAL:
                return period.getYearlyFiscalPeriods(getFiscalYear());
            // Only TOTAL reaches here, giving one copy of the whole period.
            default:
                return Lists.newArrayList(period.copy());
        }
    }

    /**
     * Read from the default folio on every fiscal-year split, not from any folio tied to the
     * period; a null value is passed on as is.
     */
    @Nullable
    private LocalDate getFiscalYear()
    {
        return folioDao.loadDefaultFolio().getFiscalYear();
    }
}
