/*
 * Implements the portfolio checks. Each check builds a fresh SimpleErrorCollection, adds
 * VALIDATION_FAILED errors with texts translated through the requesting user's i18n, and returns
 * it, so an empty collection means the input passed.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.portfolio.PortfolioRequestEntry;
import com.pridedor.platform.api.user.UserRepository;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortfolioValidatorImpl extends AbstractLoggable implements PortfolioValidator {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private PortfolioDao portfolioDao;

    /**
     * The name gets at most one error: blank (null, empty or whitespace) means required, and
     * otherwise more than 255 characters means too long, so a 256-character name fails. A null
     * description passes, and one over 500 characters fails.
     */
    @Override
    public ErrorCollection validate(FolioUser owner, PortfolioRequestEntry portfolioRequestEntry) {
        final ErrorCollection errors = new SimpleErrorCollection();

        if (StringUtils.isBlank(portfolioRequestEntry.name)) {
            errors.addError(PORTFOLIO_NAME_ERROR_CONTEXT, owner.getI18n().getText(PORTFOLIO_NAME_REQUIRED), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (portfolioRequestEntry.name.length() > 255) {
            errors.addError(PORTFOLIO_NAME_ERROR_CONTEXT, owner.getI18n().getText(PORTFOLIO_NAME_TOO_LONG), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (portfolioRequestEntry.description != null && portfolioRequestEntry.description.length() > 500) {
            errors.addError(PORTFOLIO_DESCRIPTION_ERROR_CONTEXT, owner.getI18n().getText(PORTFOLIO_DESCRIPTION_TOO_LONG), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }

    @Override
    public ErrorCollection validatePortfolioAdmin(FolioUser user, List<PortfolioAdmin> currentAdmins, String adminUserKey, boolean canWrite) {
        final ErrorCollection errors = new SimpleErrorCollection();
        if (StringUtils.isBlank(adminUserKey) || userRepository.getUserByKey(adminUserKey) == null) {
            errors.addError(PORTFOLIO_ADMIN_ERROR_CONTEXT, user.getI18n().getText(PORTFOLIO_ADMIN_NOT_FOUND), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (!errors.hasAnyErrors()) {
            // only the first admin entry with the given key is checked
            for (PortfolioAdmin currentAdmin : currentAdmins) {
                if (currentAdmin.getUserKey().equals(adminUserKey)) {
                    if (currentAdmin.canWrite() == canWrite) {
                        errors.addError(PORTFOLIO_ADMIN_ERROR_CONTEXT, user.getI18n().getText(PORTFOLIO_ADMIN_DUPLICATE), ErrorCollection.Reason.VALIDATION_FAILED);
                    }
                    break;
                }
            }
        }
        return errors;
    }

    /**
     * A null id list passes. For each id the self check always runs, but the child is loaded as
     * user.sudo() and tested for being an ancestor of the parent only while no error has been
     * recorded. After the first error, later ids therefore get only the self check.
     */
    @Override
    public ErrorCollection validatePortfolioAssociations(FolioUser user, Portfolio parentPortfolio, List<Long> portfolioIds) {
        final ErrorCollection errors = new SimpleErrorCollection();
        if (portfolioIds != null) { // Verify if new parent portfolio has child association
            for (Long portfolioId : portfolioIds) {
                if (parentPortfolio.hasId(portfolioId)) {
                    errors.addError(PORTFOLIO_ASSOCIATION_ERROR_CONTEXT, user.getI18n().getText("kt.folio.associate.portfolio.self.error", parentPortfolio.getName()), ErrorCollection.Reason.VALIDATION_FAILED);
                }
                if (!errors.hasAnyErrors()) {
                    Portfolio childCandidate = portfolioDao.loadWithAssociatedFolios(user.sudo(), portfolioId);
                    // Taking an ancestor of the parent as its child would form a cycle; the
                    // message names both portfolios and the path from the child to the parent.
                    if (childCandidate.isAncestorOf(parentPortfolio)) {
                        errors.addError(PORTFOLIO_ASSOCIATION_ERROR_CONTEXT, user.getI18n().getText("kt.folio.associate.portfolio.to.child.error", childCandidate.getName(), parentPortfolio.getName(), childCandidate.getPrettyPathTo(parentPortfolio)), ErrorCollection.Reason.VALIDATION_FAILED);
                    }
                }
            }
        }
        return errors;
    }
}
