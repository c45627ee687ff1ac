// Replacement for the platform add-on's ProjectAvatarService: the addresses of a project's avatar on the host, by size ("16x16", ...).
package com.pridedor.platform.api.project;

import com.atlassian.sal.api.ApplicationProperties;
import com.pridedor.platform.api.user.TempoUser;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectAvatarService
{
    private static final int[] SIZES = { 16, 24, 32, 48 };

    private final ApplicationProperties applicationProperties;

    public ProjectAvatarService(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    public Map<String, URI> getAvatarUrls(TempoProject project)
    {
        Map<String, URI> urls = new LinkedHashMap<String, URI>();
        for (int size : SIZES)
        {
            urls.put(size + "x" + size,
                    URI.create(applicationProperties.getBaseUrl() + "/secure/projectavatar?size=" + size + "&pid=" + project.getId()));
        }
        return urls;
    }

    /** The same for every user: the host's project avatars are public. */
    public Map<String, URI> getAvatarUrls(TempoUser user, TempoProject project)
    {
        return getAvatarUrls(project);
    }
}
