/*
 * Asks for no fields and records each issue's key, which the field selector always loads, when the
 * issue completes. The keys keep the order in which they were found, a repeated key appears once,
 * and a document without a stored key adds null.
 */
package com.pridedor.folio.service.jira.collectors;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The keys of the issues found.
 */
public class IssueKeyCallBack extends AbstractIssueDataCallback<Set<String>> {

    private final Set<String> issueKeys = new LinkedHashSet<String>();

    @Override
    public Set<String> getFields() {
        return Collections.emptySet();
    }

    @Override
    public void fieldData(Long issueId, String issueKey, String fieldName, String data) {
    }

    @Override
    public void issueComplete(Long issueId, String issueKey) {
        issueKeys.add(issueKey);
    }

    @Override
    public Set<String> getData() {
        return issueKeys;
    }
}
