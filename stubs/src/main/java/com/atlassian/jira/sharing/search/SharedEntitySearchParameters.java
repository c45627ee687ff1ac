// Stand-in for Jira's SharedEntitySearchParameters: what a search for shared entities (saved filters) looks for.
package com.atlassian.jira.sharing.search;

import com.atlassian.jira.sharing.SharedEntityColumn;

public interface SharedEntitySearchParameters
{
    /** How the name text is matched: all words, any word, the exact text, or words with * and ? wildcards. */
    enum TextSearchMode
    {
        AND, OR, EXACT, WILDCARD
    }

    String getName();

    TextSearchMode getTextSearchMode();

    SharedEntityColumn getSortColumn();

    boolean isAscendingSort();
}
