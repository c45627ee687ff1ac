/*
 * Asks for no fields and records each issue's id when the issue completes. The insertion-ordered
 * set keeps the order in which issues were found and lists an issue reported twice only once.
 */
package com.pridedor.folio.service.jira.collectors;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the issues found.
 */
public class IssueIdCallBack extends AbstractIssueDataCallback<Set<Long>> {

    private final Set<Long> issueIds = new LinkedHashSet<Long>();

    @Override
    public Set<String> getFields() {
        return Collections.emptySet();
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        issueIds.add(issueId);
    }

    @Override
    public Set<Long> getData() {
        return issueIds;
    }
}
