/*
 * Records folio views in the Jira per-user history under a "Folio" history type and reads them
 * back as Folio objects. Every read runs through getRecentViews, which parses each stored id,
 * loads the folio through folioDao and keeps it only if it exists, is not deleted, has a saved
 * filter and is browsable by the user. The public reads wrap that work in
 * doWithUserWithAccessFolioPermission. getMostRecent is built on getRecentFolios2 with a count of
 * one, and getRecentFolios simply delegates to getRecentFolios2.
 */
package com.pridedor.folio.service.history;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.user.UserHistoryItem;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioHistoryService;
import com.pridedor.folio.util.CommandWithReturn;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FolioHistoryServiceImpl extends AbstractResultService implements FolioHistoryService {

    /**
     * Every entry written and read here is tagged with this type, so history entries of other
     * types are never seen.
     */
    private UserHistoryItem.Type folioType = new UserHistoryItem.Type("Folio");

    @Override
    public ServiceOutcome<Boolean> storeFolio(final FolioUser user, final Long folioId) {
        // A null user or id is skipped silently and the outcome is still ok(true), so callers
        // cannot tell whether anything was stored.
        if (user != null && folioId != null) {
            // The id is stored as its decimal string, which getRecentViews parses back with
            // Long.parseLong.
            jiraService.addItemToHistory(folioType, user, folioId.toString());
        }
        return ServiceOutcomeImpl.ok(true);
    }

    @Override
    public ServiceOutcome<Folio> getMostRecent(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>() {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception {
                ServiceOutcome<List<Folio>> recentFolios = getRecentFolios2(user, 1);
                // A failed inner outcome passes its errors on with a null value rather than
                // becoming an empty result.
                if (!recentFolios.isValid()) {
                    return ServiceOutcomeImpl.from(recentFolios.getErrorCollection(), null);
                }
                final List<Folio> recentViews = recentFolios.getReturnedValue();
                // An empty history, or one whose entries were all rejected, gives ok(null), not an
                // error.
                return ServiceOutcomeImpl.ok(recentViews.size() > 0 ? recentViews.get(0) : null);
            }
        });
    }

    @Override
    public ServiceOutcome<List<Folio>> getAllRecentFolios(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<Folio>>>() {
            @Override
            public ServiceOutcome<List<Folio>> execute() throws Exception {
                // With getAll set to true the count is never compared, so -1 has no effect.
                return ServiceOutcomeImpl.ok(getRecentViews(user, -1, true));
            }
        });
    }

    @Override
    public ServiceOutcome<List<Folio>> getRecentFolios(final FolioUser user, final int count) {
        return getRecentFolios2(user, count);
    }

    @Override
    public ServiceOutcome<List<Folio>> getRecentFolios2(final FolioUser user, final int count) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<Folio>>>() {
            @Override
            public ServiceOutcome<List<Folio>> execute() throws Exception {
                return ServiceOutcomeImpl.ok(getRecentViews(user, count, false));
            }
        });
    }

    /**
     * Walks the history in the order jiraService.getHistory returns it, and with getAll false
     * stops once count valid folios are collected, so bad entries after that point are not
     * counted. Because the size check runs after the add, a count of 0 still returns one folio:
     * the size is 1 after the first add, 1 >= 0 is true, and the loop breaks.
     */
    private List<Folio> getRecentViews(final FolioUser user, final int count, boolean getAll) {
        final List<Folio> results = new ArrayList<Folio>();
        String idAsString;
        Long id;
        int badItemOccurrence = 0;
        final List<UserHistoryItem> userHistoryItems = jiraService.getHistory(folioType, user);
        for (UserHistoryItem item : userHistoryItems) {
            idAsString = item.getEntityId();
            try {
                // A null or non-numeric id throws NumberFormatException here and is counted as a
                // bad entry.
                id = Long.parseLong(idAsString);
            } catch (NumberFormatException e) {
                logWarn("Invalid folio id (" + idAsString + ") in user history encountered");
                badItemOccurrence += 1;
                continue;
            }
            Folio folio = folioDao.load(id);
            // Missing, deleted and filterless folios count toward the flush threshold, and so do
            // folios the user cannot browse, so losing browse rights on five folios wipes the
            // history on the next read.
            if (folio == null || folio.isDeleted() || folio.getSavedFilterId() == null || !folioPermissionService.canBrowse(user, folio)) {
                badItemOccurrence += 1;
                continue;
            }
            results.add(folio);
            if (!getAll && results.size() >= count) {
                break;
            }
        }
        // Five or more bad entries wipe the user's whole history, not just the folio entries; the
        // valid folios already found are still returned.
        if (badItemOccurrence >= 5) {
            //Something went wrong, just flush the user history for this user as too many reference are invalid.
            logWarn("User History was flushed since it holds too many invalid references");
            jiraService.removeHistoryForUser(user);
            return results;
        }
        return results;
    }
}
