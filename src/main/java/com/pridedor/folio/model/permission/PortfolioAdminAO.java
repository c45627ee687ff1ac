/*
 * Maps the PORTFOLIO_ADMIN table through Active Objects: a required, indexed portfolio link, a
 * required admin user key and a write flag. The constants name those columns for the model's field
 * lists and the DAO's where clauses.
 */
package com.pridedor.folio.model.permission;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.portfolio.PortfolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table(value = "PORTFOLIO_ADMIN")
@Preload(PortfolioAdminAO.ADMIN)
public interface PortfolioAdminAO extends Entity
{
    public static final String ADMIN = "ADMIN";
    public static final String CAN_WRITE = "CAN_WRITE";
    public static final String PORTFOLIO_ID = "PORTFOLIO_ID";

    @NotNull @Indexed
    public PortfolioAO getPortfolio();

    public void setPortfolio(PortfolioAO portfolio);

    @NotNull
    public String getAdmin();

    public void setAdmin(String admin);

    public boolean getCanWrite();

    public void setCanWrite(boolean canWrite);
}
