// Replacement for the platform add-on's UserAuthenticationContext: the host's current user as a TempoUser.
package com.pridedor.platform.api.user;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.common.base.Optional;
import com.pridedor.platform.jira.user.JiraUserUtils;

public class UserAuthenticationContext
{
    private final JiraAuthenticationContext authenticationContext;

    public UserAuthenticationContext(JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    /** The current user; null when nobody is logged in. */
    public TempoUser getAuthenticatedUser()
    {
        return JiraUserUtils.toTempoUser(authenticationContext.getUser());
    }

    public Optional<TempoUser> findAuthenticatedUser()
    {
        return Optional.fromNullable(getAuthenticatedUser());
    }
}
