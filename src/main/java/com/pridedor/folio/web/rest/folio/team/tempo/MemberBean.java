/*
 * Carries one team member as XML attributes: id, login name, display name, member type, avatar
 * URLs and an active flag. Constructors fill it from raw values, from a group member or from a
 * user member. The type is kept as a string and is parsed back by getType.
 */
package com.pridedor.folio.web.rest.folio.team.tempo;

import com.atlassian.crowd.embedded.api.Group;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMember.Type;

import java.net.URI;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;

public class MemberBean {

    @XmlAttribute
    public int teamMemberId;

    @XmlAttribute
    public String name;

    @XmlAttribute(name = "displayname")
    public String displayName;

    /**
     * Stored in the Type's string form. getType turns it back with Type.valueOf, so it relies on
     * toString yielding a string that valueOf accepts.
     */
    @XmlAttribute(name = "type")
    private String type;

    @XmlAttribute
    private Map<String, URI> avatar;

    @XmlAttribute
    public boolean activeInJira;

    public MemberBean() {
    }

    public MemberBean(int id, String name, String displayName, Type type, Map<String, URI> avatar, boolean activeInJira) {
        teamMemberId = id;
        this.name = name;
        this.displayName = displayName;
        this.type = type.toString();
        this.avatar = avatar;
        this.activeInJira = activeInJira;
    }

    /**
     * For a group member, the member name serves as both name and display name. activeInJira is
     * true only when a group was passed in, that is when group is non-null.
     */
    public MemberBean(Group group, TeamMember member, Map<String, URI> avatar) {
        this.teamMemberId = member.getId();
        this.name = member.getMemberName();
        this.displayName = member.getMemberName();
        this.type = Type.GROUP.toString();
        this.avatar = avatar;
        this.activeInJira = group != null;
    }

    public MemberBean(TempoUser user, TeamMember member, Map<String, URI> avatar) {
        this.teamMemberId = member.getId();
        this.name = user.getUsername();
        this.displayName = user.getDisplayName();
        this.type = member.getType().toString();
        this.avatar = avatar;
        this.activeInJira = user.isActive();
    }

    public Type getType() {
        return Type.valueOf(type);
    }

    public void setType(Type type) {
        this.type = type.toString();
    }

    public Map<String, URI> getAvatar() {
        return avatar;
    }

    public void setAvatar(Map<String, URI> avatar) {
        this.avatar = avatar;
    }
}
