/*
 * Base for report factories, supplying baseline entries for a report only when the target is a
 * plain Folio.
 */
package com.pridedor.folio.service.report;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.budget.BaselineFactory;
import com.pridedor.folio.web.rest.folio.BaselineEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractReportFactory extends AbstractFactory {

    @Autowired
    BaselineFactory baselineFactory;

    public List<BaselineEntry> createBaseLineEntries(final FolioUser user, final IFolio folio, final ReportParamEntry params) {
        // Portfolios and any other IFolio get an empty list sized zero instead of baselines. For a
        // Folio, the baselines named in the parameters are built by BaselineFactory.
        if (folio instanceof Folio) {
            return baselineFactory.buildBaselineEntriesFrom(user, (Folio) folio, params.getBaselines());
        }

        return Lists.newArrayListWithCapacity(0);
    }
}
