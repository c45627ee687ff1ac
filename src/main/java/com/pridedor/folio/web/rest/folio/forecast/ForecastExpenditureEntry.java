/*
 * Groups the monetary side of a forecast for serialization: rates, reserve and contingency as
 * scalars, time series as lists of CostEntry, current planned, actual and earned values, estimated
 * totals and end date, and the CPI and SPI index entries. It holds no logic, and every field is
 * public for whoever builds the response to set.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.overview.indexes.CPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SPIIndexEntry;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ForecastExpenditureEntry extends RestTemplate {

    @XmlElement
    public Long id;

    @XmlElement
    public BigDecimal reserve;

    @XmlElement
    public BigDecimal contingency;

    @XmlElement
    public BigDecimal hoursPerDay;

    @XmlElement
    public BigDecimal averageWage;

    @XmlElement
    public BigDecimal earnedValueCount;

    @XmlElement
    public int currentTeamSize;

    @XmlElement
    public BigDecimal earnedValueTotalCount;

    @XmlElement
    public CurrencyEntry currencyCode;

    @XmlElement
    public List<CostEntry> plannedValues;

    @XmlElement
    public List<CostEntry> allCosts;

    @XmlElement
    public List<CostEntry> expensesCost;

    @XmlElement
    public List<CostEntry> earnedValues;

    @XmlElement
    public BigDecimal totalPlannedReferenceCost;

    @XmlElement
    public List<CostEntry> referenceCosts;

    @XmlElement
    public BigDecimal estimatedTotalReferenceCost;

    /**
     * Serialized as a java.util.Date, unlike the series, whose entries carry plain
     * epoch-millisecond timestamps.
     */
    @XmlElement
    public Date estimatedDateEnd;

    @XmlElement
    public BigDecimal estimatedTotalCost;

    @XmlElement
    public BigDecimal currentPlannedValue;

    @XmlElement
    public BigDecimal currentActualCost;

    @XmlElement
    public BigDecimal currentEarnedValue;

    @XmlElement
    public CPIIndexEntry cpi;

    @XmlElement
    public SPIIndexEntry spi;

    @XmlElement
    public long today;

}
