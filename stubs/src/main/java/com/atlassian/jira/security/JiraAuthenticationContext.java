// Stand-in for Jira's JiraAuthenticationContext: the user of the current request.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public interface JiraAuthenticationContext
{
    ApplicationUser getUser();

    ApplicationUser getLoggedInUser();

    void setLoggedInUser(ApplicationUser user);

    void clearLoggedInUser();

    I18nHelper getI18nHelper();
}
