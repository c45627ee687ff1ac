/*
 * A name-match predicate that first rejects any Portfolio marked dynamic; only the remaining
 * folios reach the partial-name test of ByPartialName.
 */
package com.pridedor.folio.service.portfolio;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.portfolio.Portfolio;

public class CustomAndByPartialName extends ByPartialName {

    public CustomAndByPartialName(String query) {
        super(query);
    }

    @Override
    public boolean apply(IFolio portfolio) {
        return !(portfolio instanceof Portfolio && ((Portfolio) portfolio).isDynamic()) && super.apply(portfolio);
    }
}
