/*
 * Lucene calls doSetNextReader for each index segment and then collect for each matching document
 * in that segment. The reader field must therefore always be the current segment's, because doc
 * numbers are relative to it. For each issue, collect makes all the field calls and then
 * issueComplete on the same callback, which keeps per-issue state between those calls.
 * getCollectedData returns whatever the callback has gathered.
 */
package com.pridedor.folio.service.jira.collectors;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SimpleCollector;

/**
 * Lucene collector over the issue index: reads the selected stored fields of each matching issue and
 * hands them to the callback, issue by issue. Issues the filter rejects are skipped. The documents are
 * read from the index segment being searched, which belongs to the given issue searcher.
 */
public class IssueDataCollector<D> extends SimpleCollector {

    private final IssueDataFieldSelector fieldSelector;
    private final IssueDataCallback<D> callback;
    private final Predicate<Long> issueFilter;
    private LeafReader reader;

    public IssueDataCollector(IndexSearcher searcher, IssueDataFieldSelector fieldSelector, IssueDataCallback<D> callback) {
        // Without a filter, every issue found is passed on.
        this(searcher, fieldSelector, callback, Predicates.<Long>alwaysTrue());
    }

    public IssueDataCollector(IndexSearcher searcher, IssueDataFieldSelector fieldSelector, IssueDataCallback<D> callback,
                              Predicate<Long> issueFilter) {
        this.fieldSelector = fieldSelector;
        this.callback = callback;
        this.issueFilter = issueFilter;
    }

    @Override
    protected void doSetNextReader(LeafReaderContext context) throws IOException {
        reader = context.reader();
    }

    @Override
    public void collect(int doc) throws IOException {
        Document document = reader.document(doc, fieldSelector.getFieldsToLoad());
        String id = document.get(IssueDataFieldSelector.ISSUE_ID);
        // Documents without a stored issue id are skipped without any callback.
        if (id == null) {
            return;
        }
        Long issueId = Long.valueOf(id);
        if (!issueFilter.apply(issueId)) {
            return;
        }
        String issueKey = document.get(IssueDataFieldSelector.ISSUE_KEY);
        for (String field : fieldSelector.getFields()) {
            String[] values = document.getValues(field);
            // A field with no value still gets one call with null, so a callback hears about every
            // field it asked for on every issue.
            if (values.length == 0) {
                callback.fieldData(issueId, issueKey, field, null);
            }
            for (String value : values) {
                callback.fieldData(issueId, issueKey, field, value);
            }
        }
        callback.issueComplete(issueId, issueKey);
    }

    @Override
    public boolean needsScores() {
        // No scores are used, so Lucene need not compute them.
        return false;
    }

    public D getCollectedData() {
        return callback.getData();
    }
}
