/*
 * Builds a forecast report entry by copying the cost and shared amounts from a forecast and
 * tagging it with the given cost-or-revenue choice. A new entry is created on every call.
 */
package com.pridedor.folio.service.report.forecast;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportEntry;

import org.springframework.stereotype.Service;

@Service
public class ForecastReportFactoryImpl implements ForecastReportFactory {

    @Override
    public ForecastReportEntry create(CostOrRevenue costOrRevenue, ForecastEntry forecast) {
        final ForecastReportEntry forecastReportEntry = new ForecastReportEntry();

        //copy cost and shared amounts from forecast
        forecastReportEntry.cost = forecast.cost;
        forecastReportEntry.shared = forecast.shared;
        // Taken from the argument, not from the forecast.
        forecastReportEntry.costOrRevenues = costOrRevenue;

        return forecastReportEntry;
    }
}
