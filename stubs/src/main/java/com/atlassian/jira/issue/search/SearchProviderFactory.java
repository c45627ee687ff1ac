// Stand-in for Jira's SearchProviderFactory: hands out the searcher of the stand-in's Lucene issue index.
package com.atlassian.jira.issue.search;

import org.apache.lucene.search.IndexSearcher;

public interface SearchProviderFactory
{
    String ISSUE_INDEX = "issues";

    IndexSearcher getSearcher(String indexName);
}
