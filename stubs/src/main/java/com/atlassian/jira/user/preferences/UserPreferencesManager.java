// Stand-in for Jira's UserPreferencesManager: each user's preferences.
package com.atlassian.jira.user.preferences;

import com.atlassian.jira.user.ApplicationUser;

public interface UserPreferencesManager
{
    ExtendedPreferences getExtendedPreferences(ApplicationUser user);
}
