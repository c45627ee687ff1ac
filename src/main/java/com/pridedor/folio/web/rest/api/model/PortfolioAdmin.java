/*
 * REST form of a portfolio admin permission: the shared fields from its base model plus the
 * admin's user key.
 */
package com.pridedor.folio.web.rest.api.model;

import javax.xml.bind.annotation.XmlElement;

public class PortfolioAdmin extends Model {

    public PortfolioAdmin(com.pridedor.folio.model.permission.PortfolioAdmin portfolioAdmin) {
        super(portfolioAdmin);
        this.user = portfolioAdmin.getUserKey();
    }

    @XmlElement
    public String user;

}
