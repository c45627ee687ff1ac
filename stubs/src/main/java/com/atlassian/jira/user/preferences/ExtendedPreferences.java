// Stand-in for Jira's ExtendedPreferences: one user's preferences as texts by key.
package com.atlassian.jira.user.preferences;

import com.atlassian.core.AtlassianCoreException;

public interface ExtendedPreferences
{
    String getText(String key);

    void setText(String key, String value) throws AtlassianCoreException;
}
