/*
 * Fills in a currency code for every stored portfolio that has none. It picks the code used by the
 * most of that portfolio's folios and falls back to the default locale's currency. Each blank
 * portfolio is mapped to a model so its folios can be found, the vote is taken, and the row is
 * saved. Portfolios that already have a code are left as they are.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.mappers.PortfolioMapper;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioAO;
import com.pridedor.folio.util.CurrencyUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask003 extends AbstractFolioUpgradeTask {

    @Autowired
    private ActiveObjects ao;

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private PortfolioMapper portfolioMapper;

    @Autowired
    private ApplicationProperties applicationProperties;

    @Override
    protected void performUpgrade() throws Exception {
        PortfolioAO[] portfolioAOs = ao.find(PortfolioAO.class);
        if (portfolioAOs.length == 0) {
            log.info("No portfolioAO records found");
            return;
        }

        // Computed once before the loop, because it is the same fallback for every portfolio.
        String defaultCurrency = CurrencyUtils.getDefaultCurrencyCode(applicationProperties.getDefaultLocale());

        for (PortfolioAO portfolioAO : portfolioAOs) {
            // Blank covers null, empty and whitespace-only codes.
            if (StringUtils.isBlank(portfolioAO.getCurrencyCode())) {
                portfolioAO.setCurrencyCode(
                        getMostPopularCurrency(
                                portfolioMapper.toModel(portfolioAO),
                                defaultCurrency
                        )
                );
                portfolioAO.save();
            }
        }
    }

    /**
     * Returns the currency held by the largest number of the portfolio's folios. Example: folios
     * in EUR, EUR and USD give EUR with 2 votes. A portfolio with no folios, or only folios
     * without a code, gets defaultCurrency.
     */
    private String getMostPopularCurrency(Portfolio portfolio, String defaultCurrency) {
        Map<String, Integer> currencies = new HashMap<String, Integer>();

        Integer count;
        // Counts folios per currency code. Folios with a null code are not counted.
        for (Folio folio : folioDao.findByPortfolio(portfolio)) {
            if (folio.getCurrencyCode() == null) {
                continue;
            }
            count = (currencies.get(folio.getCurrencyCode()) == null) ? 1 :
                    currencies.get(folio.getCurrencyCode()) + 1;
            currencies.put(folio.getCurrencyCode(), count);
        }

        int votes = 0;
        String code = defaultCurrency;
        for (Map.Entry<String, Integer> entry : currencies.entrySet()) {
            String currency = entry.getKey();
            count = entry.getValue();
            // The comparison is strict, so when counts are equal the code kept is whichever one
            // the HashMap iterates first, and that order is not fixed.
            if (count > votes) {
                code = currency;
                votes = currencies.get(currency);
            }
        }

        return code;
    }

}
