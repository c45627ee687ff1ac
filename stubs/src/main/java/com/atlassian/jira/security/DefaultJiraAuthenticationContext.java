// Stand-in for Jira's JiraAuthenticationContext implementation: the user in a ThreadLocal, set and cleared per request by the host.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public class DefaultJiraAuthenticationContext implements JiraAuthenticationContext
{
    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<ApplicationUser>();
    private final I18nHelper.BeanFactory i18nFactory;

    public DefaultJiraAuthenticationContext(I18nHelper.BeanFactory i18nFactory)
    {
        this.i18nFactory = i18nFactory;
    }

    @Override
    public ApplicationUser getUser()
    {
        return user.get();
    }

    @Override
    public ApplicationUser getLoggedInUser()
    {
        return user.get();
    }

    @Override
    public void setLoggedInUser(ApplicationUser loggedInUser)
    {
        if (loggedInUser == null)
        {
            user.remove();
        }
        else
        {
            user.set(loggedInUser);
        }
    }

    @Override
    public void clearLoggedInUser()
    {
        user.remove();
    }

    @Override
    public I18nHelper getI18nHelper()
    {
        return i18nFactory.getInstance(user.get());
    }
}
