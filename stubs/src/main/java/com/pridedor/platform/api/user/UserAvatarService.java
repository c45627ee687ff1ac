// Replacement for the platform add-on's UserAvatarService: the address of a user's avatar on the host (Jira's avatar URL form).
package com.pridedor.platform.api.user;

import com.atlassian.sal.api.ApplicationProperties;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class UserAvatarService
{
    /** The id of the host's avatar for unknown and anonymous users. */
    static final long ANONYMOUS_AVATAR_ID = 10123L;

    private final ApplicationProperties applicationProperties;

    public UserAvatarService(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    public Long getAnonymousAvatarId()
    {
        return ANONYMOUS_AVATAR_ID;
    }

    /** The anonymous avatar for a null or unknown user. */
    public URI getAvatarUrlNoPermCheck(TempoUser user)
    {
        String base = applicationProperties.getBaseUrl() + "/secure/useravatar?";
        if (JiraUserUtils.toApplicationUser(user) == null)
        {
            return URI.create(base + "avatarId=" + ANONYMOUS_AVATAR_ID);
        }
        try
        {
            return URI.create(base + "ownerId=" + URLEncoder.encode(user.getKey(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
