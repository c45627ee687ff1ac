/*
 * Pairs a cost index with an optional revenue index for one health row. The row copies its id,
 * name and description from the cost index, so the cost index labels it. isInWarning reports a
 * warning when either index has the status "current".
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class OverviewHealthIndexEntry extends RestTemplate {

    @XmlElement
    public String id;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    @XmlElement
    public AbstractIndexEntry costIndex;

    @XmlElement
    public AbstractIndexEntry revenueIndex;


    public static OverviewHealthIndexEntry buildHealthIndexEntry(AbstractIndexEntry costIndex, AbstractIndexEntry revenueIndex) {
        // Builds from the cost index first and then attaches the revenue index. revenueIndex may
        // be null, which isInWarning allows for.
        final OverviewHealthIndexEntry healthIndexEntry = buildHealthIndexEntry(costIndex);
        healthIndexEntry.revenueIndex = revenueIndex;
        return healthIndexEntry;
    }

    /**
     * costIndex must be non-null because its fields are read directly. revenueIndex stays null in
     * this variant.
     */
    public static OverviewHealthIndexEntry buildHealthIndexEntry(AbstractIndexEntry costIndex) {
        OverviewHealthIndexEntry healthIndexEntry = new OverviewHealthIndexEntry();
        healthIndexEntry.id = costIndex.id;
        healthIndexEntry.name = costIndex.name;
        healthIndexEntry.description = costIndex.description;
        healthIndexEntry.costIndex = costIndex;
        return healthIndexEntry;
    }


    public boolean isInWarning() {
        // StringUtils.equals is null-safe, so a missing status counts as no warning. costIndex
        // itself must not be null.
        return StringUtils.equals("current", costIndex.status) ||
               (revenueIndex != null && StringUtils.equals("current", revenueIndex.status));
    }
}
