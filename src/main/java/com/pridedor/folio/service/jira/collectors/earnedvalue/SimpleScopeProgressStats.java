/*
 * Concrete scope statistics that add nothing new: logged work counts as partial completion only
 * when the resolver measures original estimate, just as in the base class.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.service.jira.IssueProvider;

public class SimpleScopeProgressStats extends ScopeProgressStats {

    public SimpleScopeProgressStats(FolioUser user, Folio folio, EarnedValueResolver resolver, LazyList<Position> actualPositions,
                                    String label, IssueProvider issueProvider, JIRAService jiraService) {
        // The issue provider is not passed on; only the other arguments reach the base class.
        super(user, folio, resolver, actualPositions, label, jiraService);
    }

    @Override
    protected boolean isProgressivelyCompleted() {
        return resolver.getFieldId().equals("timeoriginalestimate");
    }
}
