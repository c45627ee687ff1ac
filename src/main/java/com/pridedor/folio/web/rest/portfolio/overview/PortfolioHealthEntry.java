/*
 * Health section of a portfolio overview, holding portfolio-level index items and per-folio
 * FolioHealthEntry rows. addItem keeps two flags up to date as items arrive: isWithRevenue and
 * hasWarning. Folio rows added through addFolioHealth do not affect either flag, and tolerance and
 * withEarned are set by callers directly.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.overview.OverviewHealthIndexEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class PortfolioHealthEntry extends OverviewSectionEntry {

    @XmlElement
    private List<FolioHealthEntry> folios = Lists.newArrayList();

    @XmlElement
    private List<OverviewHealthIndexEntry> items = Lists.newArrayList();

    @XmlElement
    public boolean isWithRevenue = false;

    @XmlElement
    public BigDecimal tolerance;

    @XmlElement
    public boolean hasWarning;

    @XmlElement
    public boolean withEarned;

    public List<FolioHealthEntry> getFolios() {
        return folios;
    }

    public List<OverviewHealthIndexEntry> getItems() {
        return items;
    }

    /**
     * isWithRevenue becomes true once any item with a non-null revenueIndex is added, and
     * hasWarning becomes true once any item is in warning. Both flags only ever change from false
     * to true. For example, adding items that are not in warning leaves hasWarning false, and a
     * single item in warning sets it for good.
     */
    public void addItem(OverviewHealthIndexEntry indexEntry) {
        if (indexEntry.revenueIndex != null) {
            isWithRevenue = true;
        }
        items.add(indexEntry);
        hasWarning = hasWarning || indexEntry.isInWarning();
    }

    public void addFolioHealth(FolioHealthEntry folioHealth) {
        folios.add(folioHealth);
    }

}
