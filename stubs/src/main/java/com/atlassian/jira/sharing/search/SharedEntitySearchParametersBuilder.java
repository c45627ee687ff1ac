// Stand-in for Jira's SharedEntitySearchParametersBuilder: builds the parameters of a shared entity search.
package com.atlassian.jira.sharing.search;

import com.atlassian.jira.sharing.SharedEntityColumn;

/**
 * Only the name, text mode and sort can be set, while Jira's builder also sets the description,
 * owner user name and favourite filtering.
 */
public class SharedEntitySearchParametersBuilder
{
    private String name;
    private SharedEntitySearchParameters.TextSearchMode textSearchMode = SharedEntitySearchParameters.TextSearchMode.OR;
    private SharedEntityColumn sortColumn = SharedEntityColumn.NAME;
    private boolean ascending = true;

    public SharedEntitySearchParametersBuilder setName(String name)
    {
        this.name = name;
        return this;
    }

    public SharedEntitySearchParametersBuilder setTextSearchMode(SharedEntitySearchParameters.TextSearchMode textSearchMode)
    {
        this.textSearchMode = textSearchMode;
        return this;
    }

    public SharedEntitySearchParametersBuilder setSortColumn(SharedEntityColumn sortColumn, boolean ascending)
    {
        this.sortColumn = sortColumn;
        this.ascending = ascending;
        return this;
    }

    public SharedEntitySearchParameters toSearchParameters()
    {
        final String name = this.name;
        final SharedEntitySearchParameters.TextSearchMode mode = textSearchMode;
        final SharedEntityColumn column = sortColumn;
        final boolean ascending = this.ascending;
        return new SharedEntitySearchParameters()
        {
            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public TextSearchMode getTextSearchMode()
            {
                return mode;
            }

            @Override
            public SharedEntityColumn getSortColumn()
            {
                return column;
            }

            @Override
            public boolean isAscendingSort()
            {
                return ascending;
            }
        };
    }
}
