package com.pridedor.jira.plan.core.indexing;

/**
 * Assembles the IndexQuery used by the Index Search
 */
public interface IndexQueryFactory
{
    /**
     * @param searchParams search params
     * @return IndexQuery or null if the restricted teams list is empty
     */
    IndexQuery create(UserIndexSearchParams searchParams);
}
