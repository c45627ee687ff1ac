/*
 * Describes a user for XML output: login name, key, display name, avatar URLs and whether the user
 * is active. With no TempoUser, it falls back to the position's member string for all three names.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.platform.api.user.TempoUser;

import java.net.URI;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class UserBean {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String key;

    @XmlAttribute(name = "displayname")
    private String displayName;

    @XmlElement
    private Map<String, URI> avatar;

    @XmlAttribute
    private boolean jiraUser;

    /**
     * The no-argument form leaves every field null or false.
     */
    private UserBean() {
    }

    public UserBean(TempoUser user, Position teamMember, URI avatarUrl) {
        if (user != null) {
            this.name = user.getUsername();
            this.key = user.getKey();
            this.displayName = user.getDisplayName();
            this.jiraUser = user.isActive();
        } else { // no user found: fall back to the position's member name
            this.name = teamMember.getMember();
            this.key = teamMember.getMember();
            this.displayName = teamMember.getMember();
            // A user that was not found is always reported as not a Jira user.
            this.jiraUser = false;
        }
        // All four avatar sizes map to the one supplied URL, so a null avatarUrl gives four null
        // entries.
        this.avatar = Maps.newHashMap();
        this.avatar.put("16x16", avatarUrl);
        this.avatar.put("24x24", avatarUrl);
        this.avatar.put("32x32", avatarUrl);
        this.avatar.put("48x48", avatarUrl);
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, URI> getAvatar() {
        return avatar;
    }

    public boolean isJiraUser() {
        return jiraUser;
    }
}
