/*
 * Extends the scope progress stats with the issue's labels, requesting the "labels" field and
 * collecting its values per issue. An issue counts as progressively completed when the folio marks
 * every issue so, or when any of its labels appears in the folio's progressively earned labels.
 */
package com.pridedor.folio.service.jira.collectors.earnedvalue;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.expense.LazyList;

import java.util.Set;

public class EVMScopeProgressStats extends ScopeProgressStats {

    private Set<String> labels = Sets.newHashSet();

    public EVMScopeProgressStats(FolioUser user, Folio folio, EarnedValueResolver resolver, LazyList<Position> actualPositions, String label, JIRAService jiraService) {
        super(user, folio, resolver, actualPositions, label, jiraService);
    }

    @Override
    public Set<String> getFields() {
        Set<String> fields = super.getFields();
        fields.add("labels");
        return fields;
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
        // Null data is dropped before it reaches the inherited handling.
        if (data == null) {
            return;
        }
        super.fieldData(issueId, issueKey, fieldName, data);
        if (fieldName.equals("labels")) {
            labels.add(data);
        }
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        super.issueComplete(issueId, issueKey);
        // Cleared only after the inherited completion logic has run, so anything it evaluates
        // through isProgressivelyCompleted still sees this issue's labels.
        labels.clear();
    }

    @Override
    protected boolean isProgressivelyCompleted() {
        if (folio.isAllProgressivelyEarned()) {
            return true;
        }
        for (String label : labels) {
            if (folio.getProgressivelyEarnedLabels().contains(label)) {
                return true;
            }
        }
        return false;
    }
}
