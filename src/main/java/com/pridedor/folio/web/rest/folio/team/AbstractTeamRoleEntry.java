/*
 * Base payload for one role within a team, holding an id, a name, a total effort and an
 * accumulated resource load. Roles sort by name, and a null hide flag reads as false.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.util.CollectionUtils;

import java.math.BigDecimal;
import java.text.Collator;

import javax.xml.bind.annotation.XmlElement;

public class AbstractTeamRoleEntry implements Comparable<AbstractTeamRoleEntry> {
    @XmlElement
    public Integer id;

    @XmlElement
    public String name;

    @XmlElement
    public ResourceLoadEntry resourceLoad;

    @XmlElement
    protected BigDecimal totalEffort;

    @XmlElement
    private Boolean hideSensibleData; // false by default

    public BigDecimal getTotalEffort() {
        return totalEffort;
    }

    public void setTotalEffort(BigDecimal totalEffort) {
        this.totalEffort = totalEffort;
    }

    /**
     * Creates an empty load on the first call so that later calls add to one shared load. A null
     * argument still creates that empty load but merges nothing into it.
     */
    protected void updateResourceLoad(ResourceLoadEntry resourceLoad) {
        if (this.resourceLoad == null) {
            this.resourceLoad = ResourceLoadEntry.empty();
        }
        this.resourceLoad.merge(resourceLoad);
    }

    protected static final Collator COLLATOR = Collator.getInstance();

    /**
     * Orders roles by name through the collation helper, so a sorted list follows collated rather
     * than raw character order.
     */
    @Override
    public int compareTo(AbstractTeamRoleEntry abstractTeamRoleEntry) {
        return CollectionUtils.compareWithCollation(name, abstractTeamRoleEntry.name);
    }

    public boolean isHideSensibleData() {
        return hideSensibleData == null ? false : hideSensibleData;
    }

    public void setHideSensibleData(Boolean hideSensibleData) {
        this.hideSensibleData = hideSensibleData;
    }
}
