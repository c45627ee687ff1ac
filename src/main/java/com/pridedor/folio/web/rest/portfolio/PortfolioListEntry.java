/*
 * Holds a portfolio list response in a TreeSet sorted by the nested PortfolioNameComparator, which
 * shadows the package-level class of that name here but orders entries the same way.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.pridedor.folio.web.rest.RestTemplate;

import java.util.Comparator;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioListEntry extends RestTemplate {
	@XmlElement
	public TreeSet<PortfolioEntry> portfolios = new TreeSet<PortfolioEntry>(
			new PortfolioNameComparator());

	public class PortfolioNameComparator implements
			Comparator<PortfolioEntry>

	{

		/**
		 * Example: "beta" (id 2) and "Beta" (id 1) match ignoring case, so ids decide and id 1
		 * comes first; "Alpha" sorts before both by name.
		 */
		public int compare(final PortfolioEntry portfolio1,
						   final PortfolioEntry portfolio2) {
			if (portfolio1.name.equalsIgnoreCase(portfolio2.name)) {
				return portfolio1.id.compareTo(portfolio2.id);
			}

			return portfolio1.name.compareToIgnoreCase(portfolio2.name);
		}

	}
}
