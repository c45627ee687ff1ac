/*
 * Contract for turning a forecast into a report entry tagged with whether it concerns costs or
 * revenue.
 */
package com.pridedor.folio.service.report.forecast;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportEntry;

public interface ForecastReportFactory {
    public ForecastReportEntry create(CostOrRevenue costOrRevenue, ForecastEntry forecast);
}
