/*
 * Holds the portfolios, kept ordered by PortfolioNameComparator as they are added, and the folio
 * list entries, both exposed as serialized elements; both collections start empty so callers can
 * add to them directly.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioNameComparator;

import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;

/**
 * List of portfolios, sorted by name, and of folios.
 */
public class ManagePortfolioEntry extends RestTemplate {

    /**
     * A TreeSet decides order and duplicates with its comparator, so adding a portfolio that the
     * comparator ranks equal to one already present leaves the set unchanged.
     */
    @XmlElement
    public TreeSet<PortfolioEntry> portfolios = new TreeSet<PortfolioEntry>(new PortfolioNameComparator());
    @XmlElement
    public List<FolioListEntry> folios = Lists.newArrayList();
}
