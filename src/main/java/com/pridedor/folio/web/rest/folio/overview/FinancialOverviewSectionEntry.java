/*
 * Builds a financial overview section as an ordered list of OverviewItemEntry cells plus a reserve
 * amount.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FinancialOverviewSectionEntry extends OverviewSectionEntry {

    @XmlElement
    public BigDecimal reserve;

    @XmlElement
    public List<OverviewItemEntry> items = Lists.newArrayList();

    /**
     * Also forwards the item's warningNote to the inherited addNote, so a note attached to an item
     * is registered on the section as well.
     */
    public void addItem(OverviewItemEntry item) {
        items.add(item);
        addNote(item.warningNote);
    }

    /**
     * Each placeholder is the same shared BLANK_ITEM object, so the list may hold that reference
     * many times.
     */
    public void emptyCell() {
        items.add(OverviewItemEntry.BLANK_ITEM);
    }

    public void emptyLine() {
        items.add(OverviewItemEntry.BLANK_ITEM);
        items.add(OverviewItemEntry.BLANK_ITEM);
    }
}
