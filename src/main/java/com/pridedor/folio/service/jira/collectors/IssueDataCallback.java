package com.pridedor.folio.service.jira.collectors;

import com.atlassian.query.Query;

import java.util.Set;

/**
 * Receives the issues of a search one by one from the {@link IssueDataCollector}: first the values of the
 * asked fields (fieldData, once per value, with null for a field the issue has no value in), then
 * issueComplete; getData gives what was gathered.
 */
public interface IssueDataCallback<D> {

    /**
     * The query to run instead of the given one, e.g. narrowed to the issues the callback cares about.
     */
    Query getQuery(Query baseQuery);

    /**
     * Names of the issue index fields to hand over.
     */
    Set<String> getFields();

    /**
     * This is called once per value, in the order getFields gives, and once with null when the
     * issue has no value.
     */
    void fieldData(Long issueId, String issueKey, String fieldName, String data);

    /**
     * This comes after all of the issue's fields; per-issue state should be reset here.
     */
    void issueComplete(Long issueId, String issueKey);

    /**
     * This is meant for after the search has finished.
     */
    D getData();
}
