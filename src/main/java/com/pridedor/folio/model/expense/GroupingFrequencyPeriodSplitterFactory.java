package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.time.PeriodSplitter;

/**
 * Creates {@link PeriodSplitter} based on a {@link GroupingFrequency}
 */
public interface GroupingFrequencyPeriodSplitterFactory
{
    PeriodSplitter create(GroupingFrequency grouping);
}
