/*
 * Orders portfolio entries by name ignoring case, falling back to id so that same-named portfolios
 * stay distinct in sorted sets.
 */
package com.pridedor.folio.web.rest.portfolio;

import java.util.Comparator;

public class PortfolioNameComparator implements Comparator<PortfolioEntry> {
	public int compare(final PortfolioEntry portfolio1,
					   final PortfolioEntry portfolio2) {
		if (portfolio1.name.equalsIgnoreCase(portfolio2.name)) {
			return portfolio1.id.compareTo(portfolio2.id);
		}

		return portfolio1.name.compareToIgnoreCase(portfolio2.name);
	}
}
