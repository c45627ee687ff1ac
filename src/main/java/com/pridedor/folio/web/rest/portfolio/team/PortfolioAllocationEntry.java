/*
 * JAXB-serialized allocation entry that extends AllocationEntry with a nested list of per-folio
 * allocations, which starts as an empty list rather than null.
 */
package com.pridedor.folio.web.rest.portfolio.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioAllocationEntry extends AllocationEntry
{
    @XmlElement
    public List<AllocationEntry> folioAllocations = Lists.newArrayList();
}
