/*
 * Abstract base for per-folio overview rows, holding the fields shared by the financial, health
 * and summary rows: name, folio type, status, closed date, and flags for being behind schedule or
 * over budget. Each subclass adds its own id and fields for its section.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import javax.xml.bind.annotation.XmlElement;

public abstract class FolioOverviewEntry extends RestTemplate {

    @XmlElement
    public String name;

    @XmlElement
    public LinkContextEntry.FolioType folioType;

    @XmlElement
    public String status;

    @XmlElement
    public String closedDate;

    @XmlElement
    public boolean isBehindSchedule;

    @XmlElement
    public boolean isOverBudget;
}
