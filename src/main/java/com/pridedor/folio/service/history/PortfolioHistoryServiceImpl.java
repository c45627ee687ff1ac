/*
 * Records portfolio views in the Jira per-user history under a "Portfolio" type and reads them
 * back as Portfolio objects loaded through PortfolioDao. In contrast to the folio history, these
 * methods run no permission wrapper, return plain values instead of ServiceOutcome, and
 * storePortfolio returns nothing. getMostRecent and both list methods all funnel into
 * getRecentViews.
 */
package com.pridedor.folio.service.history;

import com.atlassian.jira.user.UserHistoryItem;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.PortfolioHistoryService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PortfolioHistoryServiceImpl extends AbstractResultService implements PortfolioHistoryService {

    private UserHistoryItem.Type type = new UserHistoryItem.Type("Portfolio");

    @Autowired
    private PortfolioDao portfolioDao;

    @Override
    public void storePortfolio(final FolioUser user, final Long portfolioId) {
        // A null user or id is ignored without any signal to the caller.
        if (user != null && portfolioId != null) {
            jiraService.addItemToHistory(type, user, portfolioId.toString());
        }
    }

    @Override
    public Portfolio getMostRecent(FolioUser user) {
        // Returns null when the history is empty or every entry was rejected.
        final List<Portfolio> recentViews = getRecentPortfolios(user, 1);
        if (recentViews.size() > 0) {
            return recentViews.get(0);
        }
        return null;
    }

    @Override
    public List<Portfolio> getAllRecentPortfolios(final FolioUser user) {
        return getRecentViews(user, -1, true);
    }

    @Override
    public List<Portfolio> getRecentPortfolios(final FolioUser user, final int count) {
        return getRecentViews(user, count, false);
    }

    /**
     * Only a null load counts as a bad entry, so any portfolio the DAO returns is kept. With
     * getAll false the loop ends once count portfolios are gathered, and a count of 0 still
     * returns one, because the size check follows the add.
     */
    private List<Portfolio> getRecentViews(final FolioUser user, final int count, boolean getAll) {
        final List<Portfolio> results = new ArrayList<Portfolio>();
        String idAsString;
        Long id;
        int badItemOccurrence = 0;
        final List<UserHistoryItem> userHistoryItems = jiraService.getHistory(type, user);
        for (UserHistoryItem item : userHistoryItems) {
            idAsString = item.getEntityId();
            try {
                // A null or non-numeric id throws NumberFormatException, which is logged and
                // counted toward the flush threshold.
                id = Long.parseLong(idAsString);
            } catch (NumberFormatException e) {
                logWarn("Invalid portfolio id (" + idAsString + ") in user history encountered");
                badItemOccurrence += 1;
                continue;
            }
            Portfolio portfolio = portfolioDao.load(id);
            if (portfolio == null) {
                badItemOccurrence += 1;
                continue;
            }
            results.add(portfolio);
            if (!getAll && results.size() >= count) {
                break;
            }
        }
        // Five bad entries clear the user's entire history, portfolio and otherwise; the valid
        // portfolios already found are still returned.
        if (badItemOccurrence >= 5) {
            //Something went wrong, just flush the user history for this user as too many reference are invalid.
            logWarn("User History was flushed since it holds too many invalid references");
            jiraService.removeHistoryForUser(user);
        }
        return results;
    }
}
