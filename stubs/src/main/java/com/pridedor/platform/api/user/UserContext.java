// Replacement for the platform add-on's UserContext: the key of the host's current user.
package com.pridedor.platform.api.user;

public class UserContext
{
    private final UserAuthenticationContext authenticationContext;

    public UserContext(UserAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    /** Null when nobody is logged in. */
    public String currentUserKey()
    {
        TempoUser user = authenticationContext.getAuthenticatedUser();
        return user == null ? null : user.getKey();
    }
}
