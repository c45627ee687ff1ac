/*
 * Holds two status flags and three lists of OverviewItemEntry for dates, effort and finances, each
 * list starting empty so items can be added without a null check.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioTimelineEntry extends RestTemplate {

    @XmlElement
    public boolean overBudget;

    @XmlElement
    public boolean behindSchedule;

    @XmlElement
    public List<OverviewItemEntry> dateItems = Lists.newArrayList();

    @XmlElement
    public List<OverviewItemEntry> effortItems = Lists.newArrayList();

    @XmlElement
    public List<OverviewItemEntry> financialItems = Lists.newArrayList();
}
