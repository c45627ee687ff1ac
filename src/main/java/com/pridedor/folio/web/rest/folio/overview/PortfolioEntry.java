/*
 * Copies a portfolio's id, name and color into a serializable entry. It also offers a comparator
 * that orders entries by name, ignoring case.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioEntry extends RestTemplate {
    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public String color;

    public PortfolioEntry(Portfolio portfolio) {
        this.id = portfolio.getId();
        this.name = portfolio.getName();
        this.color = portfolio.getColor();
    }

    /**
     * Orders by name ignoring case and breaks ties on id. For example, "Alpha" with id 2 sorts
     * before "alpha" with id 5, and both sort before "beta". Name and id must be non-null.
     */
    public static final transient Comparator<PortfolioEntry> byNameComparator = new Comparator<PortfolioEntry>() {
        public int compare(PortfolioEntry portfolioEntry, PortfolioEntry anotherPortfolioEntry) {
            // Names that differ only in case fall back to the id, so distinct entries do not
            // compare as equal.
            if (portfolioEntry.name.equalsIgnoreCase(anotherPortfolioEntry.name)) {
                return portfolioEntry.id.compareTo(anotherPortfolioEntry.id);
            }
            return portfolioEntry.name.compareToIgnoreCase(anotherPortfolioEntry.name);
        }
    };

}
