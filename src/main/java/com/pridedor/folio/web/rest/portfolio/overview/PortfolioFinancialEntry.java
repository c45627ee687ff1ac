/*
 * Financial section of a portfolio overview. It holds an ordered list of portfolio-level
 * OverviewItemEntry cells, per-folio FolioFinancialEntry rows, a reserve amount and a withEarned
 * flag. Cells are appended in the order they are added, and emptyCell and emptyLine pad the
 * sequence with the shared BLANK_ITEM, so a consumer reading the list by position sees
 * placeholders where values are absent.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class PortfolioFinancialEntry extends OverviewSectionEntry {

    @XmlElement
    private List<OverviewItemEntry> items = Lists.newArrayList();

    @XmlElement
    private List<FolioFinancialEntry> folios = Lists.newArrayList();

    @XmlElement
    public BigDecimal reserve;

    @XmlElement
    public boolean withEarned;

    /**
     * Returns the live list, so changes made through it show up in the serialized section.
     */
    public List<OverviewItemEntry> getItems() {
        return items;
    }

    public void addItem(OverviewItemEntry indexEntry) {
        items.add(indexEntry);
    }

    /**
     * Appends one placeholder; the same shared BLANK_ITEM instance is reused each time, so the
     * list can hold it many times.
     */
    public void emptyCell() {
        items.add(OverviewItemEntry.BLANK_ITEM);
    }

    /**
     * Appends two placeholders, one more than emptyCell.
     */
    public void emptyLine() {
        items.add(OverviewItemEntry.BLANK_ITEM);
        items.add(OverviewItemEntry.BLANK_ITEM);
    }

    public void addFolioFinancialEntry(FolioFinancialEntry folioFinancial) {
        folios.add(folioFinancial);
    }

    public List<FolioFinancialEntry> getFolios() {
        return folios;
    }
}
