/*
 * A flat timeline summary payload for one folio: id, edit permission, name, description, dates and
 * status, currency, schedule, and cost, revenue and profit figures. Dates and status are plain
 * strings, so any formatting happens before they are set.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TimelineSummaryEntry extends RestTemplate {
    @XmlElement public Long folioId;
    @XmlElement public boolean canEdit;
    @XmlElement public String name;
    @XmlElement public String description;
    @XmlElement public String startDate;
    @XmlElement public String endDate;
    @XmlElement public String status;
    @XmlElement public CurrencyEntry currency;
    @XmlElement public ScheduleEntry schedule;
    @XmlElement public FolioOverviewEntry.FinancialEntry costs;
    @XmlElement public FolioOverviewEntry.FinancialEntry revenues;
    @XmlElement public ProfitEntry profits;
}
