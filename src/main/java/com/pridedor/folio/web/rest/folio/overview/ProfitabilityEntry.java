/*
 * An overview section holding a list of profitability rows. The list starts empty rather than
 * null, so callers can add rows directly.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProfitabilityEntry extends OverviewSectionEntry {
    @XmlElement
    public List<ProfitabilityItemEntry> items = Lists.newArrayList();
}
