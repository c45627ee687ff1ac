/*
 * Active Objects entity for the FOLIOTOPORTFOLIO table, where each row links one folio to one
 * portfolio.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.schema.Table;

@Table("FOLIOTOPORTFOLIO")
public interface FolioToPortfolioAO extends Entity {

    void setFolio(FolioAO value);

    FolioAO getFolio();

    void setPortfolio(PortfolioAO value);

    PortfolioAO getPortfolio();
}
