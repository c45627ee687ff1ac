/*
 * A Guava predicate whose apply returns true for every folio, so it filters nothing out.
 */
package com.pridedor.folio.service.portfolio;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.IFolio;

public class AllPortfolios implements Predicate<IFolio> {

    @Override
    public boolean apply(IFolio folio) {
        return true;
    }

}
