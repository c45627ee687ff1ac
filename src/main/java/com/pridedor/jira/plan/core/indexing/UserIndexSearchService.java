/*
 * Reads the user index: getUserInfo returns paged per-user results, searchIndex returns raw rows
 * for a query.
 */
package com.pridedor.jira.plan.core.indexing;

import com.pridedor.jira.plan.core.rest.api.PaginatedResult;
import com.pridedor.jira.plan.core.rest.api.UserIndexBean;

import java.util.List;

/**
 * Searches the user index.
 */
public interface UserIndexSearchService
{
    PaginatedResult<UserIndexBean> getUserInfo(UserIndexSearchParams params);
    List<UserIndexRow> searchIndex(IndexQuery indexQuery);
}
