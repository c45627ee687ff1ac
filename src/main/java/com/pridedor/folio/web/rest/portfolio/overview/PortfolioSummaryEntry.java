/*
 * Summary section of a portfolio overview, serialized through JAXB: the portfolio, its completion
 * index, and two lists that callers fill one element at a time through the add methods. Both lists
 * start empty, so a summary with nothing added serializes with empty lists rather than null.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CompletionIndexEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioSummaryEntry extends OverviewSectionEntry {

    @XmlElement
    public PortfolioEntry portfolio;

    @XmlElement
    public CompletionIndexEntry completionIndex;

    /**
     * Initialized at construction and never reassigned, so addItem and getItems always act on the
     * same list.
     */
    @XmlElement
    private List<OverviewItemEntry> items = Lists.newArrayList();

    @XmlElement
    private List<FolioSummaryEntry> folios = Lists.newArrayList();

    public void addItem(OverviewItemEntry indexEntry) {
        items.add(indexEntry);
    }

    /**
     * Appends in call order; duplicates are kept, since the list does no checking.
     */
    public void addFolioSummary(FolioSummaryEntry folioSummaryEntry) {
        folios.add(folioSummaryEntry);
    }

    public List<OverviewItemEntry> getItems() {
        return items;
    }

    public List<FolioSummaryEntry> getFolios() {
        return folios;
    }
}
