package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioAO;

import org.springframework.stereotype.Service;

/**
 * This class maps the {@link PortfolioAO} active object into its transit
 * object.
 */
@Service
public class PortfolioMapper extends AbstractAOMapper<PortfolioAO, Portfolio> implements AOMapper<PortfolioAO, Portfolio> {

    /**
     * Transforms a Portfolio active object into a Portfolio transit object
     * @param record Active Object to transform
     * @return Portfolio instance
     */
    @Override
    public Portfolio toModel(PortfolioAO record) {
        // A null record maps to null instead of throwing.
        if (record == null) {
            return null;
        }

        Portfolio portfolio = new Portfolio(record.getId());
        portfolio.setName(record.getName());
        portfolio.setReporter(record.getReporter());
        portfolio.setDescription(record.getDescription());
        portfolio.setColor(record.getColor());
        portfolio.setCurrencyCode(record.getCurrencyCode());
        // The ranking field id and ascending flag travel together; they describe how this
        // portfolio is ordered.
        portfolio.setRankingFieldId(record.getRankingFieldId());
        portfolio.setAscOrder(record.isAscOrder());
        portfolio.setPrivate(record.isPrivate());
        return portfolio;
    }

    /**
     * updates the AO portfolio with the values of the transit one, to be saved afterwards
     * on the datasource
     * @param portfolio Portfolio transit object
     * @param portAO PortfolioAO Active Object to relate to the transit one
     */
    @Override
    public void update(Portfolio portfolio, PortfolioAO portAO) {
        // Nothing is saved here; the caller still has to persist the target.
        portAO.setName(portfolio.getName());
        portAO.setReporter(portfolio.getReporter());
        portAO.setDescription(portfolio.getDescription());
        portAO.setColor(portfolio.getColor());
        portAO.setCurrencyCode(portfolio.getCurrencyCode());
        portAO.setRankingFieldId(portfolio.getRankingFieldId());
        portAO.setAscOrder(Boolean.TRUE.equals(portfolio.isAscOrder()));
        portAO.setPrivate(portfolio.isPrivate());
    }
}
