// Stand-in for Jira's SearchProvider: runs a query and hands the matching issues' index documents to a Lucene collector.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import org.apache.lucene.search.Collector;

public interface SearchProvider
{
    void search(Query query, ApplicationUser searcher, Collector collector) throws SearchException;
}
