package com.pridedor.folio.service.portfolio;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.IFolio;

import org.apache.commons.lang3.StringUtils;

/**
 * Matches folios and portfolios whose name contains the query, whatever the case; an empty query
 * matches every name.
 */
public class ByPartialName implements Predicate<IFolio> {

    private final String query;

    public ByPartialName(String query) {
        // A null query becomes empty, so it matches every name instead of none.
        this.query = StringUtils.defaultString(query);
    }

    @Override
    public boolean apply(IFolio folio) {
        // A null folio never matches, and neither does a null name, even for an empty query.
        return folio != null && StringUtils.containsIgnoreCase(folio.getName(), query);
    }
}
