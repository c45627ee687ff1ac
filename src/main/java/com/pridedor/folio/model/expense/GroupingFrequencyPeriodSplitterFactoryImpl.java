/*
 * Spring service that builds a new splitter on each call, passing the grouping and the injected
 * FolioDao that fiscal-year grouping needs.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.time.PeriodSplitter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupingFrequencyPeriodSplitterFactoryImpl implements GroupingFrequencyPeriodSplitterFactory
{
    @Autowired
    private FolioDao folioDao;

    @Override
    public PeriodSplitter create(GroupingFrequency grouping)
    {
        return new GroupingFrequencyPeriodSplitterImpl(grouping, folioDao);
    }
}
