/*
 * Defines checks for portfolio requests, admin grants and portfolio associations, each returning
 * an ErrorCollection. The constants pair error-context keys (name, description, admins,
 * association) with the message keys reported under them.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.portfolio.PortfolioRequestEntry;

import java.util.List;

public interface PortfolioValidator {
    /**
     * Context keys name the field an error is filed under; the kt.* values are message keys
     * resolved through the user's i18n.
     */
    String PORTFOLIO_ADMIN_ERROR_CONTEXT = "admins";
    String PORTFOLIO_ASSOCIATION_ERROR_CONTEXT = "association";
    String PORTFOLIO_ADMIN_NOT_FOUND = "kt.jira.user.notfound";
    String PORTFOLIO_ADMIN_DUPLICATE = "kt.folio.error.admin.duplicate";
    String PORTFOLIO_NAME_ERROR_CONTEXT = "name";
    String PORTFOLIO_DESCRIPTION_ERROR_CONTEXT = "description";
    String PORTFOLIO_NAME_REQUIRED = "kt.folio.error.name.required";
    String PORTFOLIO_NAME_TOO_LONG = "kt.folio.error.name.too.long";
    String PORTFOLIO_DESCRIPTION_TOO_LONG = "kt.folio.error.description.too.long";

    ErrorCollection validate(FolioUser owner, PortfolioRequestEntry portfolioRequestEntry);

    ErrorCollection validatePortfolioAdmin(FolioUser user, List<PortfolioAdmin> currentAdmins, String adminUserKey, boolean canWrite);

    ErrorCollection validatePortfolioAssociations(FolioUser user, Portfolio portfolio, List<Long> portfolioIds);
}
