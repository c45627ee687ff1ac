/*
 * Maps the PORTFOLIO_DYNAMIC_CF table, one row per field value attached to a portfolio, with the
 * rows preloaded.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.folio.model.Entity;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("PORTFOLIO_DYNAMIC_CF")
@Preload
public interface PortfolioDynamicCFAO extends Entity
{
    String PORTFOLIO_ID   = "PORTFOLIO_ID";
    String FOLIO_FIELD_ID   = "FOLIO_FIELD_ID";
    String FOLIO_FIELD_VALUE   = "FOLIO_FIELD_VALUE";

    /**
     * The portfolio link must be set before a row can be stored, and it is indexed because every
     * query in the DAO filters on PORTFOLIO_ID.
     */
    @NotNull
    @Indexed
    PortfolioAO getPortfolio();

    void setPortfolio(PortfolioAO portfolioAO);

    @NotNull
    Long getFolioFieldId();

    void setFolioFieldId(Long folioFieldId);

    String getFolioFieldValue();

    void setFolioFieldValue(String value);
}
