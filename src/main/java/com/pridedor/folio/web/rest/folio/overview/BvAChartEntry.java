/*
 * Holds actual, planned and earned CostEntry series for a chart section, together with an
 * evaluation date, a withEarned flag and a baseline id, all exposed as public JAXB elements.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BvAChartEntry extends OverviewSectionEntry {

    @XmlElement
    public List<CostEntry> actual;

    @XmlElement
    public List<CostEntry> planned;

    @XmlElement
    public List<CostEntry> earned;

    @XmlElement
    public Long evaluationDate;

    @XmlElement
    public boolean withEarned;

    @XmlElement
    public Long baselineId;
}
