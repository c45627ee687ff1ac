/*
 * Converts portfolio models from PortfolioService into REST API Portfolio objects and adds each
 * one's parent id. getPortfolio runs as a command inside the inherited
 * doWithUserWithAccessFolioPermission: it loads one model, checks it with assertUserCanSeeFolio,
 * and converts it. getPortfolios first gets the list of entries the service returns for the user,
 * then loads each entry again by id. It gathers the errors of failed loads in one collection and
 * keeps the portfolios that did load. Both paths go through portfolioFromModel, which asks
 * PortfolioDao for the portfolios that hold the model as a child.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.api.model.Portfolio;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioListEntry;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiPortfolioServiceImpl extends AbstractResultService implements ApiPortfolioService {

    @Autowired
    private PortfolioService portfolioService;

    @Autowired
    private PortfolioDao portfolioDao;

    @Override
    public ServiceOutcome<Portfolio> getPortfolio(final FolioUser user, final Long portfolioId) {
        // The lookup, the check and the conversion run as one command, and the caller gets that
        // command's outcome.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Portfolio>>() {
            @Override
            public ServiceOutcome<Portfolio> execute() throws Exception {
                ServiceOutcome<com.pridedor.folio.model.portfolio.Portfolio> portfolioModel = portfolioService.getPortfolio(user, portfolioId);
                if (!portfolioModel.isValid()) {
                    // A failed lookup passes on the service's own errors with a null value, so
                    // nothing is converted.
                    return ServiceOutcomeImpl.from(portfolioModel.getErrorCollection(), null);
                }

                // The portfolio service has already checked visibility; this repeats the check.
                ErrorCollection permissionError = assertUserCanSeeFolio(user, (IFolio) portfolioModel.get());
                // Any error from assertUserCanSeeFolio stops the conversion, and those errors are
                // returned in place of a portfolio.
                if (permissionError.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(permissionError, null);
                }

                return ServiceOutcomeImpl.ok(portfolioFromModel(portfolioModel));
            }
        });
    }

    @Override
    public ServiceOutcome<List<Portfolio>> getPortfolios(final FolioUser user) {
        // Unlike getPortfolio, this method is not wrapped in doWithUserWithAccessFolioPermission,
        // so the list comes straight from the service.
        final ServiceOutcome<PortfolioListEntry> portfolios = portfolioService.getPortfolios(user);
        if (!portfolios.isValid()) {
            return ServiceOutcomeImpl.from(portfolios.getErrorCollection(), null);
        }

        // Errors are collected across the whole loop instead of returning at the first failure, so
        // one bad entry does not hide the rest.
        ErrorCollection errors = new SimpleErrorCollection();
        List<Portfolio> portfolioList = Lists.newArrayList();

        for (PortfolioEntry portfolioEntry : portfolios.get().portfolios) {
            // Each list entry only carries an id, so the full model is loaded with one service
            // call per entry.
            ServiceOutcome<com.pridedor.folio.model.portfolio.Portfolio> portfolioModel = portfolioService.getPortfolio(user, portfolioEntry.id);
            if (!portfolioModel.isValid()) {
                errors.addErrorCollection(portfolioModel.getErrorCollection());
                continue;
            }

            ErrorCollection permissionError = assertUserCanSeeFolio(user, (IFolio) portfolioModel.get());
            // An unseeable portfolio has already failed above with the service's error, so this
            // skips none.
            if (!permissionError.hasAnyErrors()) {
                portfolioList.add(portfolioFromModel(portfolioModel));
            }
        }

        // The outcome carries both the converted portfolios and any gathered errors. For example,
        // three entries with one failed load give a two-element list plus that entry's errors.
        return ServiceOutcomeImpl.from(errors, portfolioList);
    }

    private Portfolio portfolioFromModel(ServiceOutcome<com.pridedor.folio.model.portfolio.Portfolio> portfolioModel) {
        Portfolio portfolio = new Portfolio(portfolioModel.get());
        // Parents are found by asking the DAO which portfolios contain this one as a child.
        List<com.pridedor.folio.model.portfolio.Portfolio> parents = portfolioDao.findByChildPortfolio(portfolioModel.get());
        // Only the first parent returned is used. With no parents, parentId is left as the
        // Portfolio constructor set it.
        if (CollectionUtils.isNotEmpty(parents)) {
            portfolio.parentId = parents.get(0).getId();
        }
        return portfolio;
    }
}
