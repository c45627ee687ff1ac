/*
 * Builds a display entry for a Jira project version: its release timestamp, project and version
 * names, release state, an overdue flag and the URL of the project's small avatar. The avatar URL
 * comes from ProjectAvatarService, looked up by a pixel-size key.
 */
package com.pridedor.folio.web.rest.folio.forecast;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.project.version.Version;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.platform.api.project.ProjectAvatarService;
import com.pridedor.platform.jira.project.JiraTempoProject;

import java.net.URI;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement
public class ProjectVersionEntry extends RestTemplate {
    @XmlElement
    Long timestamp;
    @XmlElement
    String projectName;
    @XmlElement
    String projectAvatar;
    @XmlElement
    String versionName;
    @XmlElement
    boolean isReleased;
    @XmlElement
    boolean isOverdue;

    public static ProjectVersionEntry create(Version version, ProjectAvatarService avatarService) {
        ProjectVersionEntry entry = new ProjectVersionEntry();
        entry.timestamp = version.getReleaseDate().getTime();
        entry.projectName = version.getProject().getName();
        entry.versionName = version.getName();
        entry.isReleased = version.isReleased();
        // Overdue means not yet released with a release date already before TimeUtils.now(), so a
        // released version is never overdue.
        entry.isOverdue = !version.isReleased() && version.getReleaseDate().before(TimeUtils.now());
        final Map<String, URI> avatarUrls = avatarService.getAvatarUrls(new JiraTempoProject(version.getProject()));
        final int smallAvatarSize = Avatar.Size.SMALL.getPixels();
        // Avatar URLs are keyed as width x height, so a small size of 16 pixels looks up "16x16".
        final URI projectAvatarUrl = avatarUrls.get(String.format("%dx%d", smallAvatarSize, smallAvatarSize));
        // A blank URL string is stored as null rather than as an empty string.
        entry.projectAvatar = StringUtils.defaultIfBlank(projectAvatarUrl.toString(), null);
        return entry;
    }
}
