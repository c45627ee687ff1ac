/*
 * Maps the PORTFOLIOTOPORTFOLIO table, where each row links a child portfolio to its parent
 * portfolio.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.folio.model.Entity;

import net.java.ao.schema.Table;

@Table("PORTFOLIOTOPORTFOLIO")
public interface PortfolioToPortfolioAO extends Entity {
    void setChild(PortfolioAO portfolio);
    PortfolioAO getChild();
    void setParent(PortfolioAO parent);
    PortfolioAO getParent();
}
